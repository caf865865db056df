/*
 * Settings screen that shows and changes stored preferences (push, 3G use, alert mode), links
 * Weibo and QQ accounts, checks for app updates and clears local caches and data. The layout is
 * set in onCreate before initViewEvent, initView finds the views, initData fills them from
 * FileUtils settings and the stored UserInfo, and setEvent routes every click to onClick. Each
 * toggle reads the stored setting on every click, so the stored value, not the button image,
 * decides the next state. Account binding, update checks and cache clearing run as background
 * tasks whose results update the views or show a toast.
 */
package com.dravitix.player.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;

import com.dravitix.player.R;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.model.VersionInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.dravitix.player.widget.UpdateNotification;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvCanPush;
    private ImageButton pushButton;
    private ImageButton use3GButton;
    private ProgressDialog progressDialog;
    private ImageView ivEvery;
    private ImageView ivOnce;
    private RelativeLayout layoutEvery;
    private RelativeLayout layoutOnce;
    private TextView title;
    private TextView checkUpdate;
    private TextView cleanCache;
    private Button btBindWeibo;
    private Button btBindQQ;
    private TextView tvEvery;
    private TextView tvOnce;
    private TextView helpTv;
    private UserInfo userInfo;
    /**
     * Social service for the login descriptor. initData registers the Sina and QZone SSO handlers
     * on its config, doOauthVerify runs the authorization, and onActivityResult looks up the
     * handler by request code to deliver the result.
     */
    private UMSocialService mController = UMServiceFactory.getUMSocialService("com.dravitix.player.login",
            RequestType.SOCIAL);
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 5:
                    progressDialog.setMax(msg.arg1);
                    break;
                case 6:
                    progressDialog.setProgress(msg.arg1);
                    break;
                case 7:
                    File file = (File) msg.obj;
                    Intent intent = new Intent();
                    // NEW_TASK lets the installer start as its own task rather than on top of this
                    // screen's stack.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setAction(Intent.ACTION_VIEW);
                    // 设置数据类型
                    intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                    startActivity(intent);
                    break;
            }
        }

        ;
    };
    /**
     * Both colours are read from resources in initData; defaultColor is applied to the push label
     * there.
     */
    int defaultColor;
    int selectedColor;

    /**
     * The layout must be set before initViewEvent, because initView looks its views up in this
     * layout and would get null without it.
     */
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        initViewEvent();
    }

    @Override
    protected void initView() {
        tvCanPush = (TextView) findViewById(R.id.tv_can_push);
        title = (TextView) findViewById(R.id.search_text);
        title.setVisibility(View.VISIBLE);
        pushButton = (ImageButton) findViewById(R.id.push_tpggle);
        use3GButton = (ImageButton) findViewById(R.id.use_3g);
        ivEvery = (ImageView) findViewById(R.id.iv_alert_every);
        ivOnce = (ImageView) findViewById(R.id.iv_alert_once);
        layoutEvery = (RelativeLayout) findViewById(R.id.layout_alert_every);
        layoutOnce = (RelativeLayout) findViewById(R.id.layout_alert_once);
        btBindWeibo = (Button) findViewById(R.id.bind_weibo);
        btBindQQ = (Button) findViewById(R.id.bind_qq);
        checkUpdate = (TextView) findViewById(R.id.tv_update_check);
        cleanCache = (TextView) findViewById(R.id.tv_cache_clean);
        tvEvery = (TextView) findViewById(R.id.tv_alert_every);
        tvOnce = (TextView) findViewById(R.id.tv_alert_once);
        helpTv = (TextView) findViewById(R.id.tv_help_callback);
    }

    /**
     * Decoded once in initData and shared by both toggle buttons, so a click only swaps the image
     * and does not decode it again.
     */
    private Bitmap openBitmap;
    private Bitmap closeBitmap;

    @Override
    protected void initData() {
        title.setText("设置");
        findViewById(R.id.main_serarc_back).setVisibility(View.VISIBLE);
        findViewById(R.id.main_search_text).setVisibility(View.GONE);
        defaultColor = getResources().getColor(R.color.text_history);
        selectedColor = getResources().getColor(R.color.main_title);
        tvCanPush.setTextColor(defaultColor);
        openBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s1);
        closeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.s2);
        // Each toggle image starts from the stored flag: true shows openBitmap and false shows
        // closeBitmap.
        if (FileUtils.getSetting(Constants.USEPUSH)) {
            pushButton.setImageBitmap(openBitmap);
        } else {
            pushButton.setImageBitmap(closeBitmap);
        }
        if (FileUtils.getSetting(Constants.USE3G)) {
            use3GButton.setImageBitmap(openBitmap);
        } else {
            use3GButton.setImageBitmap(closeBitmap);
        }

        // ALERT true selects the "every" row and false selects the "once" row. Only the chosen
        // row's check image is made visible here; the other keeps its layout state.
        if (FileUtils.getSetting(Constants.ALERT)) {
            tvEvery.setSelected(true);
            ivEvery.setVisibility(View.VISIBLE);
        } else {
            tvOnce.setSelected(true);
            ivOnce.setVisibility(View.VISIBLE);
        }
        // A non-empty Weibo or QQ id in the stored user means that account is already linked, so
        // its button shows the bound label.
        userInfo = FileUtils.getUserInfo();
        if (!TextUtils.isEmpty(userInfo.getWeiboId())) {
            btBindWeibo.setText(R.string.have_bind);
        }
        if (!TextUtils.isEmpty(userInfo.getQqId())) {
            btBindQQ.setText(R.string.have_bind);
        }
        // Both SSO handlers are set on the same config. The QZone handler is also added to the SDK
        // with the QQ app id and key, so doOauthVerify can use single sign-on for SINA and QZONE.
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(getActivity(), Constants.QQAPPID, Constants.QQAPPKEY);
        qZoneSsoHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(qZoneSsoHandler);
    }

    @Override
    protected void setEvent() {
        findViewById(R.id.main_serarc_back).setOnClickListener(this);
        findViewById(R.id.tv_app).setOnClickListener(this);
        pushButton.setOnClickListener(this);
        use3GButton.setOnClickListener(this);
        layoutEvery.setOnClickListener(this);
        layoutOnce.setOnClickListener(this);
        checkUpdate.setOnClickListener(this);
        cleanCache.setOnClickListener(this);
        btBindWeibo.setOnClickListener(this);
        btBindQQ.setOnClickListener(this);
        helpTv.setOnClickListener(this);
    }

    @Override
    protected Context getContext() {
        return this;
    }

    @Override
    protected Activity getActivity() {
        return this;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.push_tpggle:
                // Example: if USEPUSH is stored as false, a click resumes JPush, stores true and
                // shows openBitmap. The next click stops JPush, stores false and shows
                // closeBitmap.
                if (!FileUtils.getSetting(Constants.USEPUSH)) {
                    JPushInterface.resumePush(getContext());
                    FileUtils.saveSetting(Constants.USEPUSH, true);
                    pushButton.setImageBitmap(openBitmap);
                } else {
                    JPushInterface.stopPush(getContext());
                    FileUtils.saveSetting(Constants.USEPUSH, false);
                    pushButton.setImageBitmap(closeBitmap);
                }
                break;
            case R.id.use_3g:
                // The 3G toggle only saves the flag and swaps the image; nothing else is switched
                // here.
                if (!FileUtils.getSetting(Constants.USE3G)) {
                    FileUtils.saveSetting(Constants.USE3G, true);
                    use3GButton.setImageBitmap(openBitmap);

                } else {
                    FileUtils.saveSetting(Constants.USE3G, false);
                    use3GButton.setImageBitmap(closeBitmap);
                }
                break;
            // The two alert rows work as a radio pair. Each click sets both labels' selection and
            // both check images, then saves ALERT, which is true for "every" and false for "once".
            case R.id.layout_alert_every:
                tvOnce.setSelected(false);
                tvEvery.setSelected(true);
                ivEvery.setVisibility(View.VISIBLE);
                ivOnce.setVisibility(View.INVISIBLE);
                FileUtils.saveSetting(Constants.ALERT, true);
                break;
            case R.id.layout_alert_once:
                tvOnce.setSelected(true);
                tvEvery.setSelected(false);
                ivEvery.setVisibility(View.INVISIBLE);
                ivOnce.setVisibility(View.VISIBLE);
                FileUtils.saveSetting(Constants.ALERT, false);
                break;
            case R.id.tv_help_callback:
                Intent intent = new Intent(getContext(), HelpActivity.class);
                // HelpActivity is opened with type 0.
                intent.putExtra("type", 0);
                startActivity(intent);
                break;
            case R.id.bind_weibo:
                loginBySina();
                break;
            case R.id.bind_qq:
                loginByQQ();
                break;
            case R.id.tv_update_check:
                // A new UpdateTask is created on each click, because an AsyncTask instance can run
                // only once.
                new UpdateTask(getContext(), R.string.check_update).execute();
                break;
            case R.id.tv_cache_clean:
                new DeleteDirectory().execute();
                break;
            case R.id.tv_app:
                Intent intent2 = new Intent(getContext(), AppActivity.class);
                startActivity(intent2);
                // This slide transition must be set right after startActivity for the new screen
                // to open with it.
                overridePendingTransition(R.anim.slide_in_from_bottom, R.anim.slide_out_to_bottom);
                break;
            case R.id.main_serarc_back:
                finish();
                break;
        }
    }

    /**
     * Starts QZone authorization. onError and onStart do nothing, a cancel shows a toast, and
     * completion either binds the account on the server or reports failure.
     */
    private void loginByQQ() {
        mController.doOauthVerify(getActivity(), SHARE_MEDIA.QZONE, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                // Success is judged by a non-empty "uid" entry, while the id sent to the server is
                // the "openid" entry.
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                    CommontUtils.showToast(getContext(), "授权成功");
                    String openuserid = value.getString("openid");
                    String access_token = value.getString("access_token");
                    String expires_in = value.getString("expires_in");
                    FileUtils.saveExpires(expires_in);
                    // The argument order must match BindServiceTask.doInBackground: open id,
                    // token, expiry, then login type.
                    new BindServiceTask(getContext()).execute(openuserid, access_token, expires_in, Constants.QQLOGIN);
                } else {
                    CommontUtils.showToast(getContext(), "授权失败");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                CommontUtils.showToast(getContext(), "取消");
            }
        });
    }

    /**
     * Starts Sina Weibo authorization. It works like loginByQQ, except that "uid" is both the
     * success check and the id sent to the server.
     */
    private void loginBySina() {
        mController.doOauthVerify(getActivity(), SHARE_MEDIA.SINA, new SocializeListeners.UMAuthListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onError(SocializeException e, SHARE_MEDIA platform) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                    CommontUtils.showToast(getContext(), "授权成功");
                    String openuserid = value.getString("uid");
                    String access_token;
                    String expires_in = value.getString("expires_in");
                    // The token is taken from "access_key" when the bundle has that key, and
                    // otherwise from "access_token".
                    if (value.containsKey("access_key")) {
                        access_token = value.getString("access_key");
                    } else {
                        access_token = value.getString("access_token");
                    }
                    FileUtils.saveExpires(expires_in);
                    new BindServiceTask(getContext()).execute(openuserid, access_token, expires_in, Constants.WEIBOLOGIN);
                } else {
                    CommontUtils.showToast(getContext(), "授权失败");
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                CommontUtils.showToast(getContext(), "取消");
            }
        });

    }

    /**
     * A status of 1 means a newer version exists and opens a dialog. Any other status only shows
     * the "no update" toast.
     */
    private void showUpdateApp(final VersionInfo versionInfo) {
        if (1 == versionInfo.getStatus()) {
            AlertDialog.Builder builder = CommontUtils.resolveDialogTheme(getActivity());
            builder.setTitle("更新");
            builder.setMessage(versionInfo.getMessage());
            // When enforce_update is "1", the dialog gets only the upgrade button and no "later"
            // button. In both branches, upgrade starts the download notification for this version.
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
        } else {
            CommontUtils.showToast(getActivity(), R.string.no_update);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**使用SSO授权必须添加如下代码 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * Sends the authorized social account to the server and gets the updated user back. The params
     * are open id, token, expiry and login type, in that order.
     */
    class BindServiceTask extends AsyncLoader<String, String, UserInfo> {
        public BindServiceTask(Context context) {
            super(context, R.string.binging);
        }

        @Override
        protected UserInfo doInBackground(String... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("m", "member");
            map.put("c", "api");
            map.put("a", "bind");
            map.put("openid", params[0]);
            map.put("token", params[1]);
            map.put("expires_in", params[2]);
            map.put("type", params[3]);
            // _secdata carries the signature from CommontUtils.getSign, encrypted with
            // XXTEA.encrypt64. UpdateTask builds the same field.
            map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
            String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
            return jsonParse.getUserInfo(json);
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                // The login type is copied from the current user onto the server's result before
                // it replaces userInfo and is saved, so binding does not change the stored type.
                result.setType(userInfo.getType());
                userInfo = result;
                FileUtils.saveUserInfo(userInfo);
                if (!TextUtils.isEmpty(userInfo.getWeiboId())) {
                    btBindWeibo.setText(R.string.have_bind);
                }
                if (!TextUtils.isEmpty(userInfo.getQqId())) {
                    btBindQQ.setText(R.string.have_bind);
                }
            } else {
                // A null result, from a failed request or a failed parse, only shows the
                // bind-failed toast; the stored user stays unchanged.
                CommontUtils.showToast(SettingActivity.this.getContext(), "绑定失败！");
            }
        }
    }

    /**
     * Asks the server for the latest Android version, sending this app's version name, then hands
     * any result to showUpdateApp.
     */
    class UpdateTask extends AsyncLoader<Object, Object, VersionInfo> {

        public UpdateTask(Context context, int resId) {
            super(context, resId);
        }

        @Override
        protected VersionInfo doInBackground(Object... params) {
            Map<String, String> map = new HashMap<String, String>();
            map.put("m", "movie");
            map.put("c", "api");
            map.put("a", "app_version");
            map.put("type", "android");
            map.put("version", CommontUtils.getVersionName(SettingActivity.this.getActivity()));
            map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
            String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
            // The true flag is passed through to the version parser along with the raw response.
            return jsonParse.getVersion(true, json);
        }

        @Override
        protected void onPostExecute(VersionInfo result) {
            super.onPostExecute(result);
            if (result != null) {
                showUpdateApp(result);
            } else {
                // A null result shows the same "no update" toast as a non-1 status.
                CommontUtils.showToast(SettingActivity.this.getActivity(), R.string.no_update);
            }
        }
    }

    /**
     * Clears cached data in the background under a cancelable spinner: database tables, the image
     * loader's disk and memory caches, and the app home directory.
     */
    class DeleteDirectory extends AsyncTask<Object, Object, Boolean> {
        ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            dialog = new ProgressDialog(getActivity());
            dialog.setMessage("正在清理缓存...");
            dialog.setIndeterminate(true);
            dialog.setCancelable(true);
            // Back can cancel the dialog, but a touch outside it cannot.
            dialog.setCanceledOnTouchOutside(false);
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    // cancel(true) may interrupt the background work. AsyncTask then calls
                    // onCancelled instead of onPostExecute, so the home folder is not recreated
                    // and no completion toast appears.
                    DeleteDirectory.this.cancel(true);
                }
            });
            dialog.show();
        }

        @Override
        protected Boolean doInBackground(Object... params) {
            // The database tables are cleared first and the image caches next. The returned
            // Boolean comes only from deleting the home directory.
            sqliteManager.deleteMenuTable();
            sqliteManager.deleteTagsTable();
            sqliteManager.delSearch();
            sqliteManager.delVideo();
            sqliteManager.delTime();
            sqliteManager.delFavorite();
            ImageLoader.getInstance().clearDiscCache();
            ImageLoader.getInstance().clearMemoryCache();
            return FileUtils.deleteDirectory(new File(FileUtils.getHomePath()));
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            dialog.dismiss();
            // The home folder is recreated right after deletion so later file writes have a
            // directory. The Boolean result is not checked, and the completion toast shows either
            // way.
            FileUtils.createFolder(FileUtils.getHomePath());
            CommontUtils.showToast(getActivity(), "清理完成！");
        }

    }

}
