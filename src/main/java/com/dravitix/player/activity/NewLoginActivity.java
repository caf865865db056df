/*
 * Shows the login screen, with a three-page image pager and three ways to sign in: QQ, Sina Weibo
 * and a web login page. The QQ and Weibo buttons run Umeng OAuth. On success, the returned id,
 * token and expiry go to AuthTask, which exchanges them with the server for a UserInfo. The web
 * login opens HelpActivity with request code 1000 and gets its user back through onActivityResult.
 * Both paths read the shared from field: when it is "offline" they only return RESULT_OK to the
 * caller, and otherwise they open UserActivity with the user.
 */
package com.dravitix.player.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dravitix.player.R;
import com.dravitix.player.model.UserInfo;
import com.dravitix.player.net.HttpClients;
import com.dravitix.player.utils.AsyncLoader;
import com.dravitix.player.utils.CommontUtils;
import com.dravitix.player.utils.Constants;
import com.dravitix.player.utils.FileUtils;
import com.dravitix.player.utils.XXTEA;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 新版登录界面
 */
public class NewLoginActivity extends BaseActivity{
    /**
     * Pager that shows the three WelcomeAdapter images; it is looked up in initView and given its
     * adapter in initData, so initView must run first.
     */
    private ViewPager viewPager;
    //umeng服务
    private UMSocialService mController = UMServiceFactory.getUMSocialService(
            "com.dravitix.player.login", RequestType.SOCIAL);
    /**
     * Read from the launching intent's "from" extra. onActivityResult and AuthTask.onPostExecute
     * compare it with "offline" to decide between returning a result and starting UserActivity.
     */
    private String from;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_new_login);
        initViewEvent();
    }

    @Override
    protected void initView() {
        viewPager = (ViewPager) findViewById(R.id.login_pager);
    }

    @Override
    protected void initData() {
        from = getIntent().getStringExtra("from");
        // Both SSO handlers are set on the same mController config, which onActivityResult later
        // asks for a handler by request code.
        viewPager.setAdapter(new WelcomeAdapter());
        //配置新浪
        mController.getConfig().setSsoHandler(new SinaSsoHandler());
        // QQ
        QZoneSsoHandler qZoneSsoHandler = new QZoneSsoHandler(
                getActivity(), Constants.QQAPPID,
                Constants.QQAPPKEY);
        qZoneSsoHandler.addToSocialSDK();
        mController.getConfig().setSsoHandler(qZoneSsoHandler);
    }

    @Override
    protected void setEvent() {
        //qq登录
        findViewById(R.id.login_qq).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginByQQ();
            }
        });
        //微博登录
        findViewById(R.id.login_weibo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginBySina();
            }
        });
        //巴乐盒子登录
        findViewById(R.id.login_bale).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loginBale();
            }
        });

    }

    /**
     * 巴乐盒子登录
     */
    private void loginBale() {
        Intent intent = new Intent();
        intent.setClass(getContext(), HelpActivity.class);
        // The page URL comes from HOMEURL with "index.php" replaced by "applogin.html"; if HOMEURL
        // has no "index.php", the URL passes through unchanged. HelpActivity receives it under the
        // "play" key.
        intent.putExtra("play", Constants.HOMEURL.replace("index.php", "applogin.html"));
        // Request code 1000 is the value onActivityResult checks to recognise the result of this
        // web login.
        startActivityForResult(intent,1000);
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
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful result from the web login is handled here; a cancelled one falls
        // through to the SSO dispatch below.
        if (resultCode==RESULT_OK&&requestCode==1000){
            if("offline".equals(from)){
                setResult(RESULT_OK);
            }
            else {
                Intent intent = new Intent(getContext(), UserActivity.class);
                // The user object is forwarded as HelpActivity returned it; unlike the AuthTask
                // path, nothing is saved through FileUtils here.
                intent.putExtra("user", data.getSerializableExtra("user"));
                setResult(RESULT_OK, intent);
                // The same intent serves as the result for the caller and as the launch intent for
                // UserActivity.
                startActivity(intent);
            }
            finish();
        }
        /** SSO授权回调 */
        UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(
                requestCode);
        if (ssoHandler != null) {
            ssoHandler.authorizeCallBack(requestCode, resultCode, data);
        }
    }

    /**
     * 微博登录
     */
    private void loginBySina() {
        mController.doOauthVerify(getActivity(), SHARE_MEDIA.SINA,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // Success requires a bundle with a non-empty "uid"; a null bundle or a
                        // blank uid counts as a failed authorisation.
                        if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                            CommontUtils.showToast(getContext(),"授权成功");
                            String openuserid = value.getString("uid");
                            String expires_in = value.getString("expires_in");
                            String access_token;
                            // The token may arrive under "access_key" or "access_token";
                            // "access_key" wins when both are present.
                            if (value.containsKey("access_key")) {
                                access_token = value.getString("access_key");
                            } else {
                                access_token = value.getString("access_token");
                            }
                            // The expiry is stored before the server exchange, so it stays saved
                            // even if AuthTask later fails.
                            FileUtils.saveExpires(expires_in);
                            // The argument order (openid, token, expires_in, login type) matches
                            // indexes 0 to 3 read in AuthTask.doInBackground.
                            new AuthTask(getContext(), R.string.logining).execute(openuserid,access_token,expires_in,Constants.WEIBOLOGIN);
                        } else {
                            CommontUtils.showToast(getContext(),"授权失败");
                        }
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        CommontUtils.showToast(getContext(), "取消");
                    }

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }
                });
    }


    /**
     * QQ授权登录
     */
    private void loginByQQ() {
        mController.doOauthVerify(getActivity(), SHARE_MEDIA.QZONE,
                new SocializeListeners.UMAuthListener() {
                    @Override
                    public void onError(SocializeException e, SHARE_MEDIA platform) {
                    }

                    @Override
                    public void onComplete(Bundle value, SHARE_MEDIA platform) {
                        // Success is judged by the "uid" key, while the id sent to the server is
                        // read from "openid".
                        if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                            CommontUtils.showToast(getContext(),"授权成功");
                            String openuserid = value.getString("openid");
                            String access_token = value.getString("access_token");
                            String expires_in = value.getString("expires_in");
                            FileUtils.saveExpires(expires_in);
                            new AuthTask(getContext(), R.string.logining).execute(openuserid,access_token,expires_in,Constants.QQLOGIN);
                        } else {
                            CommontUtils.showToast(getContext(),"授权失败");
                        }

                    }

                    @Override
                    public void onCancel(SHARE_MEDIA platform) {
                        CommontUtils.showToast(getContext(), "取消");
                    }

                    @Override
                    public void onStart(SHARE_MEDIA platform) {
                    }
                });

    }



    /**
     * Runs the token-for-user exchange off the UI thread; the string resource id is passed on to
     * AsyncLoader together with the context.
     */
    class AuthTask extends AsyncLoader<String, String, UserInfo> {
        public AuthTask(Context context, int resId) {
            super(context, resId);
        }

        @Override
        protected UserInfo doInBackground(String... params) {
            // The m, c and a parameters select the member api callback_token action on the server
            // at HOMEURL.
            Map<String, String> map = new HashMap<String, String>();
            map.put("m", "member");
            map.put("c", "api");
            map.put("a", "callback_token");
            map.put("openid", params[0]);
            map.put("token", params[1]);
            map.put("expires_in", params[2]);
            map.put("type", params[3]);
            // _secdata carries the value of CommontUtils.getSign() after encryption with
            // XXTEA.encrypt64.
            map.put("_secdata", XXTEA.encrypt64(CommontUtils.getSign()));
            // Sends a GET request with the map as parameters and returns the body as a string for
            // jsonParse.
            String json = HttpClients.request2String(Constants.HOMEURL, map, null, "get", false);
            return jsonParse.getUserInfo(json);
        }

        @Override
        protected void onPostExecute(UserInfo result) {
            super.onPostExecute(result);
            // A null UserInfo means the exchange or the parse produced no user, and only a toast
            // is shown; the activity stays open so the user can try again.
            if (result!=null){
                FileUtils.saveUserInfo(result);
                if("offline".equals(from)){
                    setResult(RESULT_OK);
                }
                else {
                    Intent intent = new Intent(getContext(), UserActivity.class);
                    intent.putExtra("user", result);
                    startActivity(intent);
                }
                // The activity closes in both branches after a user is saved, so Back does not
                // return to the login screen.
                finish();
            }else {
                CommontUtils.showToast(getContext(),R.string.login_error);
            }

        }
    }

    /**
     * Serves three fixed pages; each page is a newly built ImageView that is also the key object
     * the pager tracks.
     */
    class WelcomeAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // This count must match the three position checks in instantiateItem; any further
            // position would get an ImageView with no bitmap.
            return 3;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            ((ViewPager) container).removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Works because instantiateItem returns the ImageView itself as the page key.
            return view.equals(object);
        }

        @Override
        public Object instantiateItem(ViewGroup view, int position) {
            ImageView imageView = null;
            try {
                imageView = new ImageView(getContext());
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                Bitmap bitmap = null;
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = false;
                // ARGB_4444 uses 2 bytes per pixel instead of the 4 used by ARGB_8888, which
                // halves the memory of these full-screen images; the purgeable flags let the
                // system reclaim pixel memory.
                options.inPreferredConfig = Bitmap.Config.ARGB_4444;
                options.inPurgeable = true;
                options.inInputShareable = true;
                // Positions map 0 to login_1, 1 to login_2 and 2 to login_3; any other position
                // leaves bitmap null.
                if (position == 0) {
                    bitmap = BitmapFactory.decodeResource(getContext()
                            .getResources(), R.drawable.login_1, options);
                }
                if (position == 1) {
                    bitmap = BitmapFactory.decodeResource(getContext()
                            .getResources(), R.drawable.login_2, options);
                }
                if (position == 2) {
                    bitmap = BitmapFactory.decodeResource(getContext()
                            .getResources(), R.drawable.login_3, options);
                }
                // The view is added at child index 0, and destroyItem later removes it again by
                // object.
                imageView.setImageBitmap(bitmap);
                ((ViewPager) view).addView(imageView, 0);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If any step throws, the returned view may be null or may not have been added to the
            // pager.
            return imageView;
        }

    }
}
