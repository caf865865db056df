/*
 * Shows one picture with a spinner while it loads, along with the sign, nick and age of the
 * TuiJian it belongs to. newInstance sets the picture and the TuiJian, which are written to saved
 * state and read back in onCreate. The view is inflated and filled once, then reused on later
 * onCreateView calls.
 */
package com.dravitix.player.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.TuiJian;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

public class FragMentPhtotView extends BaseFragment {

    private ImageView photoView;
    private PictureInfo picture;
    private TuiJian jian;
    private View mView;
    private TextView location;
    private TextView des;
    private TextView time;
    private TextView signView;
    private ProgressBar progressBar;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            picture = savedInstanceState.getParcelable("picture");
            jian = (TuiJian) savedInstanceState.getSerializable("jian");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // A view can have only one parent, so the cached view is detached from its old container
        // before it is returned again. initViewEvent runs only on the first inflation, so a reused
        // view is not refilled.
        if (mView != null) {
            ViewGroup parent = (ViewGroup) mView.getParent();
            if (parent != null) {
                parent.removeView(mView);
            }
            return mView;
        } else {
            mView = inflater.inflate(R.layout.fragment_photoview, container, false);
            initViewEvent();
            return mView;
        }
    }

    @Override
    protected void initView() {

        photoView = (ImageView) mView.findViewById(R.id.fragment_photo_image);
        progressBar = (ProgressBar) mView.findViewById(R.id.fragment_progress);
        des = (TextView) mView.findViewById(R.id.fragment_photo_des);
        location = (TextView) mView.findViewById(R.id.fragment_photo_location);
        time = (TextView) mView.findViewById(R.id.fragment_photo_time);
        signView = (TextView) mView.findViewById(R.id.fragment_photo_sign);
    }

    /**
     * Either value may be null, and the matching views are then left as inflated.
     */
    @Override
    protected void initData() {
        if (picture != null) {
            // Uses the inner AnimateListener below, not the one in the imagecache package.
            ImageLoader.getInstance().displayImage(picture.getCover(), photoView, new AnimateListener());
        }

        if (jian != null) {
            signView.setText(jian.getSign());
            // For nick "abc" and age 25 this reads "abc  25", with two spaces between; location
            // and time are blanked.
            des.setText(jian.getNick() + "  " + jian.getAge());
            location.setText("");
            time.setText("");
        }
    }

    @Override
    protected void setEvent() {
    }

    /**
     * Shows progressBar when a load starts. On completion it fades the image in over 500 ms if a
     * bitmap came back, then hides the bar.
     */
    class AnimateListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            if (loadedImage != null) {
                FadeInBitmapDisplayer.animate((ImageView) view, 500);
            }
            progressBar.setVisibility(View.GONE);
        }

    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The picture is stored as a Parcelable and jian as a Serializable, under the same keys
        // onCreate reads.
        outState.putParcelable("picture", picture);
        outState.putSerializable("jian", jian);
    }

    public static Fragment newInstance(PictureInfo newsImage, TuiJian jian) {
        FragMentPhtotView fragment = new FragMentPhtotView();
        fragment.picture = newsImage;
        fragment.jian = jian;
        return fragment;
    }
}
