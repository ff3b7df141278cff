/*
 * Keeps one shared login session for the app. init builds the shared instance and restores a
 * cached user profile when auto login is saved. me then sets the current Activity before any call
 * that shows dialogs or opens screens. login posts the account and password to loginUrl. On
 * success it caches the account in one SharedPreferences store and the profile and login time in
 * another, broadcasts the new state, and opens any Activity that forwordWithLoginCheck held back.
 * init must run before me, and loginUrl and loginActivity must be set before login or any
 * redirect.
 */
package com.telnonix.service;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Toast;

import com.telnonix.R;
import com.telnonix.ants.Ants;
import com.telnonix.ants.IData;
import com.telnonix.ants.INetService;
import com.telnonix.ants.request.AntsParams;
import com.telnonix.ants.response.DataResponse;
import com.telnonix.ants.response.DebugResponse;
import com.telnonix.ants.response.Record;

import org.nutz.lang.Strings;

import java.util.Map;

public class Accounts implements INetService.Damon {
    // 用户登录状态改变时，状态广播的 ACTION
    public static String BURRO_LOGIN_ACTION = "com.telnonix.burro.longin";
    // 用户登陆状态改变时，状态广播的 附带参数
    public static String BURRO_LOGIN_STATUS = "com.telnonix.burro.longin.status";
    /**
     * Shared instance, null until init runs, so me(Activity) requires init to have been called
     * first.
     */
    private static Accounts me = null;

    /**
     * 初始化该类
     */
    public static Accounts init(Context context) {
        // Each call replaces the shared instance, dropping the Activity, URLs, login Activity and
        // pending target set on the previous one.
        me = new Accounts(context);
        AccountInfo accountInfo = me.accountInfo();
        // Only an account with auto login on gets its cached profile restored, and readUserInfo
        // still discards it once it is older than twenty minutes.
        if (accountInfo != null && accountInfo.isAutoLogin) me.readUserInfo();
        return me;
    }

    /**
     * 通过传入Activity 生成当前页面的 Accounts 与之前的 Accounts实例化返回对象， 只是改变了 Activity 这个属性
     */
    public static Accounts me(Activity activity) {
        // Only the activity field changes; the session, URLs and pending target stay shared across
        // screens.
        me.setActivity(activity);
        return me;
    }

    /**
     * Progress dialog shown while a login request is in flight; every response branch dismisses
     * it, since unknown codes fall through to onFailure.
     */
    private Dialog toast;

    /**
     * Names of two SharedPreferences files: this one holds account, password and autologin;
     * USER_INFO_STORE holds the profile keys plus _last_login_time_.
     */
    public static String ACCOUNT_INFO_STORE = "_burro_account_info_";
    public static String USER_INFO_STORE = "_burro_user_info_";

    private String loginUrl = null;
    private String logOutUrl = null;
    /**
     * Compared against the current Activity's class, so redirects are skipped when the user is
     * already on this screen and it finishes itself after a successful login.
     */
    private Class<? extends Activity> loginActivity = null;
    /**
     * Destination held while a login runs, then opened and cleared in the success branch of login.
     */
    private Class<? extends Activity> targetActivity = null;
    private UserView userView = null;
    // 最后一次登陆时间，单位： 毫秒
    private long lastLoginTime = -1;
    private Context context = null;
    private IData iData = null;
    /**
     * Screen used for dialogs and navigation; set through me and cleared after a navigation, so
     * later screen-facing calls need a fresh me(Activity).
     */
    private Activity activity = null;

    private Accounts(Context context) {
        this.context = context;
        iData = Ants.data(this);
    }

    /**
     * Returns null when no account was ever saved; otherwise rebuilds it, with a null password
     * unless auto login was on when it was saved.
     */
    public AccountInfo accountInfo() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_INFO_STORE, Context.MODE_PRIVATE);
        String account = sharedPreferences.getString("account", null);
        if (account == null) return null;
        else {
            AccountInfo accountInfo = new AccountInfo();
            accountInfo.setAccount(account);
            accountInfo.setPassword(sharedPreferences.getString("password", null));
            accountInfo.setAutoLogin(sharedPreferences.getBoolean("autologin", false));
            return accountInfo;
        }
    }

    private void readUserInfo() {
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_STORE, Context.MODE_PRIVATE);
        // A missing timestamp reads as -1, which always fails the age check below, so nothing is
        // restored and isLogin stays false.
        long lastLoginTime = sharedPreferences.getLong("_last_login_time_", -1);
        //20分钟内有效
        if (System.currentTimeMillis() - lastLoginTime > 1000 * 60 * 20) return;

        this.lastLoginTime = lastLoginTime;

        Record record = new Record();
        // The whole store goes into the record, including _last_login_time_, because saveUserInfo
        // writes profile keys and the time into the same file.
        Map<String, ?> map = sharedPreferences.getAll();
        record.putAll(map);
        userView = new UserView();
        userView.setUserInfo(record);
    }

    /**
     * Opens clazz at once when the session is live; otherwise remembers it so the success branch
     * of login can open it after sign-in.
     */
    public void forwordWithLoginCheck(Class<? extends Activity> clazz) {
        if (isLogin()) {
            Intent intent = new Intent();
            intent.setClass(activity, clazz);
            activity.startActivity(intent);
            activity = null;
        } else {
            targetActivity = clazz;
            smartLogin();
        }
    }

    public Activity getActivity() {
        return activity;
    }

    public Class<? extends Activity> getLoginActivity() {
        return loginActivity;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public String getLogOutUrl() {
        return logOutUrl;
    }

    public boolean isLogin() {
        // Twenty minutes is 1,200,000 ms: logged in at t=0, this is true up to t=1,200,000 and
        // false one millisecond later; logOut sets the time to -1, so it turns false at once
        // although userView is kept.
        return userView != null && lastLoginTime != -1 && System.currentTimeMillis() - lastLoginTime <= 1000 * 60 * 20;
    }

    /**
     * Returns a message when validation fails before any request, or null once the request is
     * sent; the real outcome arrives later in the callbacks.
     */
    public String login(final AccountInfo accountInfo) {
        if (Strings.isBlank(accountInfo.getAccount())) return "请输入帐号";

        if (Strings.isBlank(accountInfo.getPassword())) return "请输入密码";

        if (Strings.isBlank(loginUrl)) return "？？？？？？？";


        // The dialog needs an Activity window, so it is skipped when no Activity is set.
        if (activity != null) {
            toast = new Dialog(activity, R.style.Widget_Telnonix_Dialog);
            toast.setContentView(R.layout.telnonix___toast);
            toast.show();
        }


        AntsParams postValue = new AntsParams();
        postValue.put("account", accountInfo.getAccount());
        postValue.put("password", accountInfo.getPassword());
        iData.post(loginUrl, postValue, new DataResponse<Record>() {

            @Override
            public void onFailure(String action, Throwable t) {
                if (toast != null) toast.dismiss();
                if (t != null) t.printStackTrace();
                Toast.makeText(context, "登陆失败", Toast.LENGTH_SHORT).show();
                toLoginActivity();
            }

            @Override
            public void onSuccess(String action, Record t) {
                // Code 1 is success and 400 carries a server message under msg; any other code is
                // treated as a failure.
                int code = t.getInt("code");
                if (code == 1) {
                    if (toast != null) toast.dismiss();


                    Toast.makeText(context, "登陆成功", Toast.LENGTH_SHORT).show();
                    Record record = t.getRecord("body");
                    userView = new UserView();
                    userView.setUserInfo(record);
                    // Must be set before saveUserInfo, which writes nothing unless isLogin is
                    // already true.
                    lastLoginTime = System.currentTimeMillis();

                    // 账户缓存
                    saveAccountInfo(accountInfo);

                    // 用户信息缓存
                    saveUserInfo();

                    // 如果该页面是登录界面，则在登录成功后关闭
                    if (activity != null && activity.getClass() == loginActivity) {
                        activity.finish();
                    }


                    // 发送登录状态改变广播
                    Intent intent = new Intent();
                    intent.setAction(BURRO_LOGIN_ACTION);
                    intent.putExtra(BURRO_LOGIN_STATUS, true);
                    context.sendBroadcast(intent);


                    // 跳转到原本应该跳转到的 Activity
                    if (targetActivity != null) {
                        Intent targetIntent = new Intent();
                        // The pending target is launched from the current Activity and then
                        // cleared with it, so it opens only once.
                        targetIntent.setClass(activity, targetActivity);
                        activity.startActivity(targetIntent);
                        targetActivity = null;
                        activity = null;
                    }

                } else if (code == 400) {
                    // 服务端返回的错误信息
                    if (toast != null) toast.dismiss();
                    Toast.makeText(context, t.getString("msg"), Toast.LENGTH_SHORT).show();
                    toLoginActivity();
                } else {
                    // Reuses the failure path, so an unexpected code is reported like a failed
                    // request.
                    onFailure(action, null);
                }
            }

        });
        return null;
    }

    /**
     * 注销账户信息，
     */

    public void logOut() {
        // Resetting the time alone ends the session for isLogin; the profile stays in memory and
        // in its store.
        lastLoginTime = -1;
        AccountInfo accountInfo = accountInfo();
        // Turning auto login off also makes saveAccountInfo drop the saved password, so smartLogin
        // opens the login screen next time.
        accountInfo.setAutoLogin(false);
        saveAccountInfo(accountInfo);
        Intent intent = new Intent();
        intent.setAction(BURRO_LOGIN_ACTION);
        intent.putExtra(BURRO_LOGIN_STATUS, false);
        context.sendBroadcast(intent);

        // The logout post runs last and is not awaited; its response goes to a DebugResponse.
        iData.post(logOutUrl, new AntsParams(), new DebugResponse());
    }

    private void saveAccountInfo(AccountInfo accountInfo) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(ACCOUNT_INFO_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString("account", accountInfo.getAccount());
        // The password is kept only while auto login, which sends it again, is on.
        editor.putString("password", accountInfo.isAutoLogin() ? accountInfo.getPassword() : null);
        editor.putBoolean("autologin", accountInfo.isAutoLogin());
        editor.commit();
    }

    public void saveUserInfo() {
        // Nothing is written without a live session, so an expired profile never overwrites the
        // store.
        if (!isLogin()) return;
        SharedPreferences sharedPreferences = context.getSharedPreferences(USER_INFO_STORE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        Record record = userView.getUserInfo();
        for (String s : record.keySet()) {
            // Every profile value is stored as a string, so readUserInfo gets strings back for all
            // profile fields.
            editor.putString(s, record.getString(s));
        }
        editor.putLong("_last_login_time_", lastLoginTime);
        editor.commit();
    }

    private void setActivity(Activity activity) {
        this.activity = activity;
    }

    public void setLoginActivity(Class<? extends Activity> loginActivity) {
        this.loginActivity = loginActivity;
    }

    public void setLoginUrl(String loginUrl) {
        this.loginUrl = loginUrl;
    }

    public void setLogOutUrl(String logOutUrl) {
        this.logOutUrl = logOutUrl;
    }

    /**
     * Signs in silently with the saved credentials when auto login is on; otherwise it shows the
     * login screen.
     */
    public void smartLogin() {
        AccountInfo accountInfo = accountInfo();
        if (accountInfo != null && accountInfo.isAutoLogin) {
            login(accountInfo);
        } else toLoginActivity();
    }

    private void toLoginActivity() {
        // No redirect happens without an Activity, or when the current screen is already the login
        // Activity.
        if (activity != null && activity.getClass() != loginActivity) {
            Intent intent = new Intent();
            intent.setClass(activity, loginActivity);
            activity.startActivity(intent);
        }
    }

    /**
     * Returns the live user. After expiry it still returns the stale profile, with a notice, only
     * when Ants reports no connection and a profile exists; otherwise it throws UnLoginException.
     */
    public UserView userView() throws UnLoginException {
        if (isLogin()) return userView;
        else {
            if (Ants.isConnect || userView == null) throw new UnLoginException();
            else {
                Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
                return userView;
            }
        }
    }

    /**
     * Credentials as typed or saved; isAutoLogin also decides whether saveAccountInfo keeps the
     * password.
     */
    public static class AccountInfo {
        private String account = null;
        private String password = null;
        private boolean isAutoLogin = false;

        public String getAccount() {
            return account;
        }

        public String getPassword() {
            return password;
        }

        public boolean isAutoLogin() {
            return isAutoLogin;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public void setAutoLogin(boolean isAutoLogin) {
            this.isAutoLogin = isAutoLogin;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }

    /**
     * Wraps the record from the login body; the accessors read its id, name and phone keys and
     * expect setUserInfo to have been called.
     */
    public static class UserView {

        public static final String USER_ID = "id";
        public static final String USER_NAME = "name";
        public static final String USER_PHONE = "phone";
        private Record userInfo = null;

        public Record getUserInfo() {
            return userInfo;
        }

        public String phone() {
            return userInfo.getString(USER_PHONE);
        }

        public void setUserInfo(Record userInfo) {
            this.userInfo = userInfo;
        }

        public String userId() {
            return userInfo.getString(USER_ID);
        }

        public String userName() {
            return userInfo.getString(USER_NAME);
        }

    }
}
