/*
 * Shows a like ranking, with the first three members in three header slots (avatar, nick and
 * count) and every later member in a grid. GetFameTask does the loading: it fetches one page
 * starting at the current list size, or at zero on a pull down, appends it to infos, then redraws
 * header and grid from the whole list. The type set by newInstance picks the ranking that is
 * requested and whether dislike or like counts are shown, and it is kept across recreation through
 * the saved bundle. Tapping a slot or a cell opens either the viewer's own profile or another
 * member's detail screen.
 */
package com.dravitix.player.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravitix.player.R;
import com.dravitix.player.activity.NewUserDetailActivity;
import com.dravitix.player.activity.UserActivity;
import com.dravitix.player.adapter.FameIconAdapter;
import com.dravitix.player.imagecache.AnimateListener;
import com.dravitix.player.model.FameModel;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FameGridFragment extends BaseFragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Full ranking loaded so far, in server order: indices 0 to 2 feed the header and the rest
     * feed the grid. It is created lazily on the first fetch, so it is null until then and is not
     * kept in saved state.
     */
    private List<FameModel> infos;
    private ImageView fristIV, secondIV, thirdIV;
    private TextView firstNick;
    private TextView fristLike;
    private TextView secondNick;
    private TextView secondLike;
    private TextView thirdNick;
    private TextView thirdLike;
    private GridView gridView;
    private View view;

    private FameIconAdapter adapter;
    private DisplayImageOptions options = AnimateListener.getPictureOptions();
    private PullToRefreshScrollView refreshListView;
    /**
     * Ranking kind, set to index + 1 by newInstance and restored in onCreate. Type 3 switches
     * every count to dislikes, and types 1 and 2 are swapped when sent as the request's type.
     */
    private int type = 0;
    private FrameLayout fristLayout, secondLayout, thirdLayout;
    private LinearLayout progressLayout;
    private ImageView mProgressBar;
    private Animation rotAnimation;
    private LinearInterpolator lin = new LinearInterpolator();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_fame, container, false);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After the base class has set jsonParse, which GetFameTask reads.
        initViewEvent();
    }

    @Override
    protected void initView() {
        refreshListView = (PullToRefreshScrollView) view.findViewById(R.id.fame_list);
        fristIV = (ImageView) view.findViewById(R.id.fragment_fame_frist);
        secondIV = (ImageView) view.findViewById(R.id.fragment_fame_second);
        thirdIV = (ImageView) view.findViewById(R.id.fragment_fame_third);
        gridView = (GridView) view.findViewById(R.id.fragment_fame_grid);
        firstNick = (TextView) view.findViewById(R.id.fragment_fame_frist_nick);
        fristLike = (TextView) view.findViewById(R.id.fragment_fame_frist_like);
        secondNick = (TextView) view.findViewById(R.id.fragment_fame_second_nick);
        secondLike = (TextView) view.findViewById(R.id.fragment_fame_second_like);
        thirdNick = (TextView) view.findViewById(R.id.fragment_fame_third_nick);
        thirdLike = (TextView) view.findViewById(R.id.fragment_fame_third_like);
        fristLayout = (FrameLayout) view.findViewById(R.id.fragment_fame_frist_layout);
        secondLayout = (FrameLayout) view.findViewById(R.id.fragment_fame_second_layout);
        thirdLayout = (FrameLayout) view.findViewById(R.id.fragment_fame_thrid_layout);
        progressLayout = (LinearLayout) view.findViewById(R.id.fame_progress_layout);
        mProgressBar = (ImageView) view.findViewById(R.id.fame_loading_image);
        adLayout = (LinearLayout) view.findViewById(R.id.fame_ad);
    }

    private LinearLayout adLayout;

    /**
     * Adds a banner only when switch 1 is on and otherwise collapses its container. It then
     * prepares the spinner animation and the grid adapter before the first fetch, which asks from
     * start 0 because infos is still empty.
     */
    @Override
    protected void initData() {
        int adSwitch = FileUtils.getSwitch(1);
        if (adSwitch == 1) {
            AdView adView = new AdView(getActivity(), AdSize.BANNER, FAMOUS);
            adLayout.addView(adView); // 将广告视图添加到广告容器中
            adView.loadAd(new AdRequest()); // 请求广告
        } else {
            adLayout.setVisibility(View.GONE);
        }

        rotAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.progress);
        // A linear interpolator keeps the spinner turning at an even speed instead of easing at
        // each cycle.
        rotAnimation.setInterpolator(lin);
        adapter = new FameIconAdapter(getActivity());
        gridView.setAdapter(adapter);
        new GetFameTask(getActivity()).execute();
    }

    @Override
    protected void setEvent() {
        fristIV.setOnClickListener(this);
        secondIV.setOnClickListener(this);
        thirdIV.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
        refreshListView.setOnRefreshListener(listener2);
    }

    @Override
    public void onClick(View v) {
        // Header slots map to fixed positions 0, 1 and 2 of infos.
        switch (v.getId()) {
            case R.id.fragment_fame_frist:
                startToUser(infos.get(0));
                break;
            case R.id.fragment_fame_second:
                startToUser(infos.get(1));
                break;
            case R.id.fragment_fame_third:
                startToUser(infos.get(2));
                break;
            default:
                break;
        }
    }

    private void startToUser(FameModel model) {
        UserInfo userInfo = FileUtils.getUserInfo();
        Intent intent = new Intent();
        // Opens the own profile only when the member id matches the logged-in user's id and is not
        // "0", so two ids that are both "0" still open the detail screen. Both paths pass the id
        // as userId.
        if (!"0".equals(model.getMemberid()) && model.getMemberid().equals(userInfo.getMemberid())) {
            intent.setClass(getActivity(), UserActivity.class);
            intent.putExtra("user", userInfo);
        } else {
            intent.setClass(getActivity(), NewUserDetailActivity.class);
        }
        intent.putExtra("userId", model.getMemberid());
        getActivity().startActivity(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The adapter holds the list from index 3 onward, so grid position 0 is the fourth member
        // of infos.
        FameModel model = (FameModel) adapter.getItem(position);
        startToUser(model);
    }

    /**
     * Bound in setEvent: a pull down reloads from the top, and a pull up appends the next page
     * after the entries already held.
     */
    PullToRefreshBase.OnRefreshListener2<ScrollView> listener2 = new PullToRefreshBase.OnRefreshListener2<ScrollView>() {

        @Override
        public void onPullDownToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // A pull down reloads the ranking from the top (start=0); the list is replaced only
            // when the reply is in, so a failed reload keeps the entries that are shown.
            new GetFameTask(getActivity()).execute(true);

        }

        @Override
        public void onPullUpToRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Called with no argument, so the task asks from start = infos.size(); with 20 entries
            // held, the next page starts at 20.
            new GetFameTask(getActivity()).execute();

        }
    };

    PullToRefreshBase.OnRefreshListener<ScrollView> listener = new PullToRefreshBase.OnRefreshListener<ScrollView>() {

        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            new GetFameTask(getActivity()).execute();
        }
    };

    // 只有1个
    private void showOnly() {
        FameModel model = infos.get(0);
        ImageLoader.getInstance().displayImage(model.getHeadface(), fristIV, options);
        fristLayout.setVisibility(View.VISIBLE);
        firstNick.setText(model.getNick());
        // Type 3 shows the dislike count and any other type shows the like count; showSecond and
        // showMore follow the same rule.
        if (type == 3) {
            fristLike.setText(model.getDislike());
        } else {
            fristLike.setText(model.getBylike());
        }
    }

    /**
     * Fills the first two header slots; the third stays INVISIBLE as onPostExecute left it.
     */
    private void showSecond() {
        FameModel model = infos.get(0);
        ImageLoader.getInstance().displayImage(model.getHeadface(), fristIV, options);
        fristLayout.setVisibility(View.VISIBLE);
        firstNick.setText(model.getNick());
        FameModel model2 = infos.get(1);
        ImageLoader.getInstance().displayImage(model2.getHeadface(), secondIV, options);
        secondLayout.setVisibility(View.VISIBLE);
        secondNick.setText(model2.getNick());
        if (type == 3) {
            fristLike.setText(model.getDislike());
            secondLike.setText(model2.getDislike());
        } else {

            fristLike.setText(model.getBylike());
            secondLike.setText(model2.getBylike());
        }
    }

    /**
     * Fills all three header slots, then hands everything from index 3 onward to the grid together
     * with type, so the cells use the same count rule.
     */
    private void showMore() {

        fristLayout.setVisibility(View.VISIBLE);
        secondLayout.setVisibility(View.VISIBLE);
        thirdLayout.setVisibility(View.VISIBLE);
        FameModel model = infos.get(0);
        ImageLoader.getInstance().displayImage(model.getHeadface(), fristIV, options);
        firstNick.setText(model.getNick());
        FameModel model2 = infos.get(1);
        ImageLoader.getInstance().displayImage(model2.getHeadface(), secondIV, options);
        secondNick.setText(model2.getNick());
        FameModel model3 = infos.get(2);
        ImageLoader.getInstance().displayImage(model3.getHeadface(), thirdIV, options);
        thirdNick.setText(model3.getNick());
        if (type == 3) {
            fristLike.setText(model.getDislike());
            secondLike.setText(model2.getDislike());
            thirdLike.setText(model3.getDislike());
        } else {
            fristLike.setText(model.getBylike());
            secondLike.setText(model2.getBylike());
            thirdLike.setText(model3.getBylike());
        }
        // subList is a view backed by infos, not a copy, and each redraw hands over a fresh one
        // after infos has changed. With exactly three members it is empty.
        List<FameModel> temp = infos.subList(3, infos.size());
        adapter.setValue(temp);
        adapter.setType(type);
        adapter.notifyDataSetChanged();

    }

    /**
     * 获取名人信息
     */
    class GetFameTask extends AsyncLoader<Object, Object, List<FameModel>> {

        /**
         * True when execute got an argument, as the pull-down path passes true. onPostExecute
         * reads it to decide whether to clear infos before appending.
         */
        private boolean reload;

        /**
         * Runs on the UI thread when the task is built, before execute, so the spinner appears as
         * soon as a fetch is queued; onPostExecute hides it again. setProgressOpen is always set
         * to false, and setShowOpen is set to false for every type except 1.
         */
        public GetFameTask(Context context) {
            super(context);

            setProgressOpen(false);
            if (type != 1) {
                setShowOpen(false);
            }
            progressLayout.setVisibility(View.VISIBLE);
            mProgressBar.startAnimation(rotAnimation);
        }

        @Override
        protected List<FameModel> doInBackground(Object... params) {
            // Stays null when networkInfo is false, and onPostExecute then leaves the list and the
            // views as they are.
            List<FameModel> list = null;
            if (networkInfo) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("m", "member");
                map.put("c", "api");
                map.put("a", "like_rank");
                // Types 1 and 2 are sent swapped; any other type, such as 3, is sent unchanged.
                if (type == 1) {
                    map.put("type", "2");
                } else if (type == 2) {
                    map.put("type", "1");
                } else {
                    map.put("type", type + "");
                }
                if (infos == null) {
                    infos = new ArrayList<FameModel>();
                }

                // For example, execute(true) gives start 0, and execute() with 20 entries held
                // gives start 20, with Constants.LIMIT as the page size.
                reload = params.length > 0;
                map.put("start", (reload ? 0 : infos.size()) + "");
                map.put("limit", Constants.LIMIT + "");
                map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
                String json = HttpClients.request2String(Constants.HOMEURL, map, null,
                        "get", false);
                // If the parser returns null, the current list is kept unchanged, just as with no
                // network.
                list = jsonParse.getFameList(json);
            }
            return list;
        }

        @Override
        protected void onPostExecute(List<FameModel> result) {
            super.onPostExecute(result);
            // The spinner and the pull-to-refresh indicator are reset whatever the result, so a
            // failed fetch does not leave them running.
            progressLayout.setVisibility(View.GONE);
            mProgressBar.clearAnimation();
            refreshListView.onRefreshComplete();
            if (result != null) {

                // New results are appended, and the header and grid are then redrawn from the full
                // list; slots and cells that it no longer fills are emptied.
                if (reload) {
                    infos.clear();
                }
                infos.addAll(result);
                // INVISIBLE rather than GONE, so the header keeps its space while the slots are
                // reassigned. The grid is emptied so no stale cells remain when the list now has
                // fewer than four members.
                fristLayout.setVisibility(View.INVISIBLE);
                secondLayout.setVisibility(View.INVISIBLE);
                thirdLayout.setVisibility(View.INVISIBLE);
                adapter.setValue(null);
                adapter.notifyDataSetChanged();
                // For a non-empty list exactly one of these branches runs; with an empty list the
                // header and grid stay empty.
                if (infos.size() == 1) {
                    showOnly();
                }
                if (infos.size() == 2) {
                    showSecond();
                }

                if (infos.size() >= 3) {
                    showMore();
                }
                // In touch mode, requestFocus only takes a view that is focusable in touch mode,
                // so that flag is set first.
                fristIV.setFocusableInTouchMode(true);
                fristIV.requestFocus();

            }

        }

    }

    /**
     * index is zero-based and type becomes index + 1, so index 2 gives type 3, the ranking that
     * shows dislike counts.
     */
    public static Fragment newInstance(int index) {
        FameGridFragment fragment = new FameGridFragment();
        fragment.type = index + 1;
        return fragment;
    }

    /**
     * type is the only state saved here; infos is fetched again after recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("type", type);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            type = savedInstanceState.getInt("type");
        }
    }
}
