/*
 * Shows a video's episodes in a grid, with an optional banner ad, and tells the host activity
 * which episode is chosen. The VideoInfo and the starting episode come from the fragment
 * arguments. chooseJuJ marks one PlayInfo as shown, refreshes the adapter and calls the activity's
 * listener, and playNext advances from the index it last stored.
 */
package com.dravitix.player.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.dravitix.player.R;
import com.dravitix.player.adapter.CollectsAdapter;
import com.dravitix.player.model.PlayInfo;
import com.dravitix.player.model.VideoInfo;
import com.dravitix.player.utils.FileUtils;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.List;

/**
 * 剧集
 */
public class EpisodeFragment extends BaseFragment {
	private GridView gridView;
	private CollectsAdapter adapter;
	private List<PlayInfo> playInfos;
	private int playIndex = 0;
	private OnArticleSelectedListener mListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.collects_gridview, container, false);
	}

	public interface OnArticleSelectedListener {
		public void onArticleSelected(PlayInfo info);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            // A host activity that does not implement the listener fails here at attach time, not
            // later when an episode is picked.
            mListener = (OnArticleSelectedListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implementOnArticleSelectedListener");
        }
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		initViewEvent();
	}

	@Override
	protected void initView() {
		// Looked up through the activity, so these ids are searched in the whole activity view
		// tree.
		gridView = (GridView) getActivity().findViewById(R.id.grid);
		adLayout = (LinearLayout) getActivity().findViewById(R.id.episode_ad);
	}

	private LinearLayout adLayout;

	@Override
	protected void initData() {
		// The banner is built only when switch 1 reads 1; for any other value the ad container is
		// hidden.
		int adSwitch = FileUtils.getSwitch(1);
		if (adSwitch == 1) {
			AdView adView = new AdView(getActivity(), AdSize.BANNER,
					MOVIE);
			adLayout.addView(adView);
			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			adView.loadAd(request);
		} else {
			adLayout.setVisibility(View.GONE);
		}
		
		VideoInfo videoInfo = getArguments().getParcelable("video");
		// Picks the episode at offlineNumber, or the first one when the argument is absent.
		int offlineNumber = getArguments().getInt("offlineNumber", 0);
		if (videoInfo != null && videoInfo.getPlayInfos() != null) {
			adapter = new CollectsAdapter(getActivity(), videoInfo);
			playInfos = videoInfo.getPlayInfos();
			gridView.setAdapter(adapter);
			if (playInfos != null && playInfos.size() > 0) {
				chooseJuJ(offlineNumber);
			}
		}
	}

	@Override
	protected void setEvent() {
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int poistion,
					long id) {
				chooseJuJ(poistion);
			}
		});
	}

	/**
	 * Marks only the item at poistion as shown and passes it to the listener; an out-of-range
	 * position clears every mark and calls no one, but still becomes playIndex.
	 */
	public void chooseJuJ(int poistion) {
		if (playInfos == null || playInfos.size() == 0) {
			return;
		}
		for (int i = 0; i < playInfos.size(); i++) {
			PlayInfo temInfo = playInfos.get(i);
			if (i == poistion) {
				temInfo.setShow(true);
				if(mListener!=null){
					mListener.onArticleSelected(temInfo);
				}
			} else {
				temInfo.setShow(false);
				
			}
			
			playInfos.set(i, temInfo);
		}
		adapter.setValue(playInfos);
		adapter.notifyDataSetChanged();
		playIndex = poistion;
	}

	public void playNext() {
		// e.g. with 3 episodes and playIndex 2, the check 3 < 3 fails and nothing changes.
		if (playIndex + 1 < playInfos.size()) {
			chooseJuJ(playIndex + 1);
		}
	}
}
