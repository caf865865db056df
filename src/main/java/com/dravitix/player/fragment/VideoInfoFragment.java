/*
 * Shows a video's details from the VideoInfo passed in the fragment arguments: an optional banner
 * ad, the introduction text, up to four still thumbnails, one inflated row per actor, and a
 * replacement actor-section title when there are no play entries. onActivityCreated reads the
 * parcelable under "video" before calling initViewEvent. initView looks up views in the hosting
 * activity's layout, initData fills them from info and keeps the image list, and setEvent wires
 * the clicks. Thumbnails, the "see all" label and the arrow all open PhotosActivity with the same
 * image list, movie id and title, while actor rows open ArtInfoActivity with the actor id.
 */
package com.dravitix.player.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.R;
import com.dravitix.player.activity.ArtInfoActivity;
import com.dravitix.player.activity.PhotosActivity;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.ActorInfo;
import com.dravitix.player.model.PictureInfo;
import com.dravitix.player.model.VideoInfo;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class VideoInfoFragment extends BaseFragment {
	private TextView descirption;
	private TextView juzhao;
	private LinearLayout actorLayout;
	private RelativeLayout posterLayout;
	private VideoInfo info;
	/**
	 * True while the description is collapsed to five ellipsized lines; each click on the
	 * description in setEvent flips it.
	 */
	private boolean flag = true;
	private TextView actorTitle;
	/**
	 * Images of the current video, kept so that the click listeners built in initData and setEvent
	 * can pass the whole list to PhotosActivity.
	 */
	private List<PictureInfo> imageArray;
	private LinearLayout adLayout;
	private int adSwitch;

	/**
	 * View ids of the four thumbnail slots; initData fills slot i from image i, so at most four
	 * images are shown however long the list is.
	 */
	private int[] poster = new int[] { R.id.grllery_1, R.id.grllery_2,
			R.id.grllery_3, R.id.grllery_4 };

	/**
	 * Each field gets its own options object from getOptions: transparent on failure, memory and
	 * disk caching, and no loading placeholder.
	 */
	private DisplayImageOptions juZhao = AnimateListener.getOptions();
	private DisplayImageOptions header = AnimateListener.getOptions();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_videoinfo, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set before initViewEvent so that the data-filling code can read it; if the argument is
		// absent, info stays null and initData leaves the text, images and actors unset.
		info = getArguments().getParcelable("video");
		initViewEvent();

	}

	@Override
	protected void initView() {
		// Views are looked up through the activity rather than this fragment's own root, so an id
		// that also appears elsewhere in the activity's view tree may resolve to that other view.
		descirption = (TextView) getActivity().findViewById(
				R.id.video_descirption);
		juzhao = (TextView) getActivity().findViewById(R.id.video_juzhao);
		actorLayout = (LinearLayout) getActivity().findViewById(
				R.id.actor_layout);
		posterLayout = (RelativeLayout) getActivity().findViewById(
				R.id.item_post_layout);

		actorTitle = (TextView) getActivity().findViewById(
				R.id.fragment_videoinfo_acttitle);
		
		adLayout = (LinearLayout) getActivity().findViewById(R.id.video_ad);
	}

	@Override
	protected void initData() {

		// A switch value of 1 adds a banner to adLayout and loads it; any other value hides the
		// container with GONE so it takes no space.
		adSwitch = FileUtils.getSwitch(0);
		if (adSwitch == 1) {
			
			AdView adView = new AdView(getActivity(), AdSize.BANNER, MOVIE);
			adLayout.addView(adView);
			adView.loadAd(new AdRequest());

		}else{
			adLayout.setVisibility(View.GONE);
		}
		

		if (info != null) {
			descirption.setText("剧情介绍："+info.getIntroduce());
			imageArray = info.getImages();
			if (imageArray != null) {
				LayoutParams lp;
				// On screens narrower than 720 px the thumbnail strip gets a fixed height of 63
				// times the density, for example 63 * 1.5 = 94 px after the int cast; wider
				// screens keep the layout's own height.
				if (BaleApplication.getInstance().windowsWidth < 720) {
					lp = new LayoutParams(LayoutParams.MATCH_PARENT,
							(int) (63 * BaleApplication.getInstance().windowsDensity));
					posterLayout.setLayoutParams(lp);
				}
				// Stops at the smaller of the list size and the four slots: with six images, slots
				// 0 to 3 get images 0 to 3; with two images, slots 2 and 3 get no new image.
				for (int i = 0; i < imageArray.size() && i < 4; i++) {
					ImageView imageView = (ImageView) getActivity()
							.findViewById(poster[i]);

					PictureInfo picture = imageArray.get(i);

					// Constants.REPLACETEXT in the cover URL is replaced by Constants.REPLACECODE
					// before loading.
					ImageLoader.getInstance().displayImage(
							picture.getCover().replace(
									Constants.REPLACETEXT, Constants.REPLACECODE),
							imageView, juZhao, new AnimateListener());

					// Copied into a final local so each anonymous listener keeps its own position;
					// PhotosActivity receives it as "index" to start at the tapped image.
					final int index = i;
					imageView.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									PhotosActivity.class);
							intent.putExtra("from", "movie");
							intent.putParcelableArrayListExtra("image",
									(ArrayList<PictureInfo>) imageArray);
							intent.putExtra("index", index);
							intent.putExtra("shareUrl", "memberid");
							intent.putExtra("memberid", info.getMovieid());
							intent.putExtra("shareContent", info.getTitle());
							startActivity(intent);

						}
					});
				}
				// Shows the see_all string, a line break and the full image count rather than the
				// number of filled slots, so six images give 6.
				juzhao.setText(getActivity().getResources().getString(
						R.string.see_all)
						+ "\n" + info.getImages().size());
			}

			List<ActorInfo> infos = info.getActorList();
			if (infos != null) {
				LayoutInflater inflater = LayoutInflater.from(getActivity());
				for (int i = 0; i < infos.size(); i++) {

					final ActorInfo actorInfo = infos.get(i);
					// Inflated with no parent, so layout params on the row's root in XML are not
					// applied before it is added to actorLayout.
					View view = inflater.inflate(R.layout.item_actor, null);
					showActors(view, actorInfo);
					actorLayout.addView(view);
					
					view.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setClass(getActivity(),
									ArtInfoActivity.class);

							intent.putExtra("actorId", actorInfo.getId());
							// Started from the fragment, not the activity, so the result for
							// request code 1 is delivered to this fragment's onActivityResult.
							VideoInfoFragment.this
									.startActivityForResult(intent, 1);

						}
					});
				}
				
				// With an empty or absent actor list the actor area gets a fixed height: 51 by
				// default, or 108 when application.windowsHeight is above 854 (e.g. 1280), passed
				// through CommontUtils.dip2px.
				if (infos.size() == 0) {
					int height = 51;
					if (application.windowsHeight > 854) {
						height = 108;
					}
					LayoutParams lp = new LayoutParams(
							LayoutParams.MATCH_PARENT,
							CommontUtils.dip2px(getActivity(), height));
					actorLayout.setLayoutParams(lp);
				}
				
			} else {
				int height = 51;
				if (application.windowsHeight > 854) {
					height = 108;
				}
				LayoutParams lp = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						CommontUtils.dip2px(getActivity(), height));
				actorLayout.setLayoutParams(lp);

			}

			// With no play entries, whether null or empty, the actor section title is replaced by
			// the recommind_act_title string.
			if (info.getPlayInfos() == null || info.getPlayInfos().size()==0) {
				actorTitle
						.setText(getActivity().getString(R.string.recommind_act_title));
			}

		}
	}

	/**
	 * Fills one item_actor row: name, description, likes, astro and share count go into its text
	 * views, and the avatar loads with the row's progress bar shown until the load ends.
	 */
	@SuppressWarnings("deprecation")
	private void showActors(View view, ActorInfo actorInfo) {
		ImageView head = (ImageView) view.findViewById(R.id.chat_head);

		ProgressBar progressBar = (ProgressBar) view
				.findViewById(R.id.chat_progress);

		TextView name = (TextView) view.findViewById(R.id.actor_name);
		TextView description = (TextView) view
				.findViewById(R.id.actor_description);
		TextView favour = (TextView) view.findViewById(R.id.actor_favour);
		TextView message = (TextView) view.findViewById(R.id.actor_message);
		TextView share = (TextView) view.findViewById(R.id.actor_share);
		name.setText(actorInfo.getTruename());
		description.setText(actorInfo.getDescription());
		favour.setText(actorInfo.getLikes());
		message.setText(actorInfo.getAstro());
		share.setText(actorInfo.getShareNum());

		// The avatar URL has Constants.REPLACETEXT replaced by Constants.REPLACEHEAD, unlike the
		// REPLACECODE used for thumbnails.
		ImageLoader.getInstance().displayImage(actorInfo.getAvatar().replace(Constants.REPLACETEXT,Constants.REPLACEHEAD),
				head, header, new AnimateListener(progressBar));

	}

	@Override
	protected void setEvent() {
		// Toggle between the collapsed and the fully expanded description
		descirption.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Expanding removes the ellipsis and allows up to 100 lines; collapsing restores
				// the end ellipsis and a fixed five lines.
				if (flag) {
					flag = false;
					descirption.setEllipsize(null);
					descirption.setMaxLines(100);
				} else {
					flag = true;
					descirption.setEllipsize(TextUtils.TruncateAt.END);
					descirption.setLines(5);
				}
			}
		});
		// The arrow and the juzhao label open PhotosActivity just like a thumbnail click but send
		// no "index" extra.
		getActivity().findViewById(R.id.arrow).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent();
						intent.setClass(getActivity(), PhotosActivity.class);
						intent.putExtra("from", "movie");
						intent.putParcelableArrayListExtra("image",
								(ArrayList<PictureInfo>) imageArray);
						intent.putExtra("shareUrl", "memberid");
						intent.putExtra("memberid", info.getMovieid());
						intent.putExtra("shareContent", info.getTitle());
						startActivity(intent);
					}
				});

		juzhao.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.setClass(getActivity(), PhotosActivity.class);
				intent.putExtra("from", "movie");
				intent.putParcelableArrayListExtra("image",
						(ArrayList<PictureInfo>) imageArray);
				intent.putExtra("shareUrl", "memberid");
				intent.putExtra("memberid", info.getMovieid());
				intent.putExtra("shareContent", info.getTitle());
				startActivity(intent);
			}
		});
	}
}
