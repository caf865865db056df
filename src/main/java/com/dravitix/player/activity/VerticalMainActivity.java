/*
 * Builds the home screen inside a sliding-menu activity. A left MenuFragment switches between two
 * panels, or opens other activities: a new-video panel (a pull-to-refresh scroll with a rotating
 * banner, a today row and one grid per category) and a fame panel of tabbed pages. Start-up first
 * shows the cached home JSON through GetMainJson, which always goes on to start GetMainTask; that
 * task fetches fresh data, caches it, stores menus and a timestamp through the SQLite manager when
 * the reply's status is not 0, and rebuilds the panel. The banner position lives in currentItem:
 * fling gestures and the ScrollTask executor thread change it, and mHandler applies it on the main
 * thread through message 10000. A floating overlay icon, a connectivity receiver and update and
 * exit dialogs complete the screen.
 */
package com.dravitix.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dravitix.player.BaleApplication;
import com.dravitix.player.R;
import com.dravitix.player.adapter.FameFragmentAdapter;
import com.dravitix.player.adapter.ImagePagerAdapter;
import com.dravitix.player.adapter.NewVideoAdapter;
import com.dravitix.player.database.SqliteInterface;
import com.dravitix.player.database.SqliteManager;
import com.dravitix.player.fragment.MenuFragment;
import com.dravitix.player.model.MenuInfo;
import com.dravitix.player.model.NewVideoInfo;
import com.dravitix.player.model.RecommendInfo;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.model.VersionInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.parse.JsonParse;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.NetStateUtils;
import com.dravitix.player.utils.XXTEA;
import com.dravitix.player.widget.ScorllViewGridView;
import com.dravitix.player.widget.TopMoveView;
import com.dravitix.player.widget.UpdateNotification;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.slidingmenu.lib.SlidingMenu;
import com.slidingmenu.lib.app.SlidingFragmentActivity;
import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.CirclePageIndicator;
import com.viewpagerindicator.TabPageIndicator;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 首页activity
 */
public class VerticalMainActivity extends SlidingFragmentActivity implements View.OnClickListener, MenuFragment.OnHeadlineSelectedListener {

    /**
     * 侧滑的menu fragment
     */
    private MenuFragment leftFragment = new MenuFragment();

    /**
     * 滑动控件
     */
    private SlidingMenu slidingMenu;

    /**
     * Obtained in initFragment and used there to put leftFragment into R.id.left_layout.
     */
    private FragmentManager fragmentManager;
    private FragmentTransaction fragmentTransaction;

    /**
     * 首页推荐电影的json
     */
    private String mainJson;

    /**
     * 侧滑的menu list
     */
    private List<MenuInfo> menuInfos;

    /**
     * 数据库操作工具接口
     */
    private SqliteInterface sqliteManager;

    /**
     * 程序入口类
     */
    private BaleApplication application;

    /**
     * 今日推荐
     */
    private TopMoveView moveView;

    /**
     * 用户添加桌面显示
     */
    private WindowManager windowManager;

    /**
     * 显示桌面的图标
     */
    private ImageView tounchImage;

    /**
     * 可以动态设置的参数
     */
    private WindowManager.LayoutParams param;

    /**
     * Becomes true once the user taps the floating icon; after that, cancelling the exit dialog
     * and finishing GetNewsTask no longer re-show the icon.
     */
    private boolean isCheckView = false;

    /**
     * 左上角的图片按钮
     */
    private ImageButton newLeftIB, newRightIB, framLeftIB, framRightIB;

    /**
     * The two content panels; onArticleSelected and the back key always show one and set the other
     * to GONE.
     */
    private View newVideoView, mFameView;

    /**
     * Created lazily by initFameData the first time the fame panel is chosen; a null value makes
     * onArticleSelected build it.
     */
    private FameFragmentAdapter adapter;

    /**
     * Container for the today row and the category rows; an empty container is how
     * onArticleSelected decides the new-video rows still need loading.
     */
    private LinearLayout newVideoRoot;

    private TextView newTitls;

    /**
     * Its refresh listener starts GetMainTask, and both network tasks call onRefreshComplete when
     * they finish, whatever the result.
     */
    private PullToRefreshScrollView refreshScrollView;

    /**
     * json类
     */
    private JsonParse jsonParse;

    /**
     * tab indicator
     */
    private TabPageIndicator mFameIndicator;

    /**
     * Paged by mFameIndicator once initFameData has given it a FameFragmentAdapter built from
     * tabs.
     */
    private ViewPager mFameViewPager;

    /**
     * 显示tab数组
     */
    private String[] tabs;

    /**
     * 进度条
     */
    private ProgressDialog progressDialog;

    /**
     * 轮播的来数组
     */
    private ArrayList<RecommendInfo> recommendInfos;

    // -----------------------------轮播开始-----------------------------------------

    /**
     * 广告页面
     */
    private ViewPager newsViewPager;

    /**
     * 广告指示器
     */
    private CirclePageIndicator pageIndicator;

    /**
     * 当前条目
     */
    private int currentItem = 0;

    /**
     * 图片适配器
     */
    private ImagePagerAdapter pagerAdapter;

    /**
     * 轮播执行类
     */
    private ScheduledExecutorService scheduledExecutorService;

    // -----------------------------轮播结束-----------------------------------------

    /**
     * 广告代码
     */
    public String ADMOBID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";

    /**
     * 是否显示悬浮窗
     */
    private int showApp;

    /**
     * Assigned by GetMainTask only when the reply's status is not 0; while it is non-null, every
     * GetMainTask completion offers the update dialog.
     */
    private VersionInfo versionInfo;

    /**
     * A new receiver is created and registered on each onResume and unregistered on onPause, so it
     * only listens while the screen is in the foreground.
     */
    private NetworkStateReceiver mReceiver;

    /**
     * Set by pull-to-refresh; it makes GetMainTask send lasttime "1" instead of the stored time,
     * and it stops GetMainTask from opening the side menu afterwards.
     */
    private boolean isRefersh = false;


    /**
     * Sets the menu layout behind and the home layout in front, then builds the menu. initFragment
     * reads application, which this class assigns in initData, so initData must have run by the
     * time initFragment is called.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The behind view must exist before initFragment, because the menu fragment is placed into
        // R.id.left_layout inside this layout.
        setBehindContentView(R.layout.fragment_left);
        setContentView(R.layout.activity_vertical);
        initViewEvent();
        // Passes whatever menuInfos holds at this moment; in this class that field is only
        // assigned by GetMainTask.
        initFragment(menuInfos);
    }


    /**
     * Finds both panels' views; initData and setEvent use these references, so this hook has to
     * run before them.
     */
    @Override
    protected void initView() {

        initNewVideoView();
        initFameView();
    }

    /**
     * Looks up the new-video panel's widgets and sets up the optional banner ad, then makes this
     * panel the visible one.
     */
    private void initNewVideoView() {
        newVideoView = findViewById(R.id.new_video_view);
        newVideoRoot = (LinearLayout) findViewById(R.id.news_video_root);
        moveView = (TopMoveView) findViewById(R.id.lijian_move);

        refreshScrollView = (PullToRefreshScrollView) findViewById(R.id.pulltorefreshscrollview);
        newRightIB = (ImageButton) findViewById(R.id.main_new_show);
        newLeftIB = (ImageButton) findViewById(R.id.main_new_back);
        newsViewPager = (ViewPager) findViewById(R.id.news_pager_view);
        newTitls = (TextView) findViewById(R.id.news_title);
        pageIndicator = (CirclePageIndicator) findViewById(R.id.news_pager_tab);

        // 广告设置
        int adSwitch = FileUtils.getSwitch(2);
        // When switch value 2 is 1, an AdView banner is added to this container and a request is
        // loaded; any other value hides the container so it takes no space.
        LinearLayout mAdview = (LinearLayout) findViewById(R.id.new_video_ad);
        if (adSwitch == 1) {
            //google
            AdView adview = new AdView(getActivity(), AdSize.BANNER, ADMOBID);

            mAdview.addView(adview);
            adview.loadAd(new AdRequest());
        } else {
            mAdview.setVisibility(View.GONE);
        }
        newVideoView.setVisibility(View.VISIBLE);
    }

    /**
     * Only looks up the fame views; their adapter is built later by initFameData, once tabs may be
     * known.
     */
    private void initFameView() {
        mFameView = findViewById(R.id.fame_view);
        mFameViewPager = (ViewPager) findViewById(R.id.fame_pager);
        mFameIndicator = (TabPageIndicator) findViewById(R.id.fame_indicator);
        framRightIB = (ImageButton) findViewById(R.id.fame_show);
        framLeftIB = (ImageButton) findViewById(R.id.fame_back);
    }

    /**
     * 初始化fame view
     */
    private void initFameData() {
        // Uses the support FragmentManager so the tab pages are fragments owned by this activity;
        // tabs may still be null if GetMainTask has not delivered them.
        adapter = new FameFragmentAdapter(getSupportFragmentManager());

        adapter.setValue(tabs);
        mFameViewPager.setAdapter(adapter);

        mFameIndicator.setViewPager(mFameViewPager);
        // Keeps up to four pages on each side of the current tab alive; for example, with tab 0
        // shown, tabs 1 to 4 stay created.
        mFameViewPager.setOffscreenPageLimit(4);

    }

    /**
     * 设置fame的事件
     */
    private void setFameEvent() {

        framRightIB.setOnClickListener(this);
        framLeftIB.setOnClickListener(this);
    }


    @Override
    protected void initData() {
        // The detector only watches events passed in from dispatchTouchEvent, so it needs nothing
        // beyond this context and listener.
        gestureDetector = new GestureDetector(getContext(), onGestureListener);

        sqliteManager = SqliteManager.getSqliteManager();
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

        application = (BaleApplication) getApplication();

        // The banner adapter starts empty; addRecommendView or addNewVideoView fills it once the
        // home JSON is parsed.
        pagerAdapter = new ImagePagerAdapter(getContext());
        newsViewPager.setAdapter(pagerAdapter);

        // The indicator is bound to the pager here, which is why setEvent registers the
        // page-change listener on the indicator rather than on the pager.
        pageIndicator.setViewPager(newsViewPager);
        jsonParse = JsonParse.getInstance();
        // 开启位置服务
        application.startService();
        // GetMainJson shows the cached home data and then starts the network fetch.
        new GetMainJson(getContext()).execute();
    }

    private GestureDetector gestureDetector;

    /**
     * Every touch event reaches the gesture detector first, and is then dispatched normally, so
     * flings on the banner are seen without taking events away from child views.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Pages the banner by hand on a fling that starts inside it, and lets pull-to-refresh scroll
     * for flings that start outside it.
     */
    GestureDetector.SimpleOnGestureListener onGestureListener = new GestureDetector.SimpleOnGestureListener() {

        // The return value is ignored by dispatchTouchEvent, which always continues with normal
        // dispatch.
        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            //判断加在在新电影图片管理器的界面

            if (e1.getY() > newsViewPager.getBottom() || e1.getY() < newsViewPager.getTop()) {
                // A fling starting above or below the banner counts as a page scroll, so scrolling
                // is allowed while a refresh is running.
                refreshScrollView.setScrollingWhileRefreshingEnabled(true);
            } else if (recommendInfos != null && recommendInfos.size() > 0) {
                // Before the home data has loaded there is no banner to page.

                //向左滑动
                if (e1.getX() - e2.getX() > 100 && Math.abs(velocityX) > 100) {
                    // A left fling longer than 100 px and faster than 100 px/s moves forward with
                    // wrap-around; with 3 items, (2 + 1) % 3 = 0 returns to the first page.
                    currentItem = (currentItem + 1) % recommendInfos.size();
                }
                //向右滑动
                else if (e2.getX() - e1.getX() > 100 && Math.abs(velocityX) > 100) {
                    // A right fling with the same thresholds steps back; with 3 items, currentItem
                    // 2 becomes 1.
                    currentItem = (currentItem - 1) % recommendInfos.size();
                }

                // While the user is paging the banner, the scroll view must not scroll along with
                // the horizontal drag.
                refreshScrollView.setScrollingWhileRefreshingEnabled(false);
                // The new position is applied on the main thread through mHandler, the same path
                // ScrollTask uses.
                Message msg = Message.obtain();
                msg.what = 10000;
                mHandler.sendMessage(msg);
            }

            return false;
        }
    };

    /**
     * 联网下拉刷新
     */
    PullToRefreshBase.OnRefreshListener<ScrollView> videoRefersh = new PullToRefreshBase.OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            isRefersh = true;
            new GetMainTask(getContext()).execute();
        }
    };

    /**
     * Runs on the thread that creates the activity, so view and dialog updates posted from
     * ScrollTask or other threads happen on the main thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                // Messages 5 and 6 set the download progress dialog's maximum and current value
                // from arg1.
                case 5:
                    progressDialog.setMax(msg.arg1);
                    break;
                case 6:
                    progressDialog.setProgress(msg.arg1);
                    break;
                // Message 7 expects the downloaded File in obj and hands it to the package
                // installer; the new-task flag is set on this intent.
                case 7:
                    Intent intent = new Intent();
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(android.content.Intent.ACTION_VIEW);
                    intent.setDataAndType(Uri.fromFile((File) msg.obj), "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
                // Message 10000 applies currentItem, but only while the banner is visible, so a
                // hidden pager does not move.
                case 10000:
                    if (newsViewPager.getVisibility() == View.VISIBLE) {
                        newsViewPager.setCurrentItem(currentItem);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * 设置控件的事件监听
     */
    @Override
    protected void setEvent() {

        setFameEvent();

        newRightIB.setOnClickListener(this);
        newLeftIB.setOnClickListener(this);

        // The indicator forwards page changes from the pager, so banner title updates come through
        // this listener.
        pageIndicator.setOnPageChangeListener(pageChangeListener);
        refreshScrollView.setOnRefreshListener(videoRefersh);
        findViewById(R.id.new_video_search).setOnClickListener(this);
    }

    /**
     * 初始化侧滑控制器fragment
     *
     * @param menuInfos restore menu数据
     */
    private void initFragment(List<MenuInfo> menuInfos) {
        // Menu geometry scales with the screen width; for a width of 1080 px the shadow is 27 px,
        // and the content keeps 216 px visible while the menu is open.
        int width = application.windowsWidth;
        slidingMenu = getSlidingMenu();

        // 设置left menu
        slidingMenu.setMode(SlidingMenu.LEFT);

        // 设置阴影宽度
        slidingMenu.setShadowWidth(width / 40);

        slidingMenu.setShadowDrawable(R.drawable.shadow);
        // 设置动画的比例
        slidingMenu.setBehindOffset(width / 5);

        // 设置渐入的效果
        slidingMenu.setFadeEnabled(true);
        slidingMenu.setFadeDegree(0.4f);

        // 滑动边界的判断
        slidingMenu.setBehindScrollScale(0.0f);

        // Only a drag starting at the screen's edge margin opens the menu, so horizontal drags on
        // the banner and the grids stay with those views.
        slidingMenu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

        fragmentManager = getSupportFragmentManager();

        fragmentTransaction = fragmentManager.beginTransaction();
        fragmentTransaction.replace(R.id.left_layout, leftFragment);
        fragmentTransaction.commit();
        // The menu list goes to the fragment as a Serializable under "menu", so the List given
        // here must actually be serializable.
        Bundle bundle = new Bundle();
        bundle.putSerializable("menu", (Serializable) menuInfos);
        leftFragment.setArguments(bundle);
        // Hands the activity to the fragment directly, in addition to the transaction committed
        // above.
        leftFragment.onAttach(getActivity());
    }

    /**
     * Both getters return this activity; the tasks and dialogs use them for their Context.
     */
    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    protected Context getContext() {
        return this;
    }

    /**
     * Handles a menu choice by menu id: three ids switch panels and three start other activities.
     * Whatever was chosen, the menu is closed at the end.
     */
    @Override
    public void onArticleSelected(MenuInfo info) {
        if (info.getMenuId() == MenuInfo.Menu.BALE) {
            newVideoView.setVisibility(View.VISIBLE);
            mFameView.setVisibility(View.GONE);

            // New-video rows are fetched only while the container is empty, so choosing the item
            // again does not reload it.
            if (newVideoRoot.getChildCount() < 1) {// 如果没有加载到
                new GetNewsTask(getContext()).execute();
            }

        }
        if (info.getMenuId() == MenuInfo.Menu.FAME) {
            newVideoView.setVisibility(View.GONE);
            mFameView.setVisibility(View.VISIBLE);

            // 如果没有初始化到，就重新初始一次
            if (tabs == null || adapter == null) {
                initFameData();
            }
        }

        // Shows the new-video panel without fetching anything new.
        if (info.getMenuId() == MenuInfo.Menu.RECOMMIND) {
            newVideoView.setVisibility(View.VISIBLE);
            mFameView.setVisibility(View.GONE);
        }

        if (info.getMenuId() == MenuInfo.Menu.SETTING) {
            Intent intent = new Intent(getContext(), SettingActivity.class);
            startActivity(intent);
        }

        if (info.getMenuId() == MenuInfo.Menu.TOGETHOR) {
            Intent intent = new Intent(getContext(), TogethorMovieActivity.class);
            startActivity(intent);
        }

        if (info.getMenuId() == MenuInfo.Menu.BALEACTIVITY) {
            Intent intent = new Intent(getContext(), HelpActivity.class);
            // type 1 is passed to HelpActivity as it stands.
            intent.putExtra("type", 1);
            startActivity(intent);
        }

        slidingMenu.showContent();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fame_back:
                slidingMenu.showMenu();
                break;
            case R.id.fame_show:
                startActivity(new Intent(getContext(), ArtlistActivity.class).putExtra("type", 0));
                break;
            case R.id.main_new_show:
                startActivity(new Intent(getContext(), VideoHistoryActivity.class));
                break;
            case R.id.main_new_back:
                slidingMenu.showMenu();
                break;
            case R.id.new_video_search:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.main_serarc_button:
                startActivity(new Intent(getContext(), SearchActivity.class));
                break;
            case R.id.main_serarc_back:
                slidingMenu.showMenu();
                break;
            default:
                break;
        }
    }

    /**
     * 将电影推荐等数据添加到view中
     *
     * @param result 解析的json
     */
    private void addMainView(Map<String, Object> result) {

        recommendInfos = (ArrayList<RecommendInfo>) result.get(jsonParse.RECOMMEND);
        addRecommendView(recommendInfos);

        // 添加今日推荐
        ArrayList<RecommendInfo> today = (ArrayList<RecommendInfo>) result.get(jsonParse.TODAY);
        // A null list is passed on unchanged; moveView decides how to show it.
        moveView.setValue(today);

        ArrayList<RecommendInfo> toadyList = (ArrayList<RecommendInfo>) result.get(jsonParse.TODAY_LIST);
        // Appends a row to newVideoRoot, so callers clear the container first to avoid duplicate
        // rows.
        addTodayList(toadyList);

        HashMap<String, NewVideoInfo> hashMap = (HashMap<String, NewVideoInfo>) result.get(jsonParse.CAT_LISTS);
        addNewVideoView(hashMap);
    }

    /**
     * 将推荐的电影添加到轮播页面中
     *
     * @param recommendInfos 轮播数据
     */
    private void addRecommendView(ArrayList<RecommendInfo> recommendInfos) {
        pagerAdapter.setValue(recommendInfos);
        pagerAdapter.notifyDataSetChanged();

        if (recommendInfos != null && recommendInfos.size() > 0) {
            newTitls.setText(recommendInfos.get(0).getTitle());
        }
        // The pager requests focus so it is the focused view after new data arrives.
        newsViewPager.setFocusableInTouchMode(true);
        newsViewPager.requestFocus();
    }

    /**
     * 添加今日电影listView
     *
     * @param toadyList list
     */
    @SuppressLint("InflateParams")
    private void addTodayList(ArrayList<RecommendInfo> toadyList) {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_new_video, null);
        view.findViewById(R.id.hot_arraw).setVisibility(View.GONE);
        view.findViewById(R.id.hot_line_layout).setVisibility(View.GONE);
        ScorllViewGridView gridView = (ScorllViewGridView) view.findViewById(R.id.item_new_listview);
        NewVideoAdapter adapter = new NewVideoAdapter(getContext());
        gridView.setAdapter(adapter);
        adapter.setValue(toadyList);
        adapter.notifyDataSetChanged();
        newVideoRoot.addView(view);
        // The listener keeps this same list, so a grid position maps to the same element the
        // adapter shows.
        gridView.setOnItemClickListener(new NewVideoItemClickListener(toadyList));
    }

    /**
     * Shows the update dialog only for status 1. When enforce_update is "1" the dialog offers only
     * "升级"; otherwise it also offers "下次再说", which just closes it. Both upgrade buttons start the
     * download notification for versionInfo.
     */
    private void showUpdateApp() {
        if (1 == versionInfo.getStatus()) {
            AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getActivity());
            builder.setTitle("更新");
            builder.setMessage(versionInfo.getMessage());
            if ("1".equals(versionInfo.getEnforce_update())) {
                builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateNotification.getInstance().showDownNotification(getContext(), versionInfo);
                    }
                });
            } else {
                builder.setPositiveButton("升级", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        UpdateNotification.getInstance().showDownNotification(getContext(), versionInfo);
                    }
                });
                builder.setNegativeButton("下次再说", null);
            }
            builder.show();
        }
    }

    /**
     * Back first returns from the fame panel to the new-video panel; only when the new-video panel
     * is already showing does it remove the floating icon and ask whether to exit.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (newVideoView.getVisibility() == View.GONE) {
                    newVideoView.setVisibility(View.VISIBLE);
                    mFameView.setVisibility(View.GONE);
                    slidingMenu.showContent();
                } else {
                    if (tounchImage != null) {
                        windowManager.removeView(tounchImage);
                    }
                    exitApp();
                }
                // Back is consumed: it never finishes the activity directly; only the dialog's
                // exit button does. Other keys, such as volume, keep their default handling.
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 程序退出提示框
     */
    private void exitApp() {
        AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
        // 显示提示框
        builder.setTitle(R.string.exit);
        builder.setMessage(R.string.exit_message);

        builder.setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
                application.stopLocation();
                finish();
            }
        });

        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Re-shows the icon only if the overlay is enabled and the user has not already
                // opened it from the icon.
                if (showApp == 1 && !isCheckView) {
                    showView();
                }
                dialog.cancel();
            }
        });
        // Returning true consumes every key, including back, so the dialog can only be closed with
        // one of its two buttons.
        builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                return true;
            }
        });
        builder.show();
    }


    /**
     * Keeps currentItem in step with pages the user swipes to, so the next auto-advance continues
     * from there.
     */
    ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int position) {
            currentItem = position;
            // The modulo keeps the index inside the list; for example, with 4 items, position 5
            // shows item 1's title.
            newTitls.setText(recommendInfos.get(position % recommendInfos.size()).getTitle());
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * The connectivity receiver is registered here and unregistered in onPause, so every
     * registration has a matching removal; the analytics session is paired the same way.
     */
    @Override
    protected void onResume() {
        super.onResume();
        mReceiver = new NetworkStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        getContext().registerReceiver(mReceiver, filter);

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mReceiver != null) {
            getContext().unregisterReceiver(mReceiver);
        }
        MobclickAgent.onPause(this);
    }

    /**
     * 显示桌面的图标
     */
    private void showView() {
        tounchImage = new ImageView(getContext());
        tounchImage.setBackgroundResource(R.drawable.xh);

        param = new WindowManager.LayoutParams();
        param.type = WindowManager.LayoutParams.TYPE_PHONE;
        param.format = PixelFormat.RGBA_8888;
        param.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        // With right and bottom gravity, x and y are offsets from the right and bottom edges; at
        // density 2.0 the icon is 120 × 60 px and sits 400 px above the bottom.
        param.gravity = Gravity.RIGHT | Gravity.BOTTOM;

        param.x = 0;
        param.y = (int) (200 * application.windowsDensity);
        param.width = (int) (60 * application.windowsDensity);
        param.height = (int) (30 * application.windowsDensity);

        windowManager.addView(tounchImage, param);

        tounchImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Marks the icon as used before removing it, so the exit dialog and GetNewsTask
                // will not add it again.
                isCheckView = true;
                windowManager.removeView(tounchImage);
                tounchImage = null;
                Intent intent = new Intent(getContext(), AppActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
            }
        });
    }

    /**
     * 未读留言的提示框
     */
    private void showMsgDialog(int number) {
        final UserInfo userInfo = FileUtils.getUserInfo();
        if (userInfo.getMemberid().compareTo("0") > 0) {
            AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getContext());
            // 显示提示框
            builder.setMessage("提醒");
            builder.setMessage("您有" + number + "条未读留言，是否查看？");
            builder.setPositiveButton(R.string.open, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent();
                    intent.setClass(getContext(), UserActivity.class);
                    intent.putExtra("user", userInfo);
                    startActivity(intent);
                    if (showApp == 1) {
                        showView();
                    }
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (showApp == 1) {
                        showView();
                    }
                    dialog.dismiss();
                }
            });
            builder.show();
        }
    }


    /**
     * 添加电影，这种方式以后可以增加标签
     *
     * @param result 后台传来的json结果
     */
    @SuppressLint("InflateParams")
    private void addNewVideoView(Map<String, NewVideoInfo> result) {
        if (result != null) {
            Set<String> keys = result.keySet();
            for (Iterator<String> iterator = keys.iterator(); iterator.hasNext(); ) {
                String category = iterator.next();
                NewVideoInfo videoInfo = result.get(category);
                if (jsonParse.RECOMMEND.equals(category)) {
                    recommendInfos = videoInfo.getInfos();
                    pagerAdapter.setValue(recommendInfos);
                    pagerAdapter.notifyDataSetChanged();

                    if (recommendInfos != null && recommendInfos.size() > 0) {
                        newTitls.setText(recommendInfos.get(0).getTitle());
                    }
                } else {
                    View view = LayoutInflater.from(getContext()).inflate(R.layout.item_new_video, null);
                    TextView title = (TextView) view.findViewById(R.id.item_new_title);
                    ImageButton more = (ImageButton) view.findViewById(R.id.item_new_more);
                    title.setText(category);
                    // The "more" button opens MoreVideoActivity with this category's tag id and
                    // its name.
                    more.setOnClickListener(new TagClick(videoInfo.getTagId(), category));
                    ScorllViewGridView gridView = (ScorllViewGridView) view.findViewById(R.id.item_new_listview);
                    NewVideoAdapter adapter = new NewVideoAdapter(getContext());
                    gridView.setAdapter(adapter);
                    adapter.setValue(videoInfo.getInfos());
                    adapter.notifyDataSetChanged();
                    newVideoRoot.addView(view);
                    gridView.setOnItemClickListener(new NewVideoItemClickListener(videoInfo.getInfos()));
                }
            }
        }
    }

    /**
     * 启动线程执行轮播
     */
    @Override
    protected void onStart() {
        super.onStart();
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // 当Activity显示出来后，定时切换图片显示
        scheduledExecutorService.scheduleAtFixedRate(new ScrollTask(), 1, 2, TimeUnit.SECONDS);
    }

    /**
     * 停止轮询线程
     */
    @Override
    protected void onStop() {
        super.onStop();
        // shutdown stops further periodic runs but does not interrupt a run in progress, so one
        // more advance may still be posted after onStop.
        scheduledExecutorService.shutdown();
    }

    /**
     * Advances the banner from the executor thread; only the index changes here, and the page
     * change itself is posted to mHandler.
     */
    private class ScrollTask implements Runnable {

        @Override
        public void run() {

            synchronized (newsViewPager) {

                try {
                    Thread.sleep(5000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // Moves forward with wrap-around; with 3 items, index 2 becomes 0.
                currentItem = (currentItem + 1) % recommendInfos.size();
                Message msg = Message.obtain();
                msg.what = 10000;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 获得首页的电影json
     */
    class GetMainJson extends AsyncLoader<Object, Object, Map<String, Object>> {

        public GetMainJson(Context context) {
            super(context);
        }

        @Override
        protected Map<String, Object> doInBackground(Object... params) {
            Map<String, Object> result = null;
            mainJson = FileUtils.getMainJson();
            if (!TextUtils.isEmpty(mainJson)) {
                result = jsonParse.getVideoList(mainJson);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);
            if (result != null) {
                addMainView(result);
            }
            // The network fetch always follows, whether or not a cache existed or parsed.
            new GetMainTask(getContext()).execute();
        }
    }

    /**
     * 从网络获得首页的数据
     */
    class GetMainTask extends AsyncLoader<Object, Object, Map<String, Object>> {

        /**
         * When cached JSON is already on screen, setProgressOpen is turned off for this task.
         */
        public GetMainTask(Context context) {
            super(context);
            if (!TextUtils.isEmpty(mainJson)) {
                setProgressOpen(false);
            }
        }

        @Override
        protected Map<String, Object> doInBackground(Object... params) {
            Map<String, Object> result = null;
            // With networkInfo false nothing is fetched and null is returned, so onPostExecute
            // only finishes the refresh and runs the dialogs.
            if (networkInfo) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("m", "movie");
                map.put("c", "api");
                map.put("a", "appinit");
                map.put("type", "android");
                map.put("version", CommontUtils.getVersionName(getContext()));
                // The stored time is sent only on a first load with no cache and no
                // pull-to-refresh; otherwise lasttime is "1".
                if (TextUtils.isEmpty(mainJson) && !isRefersh) {
                    map.put("lasttime", sqliteManager.queryTime(FileUtils.APPINT));
                } else {
                    map.put("lasttime", "1");
                }

                map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
                String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
                result = jsonParse.getVideoList(json);
                if (result == null) {
                    return null;
                }
                // Only a reply that parses is cached, so a failed one keeps the last good JSON
                // that GetMainJson reads on the next start.
                FileUtils.saveMainJson(json);

                // The cast requires STATE to be present in the parsed map.
                int status = (Integer) result.get(jsonParse.STATE);

                String activityUrl = (String) result.get(jsonParse.ACTIVITY);
                if (!TextUtils.isEmpty(activityUrl)) {
                    FileUtils.saveActivityURL(activityUrl);
                }
                String helpUrl = (String) result.get(jsonParse.HELP);
                if (!TextUtils.isEmpty(helpUrl)) {
                    FileUtils.saveHelpUrl(helpUrl);
                }

                // With status 0 the reply is still shown, but menus, version and the stored time
                // are left unchanged.
                if (status == 0) {
                    return result;
                }

                // Each menu entry is saved through the SQLite manager; the list itself stays in
                // menuInfos for later use by initFragment.
                menuInfos = (List<MenuInfo>) result.get(jsonParse.MENUKEY);
                // 保存menu数据
                for (MenuInfo menuInfo : menuInfos) {
                    sqliteManager.saveMenu(menuInfo);
                }
                versionInfo = (VersionInfo) result.get(jsonParse.VERSION);

                sqliteManager.saveTime(FileUtils.APPINT, String.valueOf(result.get(jsonParse.TIME)));
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, Object> result) {
            super.onPostExecute(result);

            refreshScrollView.onRefreshComplete();
            if (result != null) {
                // Clears rows added from the cache or a previous load before addMainView appends
                // new ones.
                newVideoRoot.removeAllViews();
                addMainView(result);
                // The fame tabs are read under the key "tabs"; initFameData uses them the next
                // time the fame panel is chosen.
                tabs = (String[]) result.get("tabs");
            }
            if (versionInfo != null) {
                showUpdateApp();
            }
            // The unread-message dialog and the floating icon are alternatives here; when there
            // are unread messages, the icon only appears after one of the dialog's buttons is
            // pressed.
            int number = sqliteManager.getUnReadCount();
            if (number > 0) {
                showMsgDialog(number);
            } else if (showApp == 1) {
                showView();
            }
            if (isRefersh)//刷新并不打开菜单
            {
                return;
            }
            slidingMenu.showMenu();
        }
    }

    /**
     * 获曲新电影的
     */
    class GetNewsTask extends AsyncLoader<Object, Object, Map<String, NewVideoInfo>> {

        public GetNewsTask(Context context) {
            super(context);
            // Removes the floating overlay before the load; onPostExecute may add it again.
            if (tounchImage != null) {
                windowManager.removeView(tounchImage);
            }
        }

        @Override
        protected Map<String, NewVideoInfo> doInBackground(Object... params) {
            Map<String, NewVideoInfo> result = null;
            if (networkInfo) {
                Map<String, String> map = new HashMap<String, String>();
                map.put("m", "movie");
                map.put("c", "api");
                map.put("a", "baletv_videos");
                String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
                result = jsonParse.getNewVideo(json);
            }
            return result;
        }

        @Override
        protected void onPostExecute(Map<String, NewVideoInfo> result) {
            super.onPostExecute(result);
            refreshScrollView.onRefreshComplete();
            // A null result, from no network or a failed parse, keeps the existing rows.
            if (result != null) {
                newVideoRoot.removeAllViews();
                addNewVideoView(result);
            }
            if (showApp == 1 && !isCheckView) {
                showView();
            }
        }
    }

    /**
     * 网络状态变化的广播接收器
     */
    class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {

            // 如果是网络连接状态改变的广播
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {

                // 判断网络连接是否已开开启
                int netType = NetStateUtils.getNetType();

                if (Constants.NET_TYPE_NONE == netType) {
                    CommontUtils.showToast(getContext(), R.string.net_cannot_used);
                }
            }
        }
    }

    /**
     * 电影点击listener
     */
    class NewVideoItemClickListener implements AdapterView.OnItemClickListener {

        List<RecommendInfo> info;

        public NewVideoItemClickListener(List<RecommendInfo> movie) {
            this.info = movie;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            intent.setClass(getContext(), MovieDetailActivity.class);
            intent.putExtra("moiveid", info.get(position).getMovieid());
            //letv
            intent.putExtra("letv_video_id", info.get(position).getLetvID());
            intent.putExtra("letv_video_unique", info.get(position).getVideoUnique());
            // type 1 is passed to MovieDetailActivity together with the movie id and both letv
            // ids.
            intent.putExtra("type", 1);
            startActivity(intent);
        }
    }

    /**
     * Click listener for a category row's "more" button; it carries that row's tag id and title
     * into MoreVideoActivity.
     */
    class TagClick implements View.OnClickListener {

        String catid;
        String title;

        public TagClick(String catid, String title) {
            this.catid = catid;
            this.title = title;
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.setClass(getContext(), MoreVideoActivity.class);
            intent.putExtra("catid", catid);
            intent.putExtra("title", title);
            startActivity(intent);
        }
    }
}
