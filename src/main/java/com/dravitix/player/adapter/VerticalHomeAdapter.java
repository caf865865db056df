/*
 * Feeds a paged view with one full-screen page per VideoInfo in the list handed to setValue. Each
 * page is inflated, filled by initItem and added to the container. The page view itself is the key
 * object, which isViewFromObject matches by identity and destroyItem removes. initItem builds a
 * screen-sized thumbnail path for the poster, loads it through the shared ImageLoader with a retry
 * button, fills the text fields, and turns the rank text into a heart image (showHeart) and two
 * digit images (showNumber). Tapping a page opens MovieDetailActivity with that item's movie id.
 */
package com.dravitix.player.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.R;
import com.dravitix.player.activity.MovieDetailActivity;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.VideoInfo;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.NetStateUtils;
import com.dravitix.player.widget.PagerAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class VerticalHomeAdapter extends PagerAdapter {
	private List<VideoInfo> videoList;
	private Context context;
	/**
	 * Options come from AnimateListener and are shared by every image load in this adapter,
	 * retries included.
	 */
	private DisplayImageOptions options = AnimateListener.getPictureOptions();
	private Resources mResources;

	public VerticalHomeAdapter(Context context) {
		this.context = context;
		mResources = this.context.getResources();
	}

	@Override
	public int getCount() {
		// Count is zero until setValue supplies a list, so no page is built before then.
		return videoList == null ? 0 : videoList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Inflated without a parent and attached by the addView below; the same view is returned
		// so it can be matched and removed later.
		View item = LayoutInflater.from(context).inflate(R.layout.item_vertical, null);
		initItem(item, position);

		container.addView(item);
		return item;
	}

	@Override
	public int getItemPosition(Object object) {
		// Item position is unknown, so the page gets rebuilt
		return POSITION_NONE;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	/**
	 * Reads from videoList, so setValue must have supplied a list that contains this position
	 * before any page is built.
	 */
	private void initItem(View view, int positon) {
		final VideoInfo info = videoList.get(positon);
		final ImageView icon = (ImageView) view.findViewById(R.id.item_vertical_bg);
		final Button fail = (Button) view.findViewById(R.id.item_vertical_fail);
		final ProgressBar pb = (ProgressBar) view.findViewById(R.id.item_vertical_bar);
		// 加载图片
		int w = BaleApplication.getInstance().windowsWidth;
		int h = BaleApplication.getInstance().windowsHeight;
		float density = BaleApplication.getInstance().windowsDensity;
		// Height is reduced by 20 density-scaled units before the path is built; e.g. 1080x1920 at
		// density 3 gives h = 1920 - 60 = 1860 and the path "uploadfiles/thumb/1080/1860".
		h -= 20 * density;
		StringBuffer sb = new StringBuffer();
		sb.append("uploadfiles/thumb/");
		sb.append(w + "/");
		sb.append(h);

		// The size path replaces Constants.REPLACETEXT inside the poster URL; the final URL is
		// kept so the retry button reloads exactly the same image.
		final String picUrl = info.getPoster().replace(Constants.REPLACETEXT, sb.toString());
		// AnimateListener is handed the fail button and progress bar so it can drive them while
		// the image loads.
		ImageLoader.getInstance().displayImage(picUrl, icon, options,
				new AnimateListener(fail, pb));
		TextView subtitleTv = (TextView) view.findViewById(R.id.item_vertical_des);
		subtitleTv.setText(info.getSubtitle());
		TextView titleTv = (TextView) view.findViewById(R.id.item_vertical_note);
		titleTv.setText(info.getTitle());
		TextView nameTv = (TextView) view.findViewById(R.id.item_vertical_name);
		nameTv.setText(info.getName());
		ImageView star = (ImageView) view.findViewById(R.id.item_star);
		// The default of 8 is used when the rank text does not parse, and showHeart maps it to the
		// xin_80 image.
		double number = 8;
		try {
			number = Double.parseDouble(info.getRank());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		showHeart(number, star);
		// The rank text is split on the dot, so "8.7" gives the whole part and the decimal digit;
		// a rank without exactly one dot between digits falls back to 8.5 in showNumber.
		String values[] = info.getRank().split("[.]");
		ImageView numberPicture = (ImageView) view.findViewById(R.id.item_number);
		ImageView numberPicture1 = (ImageView) view.findViewById(R.id.item_ns);
		showNumber(values, numberPicture, numberPicture1);

		// The listener captures this page's info, so the id it sends is the one for the item shown
		// on this page.
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, MovieDetailActivity.class);
				intent.putExtra("moiveid", info.getMovieid());
				context.startActivity(intent);
			}
		});

		// 失败按钮事件
		fail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Retries only when NetStateUtils reports a network; otherwise the check_net toast
				// is shown and the image is left as it is.
				if (NetStateUtils.checkNetwork()) {
					ImageLoader.getInstance().displayImage(picUrl, icon, options, new AnimateListener(fail, pb));
				} else {
					CommontUtils.showToast(context, R.string.check_net);
				}
			}
		});
	}

	/**
	 * Maps the score to a heart image in half-point bands: below 8.5 (including below 8) gives
	 * xin_80, then xin_85, xin_90 and xin_95, and 10 or more gives xin_10. For example, 9.2 falls
	 * in [9.0, 9.5) and shows xin_90. The bands don't overlap, so at most one branch sets the
	 * image.
	 */
	private void showHeart(double number, ImageView star) {
		if (number < 8.5 && number >= 8.0) {
			star.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.xin_80));
		}

		if (number < 9.0 && number >= 8.5) {
			star.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.xin_85));
		}

		if (number < 9.5 && number >= 9.0) {
			star.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.xin_90));
		}

		if (number < 10 && number >= 9.5) {
			star.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.xin_95));
		}

		if (number >= 10) {
			star.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.xin_10));
		}

		if (number < 8) {
			star.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.xin_80));
		}
	}

	/**
	 * values[0] picks an nb_ image for the whole part and values[1] an ns_ image for the decimal
	 * part; e.g. "9.2" gives nb_9 and ns_2, while "9", "9.2.1" or "abc" take the fallback branch.
	 */
	private void showNumber(String values[], ImageView numberPicture, ImageView numberPicture1) {
		// Both parts must be non-empty digit strings, so the parseInt calls below only ever see
		// digits.
		if (values.length == 2 && values[0].matches("[0-9]+") && values[1].matches("[0-9]+")) {
			int index = Integer.parseInt(values[0]);
			int resId = 0;
			switch (index) {
			case 0:
				resId = R.drawable.nb_0;
				break;
			case 1:
				resId = R.drawable.nb_1;
				break;
			case 2:
				resId = R.drawable.nb_2;
				break;
			case 3:
				resId = R.drawable.nb_3;
				break;
			case 4:
				resId = R.drawable.nb_4;
				break;
			case 5:
				resId = R.drawable.nb_5;
				break;
			case 6:
				resId = R.drawable.nb_6;
				break;
			case 7:
				resId = R.drawable.nb_7;
				break;
			case 8:
				resId = R.drawable.nb_8;
				break;
			case 9:
				resId = R.drawable.nb_9;
				break;

			default:
				break;
			}
			numberPicture.setImageBitmap(BitmapFactory.decodeResource(mResources, resId));

			index = Integer.parseInt(values[1]);

			switch (index) {
			case 0:
				resId = R.drawable.ns_0;
				break;
			case 1:
				resId = R.drawable.ns_1;
				break;
			case 2:
				resId = R.drawable.ns_2;
				break;
			case 3:
				resId = R.drawable.ns_3;
				break;
			case 4:
				resId = R.drawable.ns_4;
				break;
			case 5:
				resId = R.drawable.ns_5;
				break;
			case 6:
				resId = R.drawable.ns_6;
				break;
			case 7:
				resId = R.drawable.ns_7;
				break;
			case 8:
				resId = R.drawable.ns_8;
				break;
			case 9:
				resId = R.drawable.ns_9;
				break;

			default:
				break;
			}
			numberPicture1.setImageBitmap(BitmapFactory.decodeResource(mResources, resId));
		} else {
			// When the rank has no single dot between digits, 8.5 is shown as the default.
			numberPicture.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.nb_8));
			numberPicture1.setImageBitmap(BitmapFactory.decodeResource(mResources, R.drawable.ns_5));
		}
	}

	/**
	 * Only replaces the list reference; pages already built keep their content until the pager
	 * rebuilds them, which getItemPosition allows by answering POSITION_NONE.
	 */
	public void setValue(List<VideoInfo> list) {
		this.videoList = list;
	}
}
