/*
 * Bridges the Unity game and the FFSDK game SDK. onCreate stores the singleton, initialises TDSDK,
 * reads the FFSDK_APPID metadata into appId, registers the game with FFSDK and installs the
 * switch-account callback. The game then calls login, switchAccount or logout, pay, setData and
 * exitGame on the instance returned by getInstance. Each call first checks isInited or isLogined
 * and reports every outcome back as a named event through tdSDK. isInited is set only by the
 * registration callback, and isLogined only by the login and switch-account callbacks. So pay,
 * setData, switchAccount and logout only report failure until a login has succeeded.
 */
package com.fensavio.tssqwhc.bradevik;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.KeyEvent;

import com.ff.gamesdk.FFSDK;
import com.ff.gamesdk.callback.FFCallback;
import com.ff.gamesdk.callback.FFInitCallback;
import com.ff.gamesdk.callback.FFLoginCallback;
import com.ff.gamesdk.callback.FFPayCallback;
import com.ff.gamesdk.callback.FFQuitCallback;
import com.ff.gamesdk.config.Config;
import com.fensavio.TDSDK;
import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends UnityPlayerActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback {
    public MainActivity()
    {
        // Default constructor
    }

    /**
     * Stays null until the first onCreate, and afterwards refers to the most recently created
     * instance, so callers of getInstance must allow for null.
     */
    protected static MainActivity ms_Instance = null;

    public static MainActivity getInstance()
    {
        return ms_Instance;
    }

    /**
     * Obtained from TDSDK.get() after TDSDK.Init(this). Every game-client notification goes
     * through it, so it must be set before any FFSDK callback fires.
     */
    private TDSDK tdSDK = null;

    // TD SDK log tag
    private final String LOG_TAG = "Unity";

    // SDK初始化完成标记
    private boolean isInited = false;

    // 是否登录成功
    private boolean isLogined = false;

    // 游戏集成SDK所需的APPID
    private String appId = "";

    /**
     * Both flags start false and change only inside SDK callbacks or the login exception path, so
     * these getters let the game poll state between events.
     */
    public boolean IsSDKInitialized() {return isInited;}
    public boolean IsLogined() { return isLogined; }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so getInstance already returns this activity while the
        // superclass creation runs.
        ms_Instance = this;

        super.onCreate(savedInstanceState);

        // Get sdk
        TDSDK.Init(this);
        // Order matters: Init must precede get(), and appId must be read before initSDK because
        // ff_registerGame receives the value current at that moment.
        tdSDK = TDSDK.get();

        // 获取SDK所需APPID
        appId = tdSDK.getMetaDataFromAppication(this, "FFSDK_APPID");

        // 初始化SDK
        initSDK();

        // 注册回调
        AddListener();
    }

    /**
     * Registered once from onCreate. FFSDK reports code 0 when the old account was logged out,
     * which clears isLogined so the game must log in again; any other code leaves the flag as it
     * was.
     */
    protected void AddListener() {
        FFSDK.ff_setSwitchAccountCallback(new FFCallback() {
            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                if (code == 0) {
                    //TODO:退出账号成功,游戏请让玩家重新登录游戏
                    isLogined = false;
                    // The log line is written only when the notification call returns false, so a
                    // delivered event leaves no log entry; every event in this class follows the
                    // same pattern.
                    if (!tdSDK.sendNoParamsMessageToGameClient("SwitchAccountSuccessed", "Switch account successed", "退出账号成功，但通知客户端时失败，检查堆栈"))
                        Log.i(LOG_TAG, "BRADEVIK SDK: Switch account successed");
                } else {
                    //TODO:退出账号失败,游戏根据业务自行处理
                    if (!tdSDK.sendNoParamsMessageToGameClient("SwitchAccountFailed", "Switch account failed", "退出账号成功，但通知客户端时失败，检查堆栈"))
                        Log.i(LOG_TAG, "BRADEVIK SDK: Switch account failed");
                }
            }
        });
    }

    /**
     * Registers in landscape with the current appId. The result arrives asynchronously, so
     * isInited stays false until onSuccess runs and login calls made before then are rejected.
     */
    public void initSDK() {
        FFSDK.ff_registerGame(this, appId, "landscape", new FFInitCallback() {

            @Override
            public void onSuccess() {
                // 初始化SDK成功
                isInited = true;

                Log.i(LOG_TAG, "BRADEVIK SDK: Init SDK successed.");
            }

            @Override
            public void onFailed() {
                //初始化SDK失败
                isInited = false;

                Log.i(LOG_TAG, "BRADEVIK SDK: Init SDK failed.");
            }

        });
    }

    public void login(){
        // 尚未初始化
        if (!isInited) {
            // Rejected with a LoginFailed event rather than queued; the game has to call login
            // again after initialisation has finished.
            if (!tdSDK.sendNoParamsMessageToGameClient("LoginFailed", "SDK has not initialize", "尚未登录就试图设置切换账号，但通知客户端时失败，检查堆栈"))
                Log.i(LOG_TAG, "BRADEVIK SDK: Attemppt login, but SDK has not initialize");

            return;
        }

        //登录接口
         FFSDK.ff_loginView(this, new FFLoginCallback() {

            @Override
            public void callback(int code, String msg, Map<String, String> data) {
                // The outer catch covers the whole callback, including a null data on the success
                // path, and resets isLogined so a failure after the flag was set leaves it false.
                try {
                    if (code == 0) {
                        //登录成功

                        // 从返回值中取出数据
                        String token = Config.TOKEN;
                        // A key missing from data gives null, and JSONObject.put with a null value
                        // leaves that key out of the payload; token comes from the static
                        // Config.TOKEN, not from data.
                        String userId = data.get("userid");
                        String isEnableAuthentication = data.get("enableAuthentication");
                        String isAuthenticated = data.get("isAuthenticated");
                        String age = data.get("age");
                        String idcard = data.get("idcard");
                        String realname = data.get("realname");
                        String birthday = data.get("birthday");

                        // Set before the payload is built, so the flag is already true when the
                        // game receives LoginSuccessed.
                        isLogined = true;

                        try {
                            // Builds
                            // {"EventName":"LoginSuccessed","EventParams":{"appId":...,"userId":...,"token":...}}.
                            // It is sent straight to the SDKEventReceiver method of the Unity
                            // object MonoObject, and a second, parameterless LoginSuccessed event
                            // then follows through tdSDK.
                            JSONObject paramsObj = new JSONObject();
                            paramsObj.put("appId",appId);
                            paramsObj.put("userId",userId);
                            paramsObj.put("token",token);

                            JSONObject msgObj = new JSONObject();
                            msgObj.put("EventName", "LoginSuccessed");
                            msgObj.put("EventParams", paramsObj);

                            // 以Unity的方式发送消息给游戏客户端
                            UnityPlayer.UnitySendMessage("MonoObject", "SDKEventReceiver", msgObj.toString());

                            // 通过TDSDK发送消息给游戏客户端
                            if (!tdSDK.sendNoParamsMessageToGameClient("LoginSuccessed", "Login successed", "登录成功，但通知客户端时失败，检查堆栈"))
                                Log.i(LOG_TAG, "BRADEVIK SDK: Login SDK successed");
                        } catch (JSONException e) {
                            // A JSON error still reports LoginSuccessed, with the exception text
                            // as the message, and isLogined stays true because this catch does not
                            // reset it.
                            if (!tdSDK.sendNoParamsMessageToGameClient("LoginSuccessed", "Parsing json data exception: " + e.getMessage(), "登录失败，但通知客户端时失败，检查堆栈"))
                                Log.i(LOG_TAG, "BRADEVIK SDK: Login SDK successed, but parsing json data exception: " + e.getMessage());
                        }
                    } else {
                        //登录失败
                        if (!tdSDK.sendNoParamsMessageToGameClient("LoginFailed", "Login failed", "登录失败，但通知客户端时失败，检查堆栈"))
                            Log.i(LOG_TAG, "BRADEVIK SDK: Login SDK failed, Login SDK failed");
                    }
                } catch (Exception e) {
                    isLogined = false;

                    if (!tdSDK.sendNoParamsMessageToGameClient("LoginFailed", "Login failed: " + e.getMessage(), "登录失败，但通知客户端时失败，检查堆栈"))
                        Log.i(LOG_TAG, "BRADEVIK SDK: Login SDK failed, Login SDK failed: " + e.getMessage());
                }
            }
        });
    }

    /**
     * Checks the same flag and then delegates to logout, so both paths end in ff_switchAccount,
     * with the result arriving through the callback installed in AddListener.
     */
    public void switchAccount()
    {
        // 已经登录过了才能设置切换账号
        if (!isLogined) {
            if (!tdSDK.sendNoParamsMessageToGameClient("SwitchAccountFailed", "SDK has not logined", "尚未登录就试图设置切换账号，但通知客户端时失败，检查堆栈"))
                Log.i(LOG_TAG, "BRADEVIK SDK: Attemppt switchAccount, but SDK has not logined");

            return;
        }

        this.logout();
    }

    /**
     * Does not clear isLogined itself; the flag changes only when the switch-account callback
     * reports code 0.
     */
    public void logout()
    {
        // 未登录不可登出游戏
        if (!isLogined) {
            if (!tdSDK.sendNoParamsMessageToGameClient("LogoutFailed", "SDK has not logined", "尚未登录就试图登出账号，但通知客户端时失败，检查堆栈"))
                Log.i(LOG_TAG, "BRADEVIK SDK: Attemppt logout, but SDK has not logined");

            return;
        }

        //切换账号接口
        FFSDK.ff_switchAccount(this);
    }


    /**
     * jsonParams must be a JSON object with orderId, productName, money and rExInfo, e.g.
     * {"orderId":"A1","productName":"Gems","money":"6","rExInfo":"r"}. getString throws on a
     * missing key, and the catch below turns that into PaymentFailed, so ff_payView is never
     * reached with partial data.
     */
    public void pay(final String jsonParams) {
        // 尚未登录就试图支付
        if (!isLogined) {
            if (!tdSDK.sendNoParamsMessageToGameClient("PaymentFailed", "SDK has not logined", "尚未登录就支付，但通知客户端时失败，检查堆栈"))
                Log.i(LOG_TAG, "BRADEVIK SDK: Attemppt pay, but SDK has not logined");

            return;
        }

        //充值必须是在登录成功之后
        try {
            JSONObject jPayParams = new JSONObject(jsonParams);

            // 订单号
            String orderId = jPayParams.getString("orderId");
            // 商品名称
            String pName = jPayParams.getString("productName");
            // 金额
            String money = jPayParams.getString("money");
            // 角色信息
            String extInfo = jPayParams.getString("rExInfo");

            //充值接口
            FFSDK.ff_payView(this, orderId, pName, money, extInfo, new FFPayCallback() {

                // Only success and failure produce game events; the start of payment sends
                // nothing.
                @Override
                public void onPayStart(Activity activity, String order) {

                }

                @Override
                public void onPaySuccess(Context context, String order, String msg, String amount) {
                    // 充值成功后收到充值成功的回调
                    if (!tdSDK.sendNoParamsMessageToGameClient("PaymentSuccessed", "Payment successed", "支付成功，但通知客户端时失败，检查堆栈"))
                        Log.i(LOG_TAG, "BRADEVIK SDK: Payment successed");
                }

                // msg is appended to the failure message sent to the game and to the log line.
                @Override
                public void onPayFailed(Context context, String order, String msg, String amount) {
                    // 充值失败回调
                    if (!tdSDK.sendNoParamsMessageToGameClient("PaymentFailed", "Payment failed: " + msg, "支付失败，但通知客户端时失败，检查堆栈"))
                        Log.i(LOG_TAG, "BRADEVIK SDK: Payment failed: " + msg);
                }
            });
        } catch (Exception e) {
            if (!tdSDK.sendNoParamsMessageToGameClient("PaymentFailed", "Payment exception: "+ e.getMessage(), "调用支付接口异常，但通知客户端时失败，检查堆栈"))
                Log.i(LOG_TAG, "BRADEVIK SDK: Payment exception: "+ e.getMessage());
        }
    }


    /**
     * Expects serverId, serverName, roleName, roleId, roleLevel, roleJobName, rolePower,
     * roleCharge, rExInfo and deviceId. All ten are read before ff_setGameArea, so one missing key
     * aborts the whole update with SetDataFailed.
     */
    public void setData(final String jsonParams)
    {
        // 尚未登录就试图设置游戏角色数据
        if (!isLogined) {
            if (!tdSDK.sendNoParamsMessageToGameClient("SetDataFailed", "SDK has not logined", "尚未登录就试图设置角色数据，但通知客户端时失败，检查堆栈"))
                Log.i(LOG_TAG, "BRADEVIK SDK: Attemppt setData, but SDK has not logined");

            return;
        }

        try {
            JSONObject jParams = new JSONObject(jsonParams);

            // 游戏服务器区ID
            String areaid = jParams.getString("serverId");
            // 游戏服务器区名称
            String area = jParams.getString("serverName");
            // 角色名
            String role = jParams.getString("roleName");
            // 角色ID
            String roleid = jParams.getString("roleId");
            // 角色等级
            String level = jParams.getString("roleLevel");
            // 角色职业名称
            String job = jParams.getString("roleJobName");
            // 角色战力
            String power = jParams.getString("rolePower");
            // 余额
            String money = jParams.getString("roleCharge");
            // 角色信息
            String ext = jParams.getString("rExInfo");
            // 设备号
            String device = jParams.getString("deviceId");

            FFSDK.ff_setGameArea(this, areaid, area, role, roleid, level, job, power, money, ext, device);

            // SetDataSuccessed only means the values were handed to ff_setGameArea, which returns
            // no result here.
            if (!tdSDK.sendNoParamsMessageToGameClient("SetDataSuccessed", "SetData successed", "设置角色数据成功，但通知客户端时失败，检查堆栈"))
                Log.i(LOG_TAG, "BRADEVIK SDK: SetData successed");
        } catch (Exception e) {
            if (!tdSDK.sendNoParamsMessageToGameClient("SetDataFailed", "Parsing json data exception: "+ e.getMessage(), "解释角色数据时发生了异常，但通知客户端时失败，检查堆栈"))
                Log.i(LOG_TAG, "BRADEVIK SDK: SetData failed, parsing json data exception: "+ e.getMessage());
        }
    }


    /**
     * Consumes the back key and opens the exit view instead; all other keys keep the Unity
     * player's default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 拦截返回键
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                exitGame(null);
                return true;
            default:
                return super.onKeyDown(keyCode, event);
        }
    }


    /**
     * Both back-key paths pass null for jsonParams. When the player confirms, onQuit only sends
     * ConfirmExitingGame, and the activity is not finished here.
     */
    public void exitGame(String jsonParams)
    {
        // FF SDK 退出游戏接口
        FFSDK.ff_outView(this, new FFQuitCallback(){

            @Override
            public void onQuit() {
                //TODO:游戏退出
                if (!tdSDK.sendNoParamsMessageToGameClient("ConfirmExitingGame", "Confirm exiting game", "退出游戏，但通知客户端时失败，检查堆栈"))
                    Log.i(LOG_TAG, "BRADEVIK SDK: Confirm exiting game");
            }
        });
    }

    /**
     * These lifecycle overrides only call the superclass, so the Unity player keeps its default
     * behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    /**
     * Routes to the same exit view as the key handler, so a back press never falls through to the
     * default finish.
     */
    @Override
    public void onBackPressed() {
        exitGame(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
    }


    /**
     * Forwarded unchanged so that permission results still reach the superclass.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
