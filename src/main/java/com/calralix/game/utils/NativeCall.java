/*
 * Bridges the Cocos JavaScript game layer and native Android services. JavaScript hands callNative
 * a JSON string holding a "msg" name and an "args" object, and callNative routes it to a handler
 * on the shared singleton. Handlers read their fields from args and call the SDK proxy, the audio
 * managers, the screen recorder, the notification service or platform APIs. Most handlers answer
 * by building a {"msg", "args"} JSON reply and passing it to callJs or callJsSys, which escape it
 * and evaluate it on the GL thread. The only instance state is the activity stored by
 * initNativeCall, so that call must happen before any message that uses the context. A missing or
 * mistyped field in a handler is logged and leads to no SDK call and no reply.
 */
package com.calralix.game.utils;

import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.calralix.game.audio.MusicManager;
import com.calralix.game.audio.SoundManager;
import com.calralix.game.system.BatteryReceiver;
import com.calralix.game.system.NotificationService;
import com.calralix.game.recorder.ScreenRecorder;
import com.calralix.game.sdk.SDKProxy;
import com.calralix.game.sdkapi.BindCallback;
import com.calralix.game.sdkapi.CodeCallback;
import com.calralix.game.sdkapi.ErrorCallback;
import com.calralix.game.sdkapi.JsonCallback;
import com.calralix.game.sdkapi.LifecycleCallback;
import com.calralix.game.sdkapi.LoginResult;
import com.calralix.game.sdkapi.LoginResultCallback;
import com.calralix.game.sdkapi.ObjectResultCallback;
import com.calralix.game.sdkapi.PayOrder;
import com.calralix.game.sdkapi.PayResultCallback;
import com.calralix.game.sdkapi.PaymentCallback;
import com.calralix.game.sdkapi.ResultCallback;
import com.calralix.game.sdkapi.StateCallback;
import com.calralix.game.sdkapi.StringCallback;
import com.calralix.game.sdkapi.TextCallback;
import com.calralix.game.td.R;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeCall {
    static String TAG = "NativeCall";
    /**
     * The activity every handler uses as its Android context and as the owner of runOnGLThread,
     * keepAlive and removeLaunchImage. It stays null until initNativeCall runs, so a handler that
     * dereferences it directly throws NullPointerException. Handlers catch only JSONException, so
     * that exception reaches callNative, which logs it and returns false.
     */
    private AppActivity _mContext;
    private long _mLastPressBackTime = 0;

    /**
     * Lazily created by getInstance. Static helpers such as getIMEI and showCleanResDialog, and
     * some switch cases in callNative, read this field directly rather than calling getInstance.
     * They therefore rely on getInstance and initNativeCall having run earlier.
     */
    private static NativeCall _instance;

    /**
     * Synchronized so that two threads calling at the same moment cannot each create an instance.
     * Every later call returns the same object, whose context is whatever initNativeCall stored
     * last.
     */
    public static synchronized  NativeCall getInstance() {
        if(_instance == null) {
            _instance = new NativeCall();
        }
        return _instance;
    }

    /**
     * Calling this again replaces the context for all later messages. It also affects callbacks
     * that are still pending, because they read the field when they fire and not when they were
     * registered.
     */
    public void initNativeCall(AppActivity callerActivity) {
        _mContext = callerActivity;
    }

    /**
     * Entry point from JavaScript. Both a string "msg" and an object "args" are required, even for
     * messages that ignore args. Returns true when the name is known and the handler returned
     * normally. Returns false for an unknown name, unparsable text, a missing msg or args, or any
     * exception that escapes a handler. Most handlers catch their own JSONException, so a known
     * message with bad fields still returns true: {"msg":"vibrate","args":{}} logs the missing
     * duration inside _handleVibrate and callNative returns true.
     */
    public static boolean callNative(String params) {
        Logger.debug(TAG, "------->" + params);
        try {
            JSONObject o = new JSONObject(params);
            String msg = o.getString("msg");
            // getJSONObject throws when args is absent or is not an object, so callers must send
            // at least "args":{}. For example, {"msg":"getLocale"} lands in the JSONException
            // catch and returns false without reaching _handleLocale.
            JSONObject args = o.getJSONObject("args");
            switch (msg) {
                case "onShowLoading":
                    NativeCall.getInstance()._handleOnShowLoading();
                    break;
                case "getGameConfig":
                    NativeCall.getInstance()._handleGetGameConfig();
                    break;
                case "login":
                    NativeCall.getInstance()._handleLogin(args);
                    break;
                case "logout":
                    // Logout is passed straight to the SDK proxy with the stored activity; no
                    // reply is built here.
                    SDKProxy.getInstance().logout(NativeCall.getInstance()._mContext);
                    break;
                case "accountLogOff":
                    // The getCurrentUser reply is sent as soon as _handleAccountLogOff returns. It
                    // does not wait for the TextCallback, so JavaScript may see getCurrentUser
                    // before accountLogOffDone.
                    NativeCall.getInstance()._handleAccountLogOff(args);
                    // falls through: the current user is reported as well
                case "getCurrentUser":
                    NativeCall.getInstance()._handleGetCurrentUser();
                    break;
                case "startPay":
                    NativeCall.getInstance()._handlePayment(args);
                    break;
                case "onEnterGame":
                case "onCreateRole":
                case "onLevelUp":
                    // The three role events share one handler, which uses the msg string itself to
                    // pick the matching SDK report call.
                    NativeCall.getInstance()._handleUpdateUserInfo(msg, args);
                    break;
                case "getLocale":
                    NativeCall.getInstance()._handleLocale();
                    break;
                case "td_Account":
                case "td_onMissionBegin":
                case "td_onMissionCompleted":
                case "td_onMissionFailed":
                case "td_setLevel":
                case "td_onItemPurchase":
                case "td_onItemUse":
                    // The analytics events are forwarded to the SDK with the message name as the
                    // event name and the raw args object; nothing is sent back.
                    SDKProxy.getInstance().sendData(msg, args);
                    break;
                case "startRecord":
                    // The same handler serves start and stop, chosen by the boolean. Only starting
                    // produces a reply, through RecordStartCallback.
                    NativeCall.getInstance()._handleRecordScreen(true);
                    break;
                case "stopRecord":
                    NativeCall.getInstance()._handleRecordScreen(false);
                    break;
                case "saveToPhoto":
                    NativeCall.getInstance()._handleSaveRecordToPhoto();
                    break;
                case "shareVideo":
                    NativeCall.getInstance()._handleShareRecentVideo();
                    break;
                case "shareLink":
                    NativeCall.getInstance()._handleShareLink(args);
                    break;
                case "createNotify":
                    NativeCall.getInstance()._handleCreateNotify(args);
                    break;
                case "removeNotify":
                    NativeCall.getInstance()._handleRemoveNotify();
                    break;
                case "exitGame":
                    NativeCall.getInstance().handleExitGame();
                    break;
                case "playSound":
                    NativeCall.getInstance()._handlePlaySound(args);
                    break;
                case "stopSound":
                    NativeCall.getInstance()._handleStopSound(args);
                    break;
                case "playMusic":
                    NativeCall.getInstance()._handlePlayMusic(args);
                    break;
                case "stopMusic":
                    NativeCall.getInstance()._handleStopMusic();
                    break;
                case "setMusicVolume":
                    NativeCall.getInstance()._handleSetMusicVolume(args);
                    break;
                case "releaseAllSound":
                    NativeCall.getInstance()._handleReleaseAllSound();
                    break;
                case "shareImage":
                    NativeCall.getInstance()._handleShareImage(args);
                    break;
                case "sdkStatistic":
                    NativeCall.getInstance()._handleSdkStatistic(args);
                    break;
                case "platformAchieveDone":
                    // This case and the next two read _instance directly instead of calling
                    // getInstance(). They depend on the singleton already existing, otherwise the
                    // NullPointerException makes callNative return false.
                    SDKProxy.getInstance().reportExtraEvent(_instance._mContext, args);
                    break;
                case "showGameCenterAchievement":
                    SDKProxy.getInstance().showGameCenterAchievement(_instance._mContext);
                    break;
                case "shareByParam":
                    SDKProxy.getInstance().shareByParam(_instance._mContext, args, new ResultCallback() {
                        @Override
                        public void onResult(boolean success, JSONObject ret) {
                            // The reply shareByParam carries only the success flag; the ret object
                            // the SDK supplies is not forwarded to JavaScript.
                            super.onResult(success, ret);
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("msg", "shareByParam");
                                JSONObject params = new JSONObject();
                                params.put("success", success);
                                jsonObject.put("args", params);
                                String data = jsonObject.toString();
                                Logger.debug(TAG, "share result: " + data);
                                _instance.callJs(data);
                            } catch (JSONException e) {
                                Logger.exception(TAG, e);
                            }
                        }
                    });
                    break;
                case "shareApp2Wechat":
                    NativeCall.getInstance()._handleShareApp2Wechat(args);
                    break;
                case "shareMiniProgram2Wechat":
                    NativeCall.getInstance()._handleShareMiniProgram2Wechat(args);
                    break;
                case "adsIsReady":
                    NativeCall.getInstance()._handleIsAdsReady(args);
                    break;
                case "showRwdAds":
                    NativeCall.getInstance()._handleShowRewardAds(args);
                    break;
                case "openUrl":
                    NativeCall.getInstance()._handleOpenUrl(args);
                    break;
                case "androidRequestProducts":
                    NativeCall.getInstance()._handleGetProductInfo(args);
                    break;
                case "openAppComment":
                    NativeCall.getInstance()._handleOpenAppComment(args);
                    break;
                case "openMiniProgramWechat":
                    NativeCall.getInstance()._handleOpenMiniProgram(args);
                    break;
                case "initAds":
                    // initAds is answered under the different name preloadAdvertise, with success
                    // taken from the SDK state callback. A JavaScript listener must wait for that
                    // name, not initAds.
                    SDKProxy.getInstance().preloadAdvertise(getInstance()._mContext, args, new StateCallback() {
                        @Override
                        public void onResult(boolean success) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("msg", "preloadAdvertise");
                                JSONObject params = new JSONObject();
                                params.put("success", success);
                                jsonObject.put("args", params);
                                _instance.callJs(jsonObject.toString());
                            } catch (Exception e) {
                                // This catch takes any exception, not just JSONException, so a
                                // failure while building or sending the reply is logged and
                                // swallowed inside the callback.
                                Logger.exception(TAG, e);
                            }
                        }
                    });
                    break;
                case "vibrate":
                    NativeCall.getInstance()._handleVibrate(args);
                    break;
                case "patch":
                    NativeCall.getInstance()._handlePatch(args);
                    break;
                case "getFileKey":
                    NativeCall.getInstance()._handleFileKey(args);
                    break;
                case "pushCid":
                    NativeCall.getInstance()._handlePushCid();
                    break;
                case "pushSilentTime":
                    NativeCall.getInstance()._handlePushSilentTime(args);
                    break;
                case "copyToClipboard":
                    NativeCall.getInstance()._handleCopyToClipboard(args);
                    break;
                case "apkUpdateReady":
                    NativeCall.getInstance()._handleApkUpdateReady(args);
                    break;
                case "apkUpdate":
                    NativeCall.getInstance()._handleUpdateApk(args);
                    break;
                case "isTourist":
                    NativeCall.getInstance()._handleIsTourist();
                    break;
                case "bindAcc":
                    NativeCall.getInstance()._handleBindAcc(args);
                    break;
                case "startMotionListen":
                    // Motion listening is started and stopped through SensorMgr; no reply is built
                    // here for either message.
                    SensorMgr.getInstance().startDeviceMotionListening();
                    break;
                case "stopMotionListen":
                    SensorMgr.getInstance().stopDeviceMotionListening();
                    break;
                case "verifyFatigue":
                    NativeCall.getInstance()._handleVerifyFatigue();
                    break;
                case "getBatteryInfo":
                    NativeCall.getInstance()._handleGetBatteryInfo();
                    break;
                case "delayInitSDK":
                    // delayInitSDK only asks the SDK proxy to request permissions for the stored
                    // activity, and sends no reply.
                    SDKProxy.getInstance().grantPermissions(NativeCall.getInstance()._mContext);
                    break;
                case "getChannelType":
                    NativeCall.getInstance().getChannelType();
                    break;
                case "getParentChannelType":
                    NativeCall.getInstance().getParentChannelType();
                    break;
                case "getDeviceID":
                    NativeCall.getInstance().getDeviceID();
                    break;
                case "uploadNode":
                    NativeCall.getInstance().uploadNode(args);
                    break;
                case "getExtrasConfig":
                    NativeCall.getInstance().getExtrasConfig(args);
                    break;
                case "isFunctionSupported":
                    NativeCall.getInstance().isFunctionSupported(args);
                    break;
                case "callFunction":
                    NativeCall.getInstance().callFunction(args);
                    break;
                case "nativeDebug":
                    NativeCall.getInstance().nativeDebug(args);
                    break;
                case "callPlugin":
                    NativeCall.getInstance().callPlugin(args);
                    break;
                case "callFunctionWithParams":
                    NativeCall.getInstance().callFunctionWithParams(args);
                    break;
                case "initMoment":
                    NativeCall.getInstance()._handleInitMoment();
                    break;
                case "openMoment":
                    NativeCall.getInstance()._handleOpenMoment();
                    break;
                case "fetchMomentNotification":
                    NativeCall.getInstance()._handleFetchMomentNotification();
                    break;
                case "initMomentScene":
                    NativeCall.getInstance()._handleInitMomentScene();
                    break;
                case "closeMoment":
                    NativeCall.getInstance()._handleCloseMoment();
                    break;
                case "publishMoment":
                    NativeCall.getInstance()._handlePublishMoment(args);
                    break;
                case "setPreferredLanguage":
                    NativeCall.getInstance()._handleSetPreferredLanguage(args);
                    break;
                case "rangersStartTrack":
                    SDKProxy.getInstance().onRangersStartTrack();
                    break;
                case "rangersRegister":
                    NativeCall.getInstance()._handleRegisterRangersAppLog(args);
                    break;
                case "rangersPurchase":
                    NativeCall.getInstance()._handlePurchaseRangersAppLog(args);
                    break;
                case "rangersLogin":
                    NativeCall.getInstance()._handleLoginRangersAppLog(args);
                    break;
                case "rangersSetCurrentUserID":
                    NativeCall.getInstance()._handleSetCurrentUserIDRangersAppLog(args);
                    break;
                case "openAccountCenter":
                    NativeCall.getInstance()._handleOpenAccountCenter(args);
                    break;
                case "xhRegister":
                    NativeCall.getInstance()._handleXHRegister(args);
                    break;
                case "xhLogin":
                    NativeCall.getInstance()._handleXHLogin(args);
                    break;
                case "xhPay":
                    NativeCall.getInstance()._handleXHPay(args);
                    break;
                case "xhExit":
                    NativeCall.getInstance()._handleXHExit(args);
                    break;
                case "xhPackageId":
                    NativeCall.getInstance()._handleXHPackageId();
                    break;
                case "xhGameId":
                    NativeCall.getInstance()._handleXHGameId();
                    break;
                case "xhLogout":
                    NativeCall.getInstance()._handleXHLogout(args);
                    break;
                case "xhSubmitRole":
                    NativeCall.getInstance()._handleXHSubmitRole(args);
                    break;
                case "getSDKInfo":
                    NativeCall.getInstance()._handleGetSDKInfo(args);
                    break;
                case "openAdCenter":
                    NativeCall.getInstance()._handleOpenAdCenter(args);
                    break;
                case "isBindEmail":
                    NativeCall.getInstance()._handleIsBindEmail(args);
                    break;
                // An unknown message name returns false, so the JavaScript side can tell that
                // nothing handled it.
                default:
                    return false;
            }
            return true;
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
        return false;
    }

    /**
     * Asks the activity to remove its launch image. No reply is sent, and a null context throws
     * back into callNative.
     */
    private void _handleOnShowLoading() {
        _mContext.removeLaunchImage();
    }

    /**
     * Returns Build.BRAND with every whitespace character removed by the \s pattern, so "Foo Bar"
     * becomes "FooBar". A null or empty value is returned unchanged, and any exception is logged
     * and turned into an empty string.
     */
    public static String getDeviceBrand() {
        try {
            String brand = Build.BRAND;
            if (brand == null || brand.isEmpty()) {
                return brand;
            }
            return brand.replaceAll("\\s", "");
        } catch (Exception e) {
            Logger.exception(TAG, e);
            return "";
        }
    }

    /**
     * Works like getDeviceBrand but on Build.MODEL: all whitespace is stripped, null or empty is
     * returned as is, and an exception gives an empty string.
     */
    public static String getDeviceModel() {
        try {
            String model = Build.MODEL;
            if (model == null || model.isEmpty()) {
                return model;
            }
            return model.replaceAll("\\s", "");
        } catch (Exception e) {
            Logger.exception(TAG, e);
            return "";
        }
    }

    /**
     * Delegates to Util.getPhoneIMEI with the stored activity. Any exception, including the
     * NullPointerException from a null _instance, is logged and becomes an empty string.
     */
    public static String getIMEI() {
        try {
            return Util.getPhoneIMEI(_instance._mContext);
        } catch (Exception e) {
            Logger.exception(TAG, e);
            return "";
        }
    }

    /**
     * Returns the OAID held by the SDK proxy. An exception thrown by the proxy is logged and an
     * empty string is returned instead.
     */
    public static String getOAID() {
        try {
            return SDKProxy.getInstance().getOaid();
        } catch (Exception e) {
            Logger.exception(TAG, e);
            return "";
        }
    }

    /**
     * Clears the patch download cache at once, with no dialog and no JavaScript notification,
     * unlike showCleanResDialog.
     */
    public static void cleanRes() {
        Logger.info(TAG, "cleanRes!");
        PatchDownloader.getInstance().CleanCache();
    }

    /**
     * Posts the dialog to the activity's main looper, so this can be called from any thread. It
     * returns an empty string immediately without waiting for the user's choice. Confirm clears
     * the patch cache and then notifies JavaScript; cancel closes the dialog and sends nothing. It
     * needs _instance and its activity to be set, or the Handler construction throws.
     */
    public static String showCleanResDialog() {
        Handler handler = new Handler(_instance._mContext.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                AlertDialog.Builder builder = new AlertDialog.Builder(_instance._mContext);
                builder.setPositiveButton(R.string.resetres_dialog_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        try {
                            Logger.info(TAG, "clean!");
                            // The cache is cleared before the message is built, so JavaScript only
                            // receives cleanFinish after CleanCache has returned. If either step
                            // throws, the exception is logged and no message is sent. The reply
                            // has a msg but no args key.
                            PatchDownloader.getInstance().CleanCache();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("msg", "cleanFinish");
                            _instance.callJs(jsonObject.toString());
                        } catch (Exception e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.setMessage(R.string.res_init_fail);
                builder.create().show();
            }
        });
        return "";
    }

    /**
     * A synchronous query: the SDK's isTourist answer for the stored activity is wrapped as
     * {"isTourist": bool} and sent under the name isTourist.
     */
    private void _handleIsTourist() {
        try {
            boolean isTourist = SDKProxy.getInstance().isTourist(_mContext);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "isTourist");
            JSONObject params = new JSONObject();
            params.put("isTourist", isTourist);
            jsonObject.put("args", params);
            Logger.debug(TAG, jsonObject.toString());
            callJs(jsonObject.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Reads adsId; when it is missing, neither the SDK check nor any reply happens. The reply
     * adsReady carries the ready flag as success and the SDK's errCode unchanged as errcode.
     */
    private void _handleIsAdsReady(JSONObject jsonObject) {
        try {
            String adId = jsonObject.getString("adsId");
            SDKProxy.getInstance().checkAdReady(adId, new StateCallback() {
                @Override
                public void onStatusChanged(boolean ready, int errCode) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "adsReady");
                        JSONObject params = new JSONObject();
                        params.put("success", ready);
                        params.put("errcode", errCode);
                        jsonObject.put("args", params);
                        callJs(jsonObject.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Requires both userId and roleId; if either is missing, the SDK is not called and the
     * exception is printed with printStackTrace rather than Logger. Success and error both reply
     * accountLogOffDone, with success true or false and the SDK text as reason. A null text drops
     * the reason key, because org.json put removes a key whose value is null.
     */
    private void _handleAccountLogOff(JSONObject jsonObject) {
        try {
            String userId = jsonObject.getString("userId");
            String roleId = jsonObject.getString("roleId");
            SDKProxy.getInstance().accountLogOff(_mContext, userId, roleId, new TextCallback() {
                @Override
                public void onSuccess(String text) {
                    super.onSuccess(text);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "accountLogOffDone");
                        JSONObject params = new JSONObject();
                        params.put("success", true);
                        params.put("reason", text);
                        jsonObject.put("args", params);
                        String data = jsonObject.toString();
                        Logger.debug(TAG, "AccountLogOff result: " + data);
                        callJs(data);
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }

                @Override
                public void onError(String text) {
                    super.onError(text);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "accountLogOffDone");
                        JSONObject params = new JSONObject();
                        params.put("success", false);
                        params.put("reason", text);
                        jsonObject.put("args", params);
                        String data = jsonObject.toString();
                        Logger.debug(TAG, "AccountLogOff result: " + data);
                        callJs(data);
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs miniProgramAppId and path. The SDK call takes path before the app id, so keep that
     * order when changing the signature. The reply reuses the name shareMiniProgram2Wechat and
     * passes the SDK's JSON through as args, so a null json leaves args out.
     */
    private void _handleOpenMiniProgram(JSONObject jsonObject) {
        try {
            String miniProgramAppId = jsonObject.getString("miniProgramAppId");
            String path = jsonObject.getString("path");
            SDKProxy.getInstance().openMiniProgram(_mContext, path, miniProgramAppId, new ResultCallback() {
                @Override
                public void onResult(boolean success, JSONObject json) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "shareMiniProgram2Wechat");
                        jsonObject.put("args", json);
                        callJs(jsonObject.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * getString throws when isCallback is absent, so that case does nothing at all. A non-empty
     * isCallback opens the SDK comment flow, which replies openAppComment with only success. An
     * empty isCallback calls onExitAccount instead and sends no reply.
     */
    private void _handleOpenAppComment(JSONObject jsonObject) {
        try {
            String isCallback = jsonObject.getString("isCallback");
            if (isCallback != null && !isCallback.isEmpty()) {
                SDKProxy.getInstance().openAppComment(_mContext, new LoginResultCallback() {
                    @Override
                    public void onResult(boolean success, JSONObject data) {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("msg", "openAppComment");
                            JSONObject params = new JSONObject();
                            params.put("success", success);
                            jsonObject.put("args", params);
                            callJs(jsonObject.toString());
                        } catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            } else {
                SDKProxy.getInstance().onExitAccount(_mContext);
            }
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * BatteryReceiver's info being null gives a reply with success false and no level or charging.
     * Otherwise level is read as a double and charging as a boolean. If either key is missing, the
     * exception skips the reply entirely. args is attached to the outer object before being
     * filled, which works because org.json stores the same object reference.
     */
    private void _handleGetBatteryInfo() {
        try {
            JSONObject batteryInfo = BatteryReceiver.getBatteryInfo();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "getBatteryInfo");
            JSONObject args = new JSONObject();
            jsonObject.put("args", args);
            if (batteryInfo != null) {
                args.put("success", true);
                args.put("level", batteryInfo.getDouble("level"));
                args.put("charging", batteryInfo.getBoolean("charging"));
            } else {
                args.put("success", false);
            }
            Log.d(TAG, jsonObject.toString());
            callJs(jsonObject.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Both callbacks reply under verifyFatigue. onStart sends success false with no verify object,
     * and onResult sends success true together with the SDK's verify JSON. Each first posts to the
     * UI thread with runOnUiThread, and callJs then posts again to the GL thread, so the SDK may
     * invoke them from any thread.
     */
    private void _handleVerifyFatigue() {
        JsonCallback callback = new JsonCallback() {
            @Override
            public void onResult(JSONObject verify) {
                AppActivity.getInstance().runOnUiThread(new Runnable( ) {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("msg", "verifyFatigue");
                            JSONObject params = new JSONObject();
                            params.put("success", true);
                            params.put("verify", verify);
                            jsonObject.put("args", params);
                            callJs(jsonObject.toString());
                        } catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }

            @Override
            public void onStart() {
                AppActivity.getInstance().runOnUiThread(new Runnable( ) {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("msg", "verifyFatigue");
                            JSONObject params = new JSONObject();
                            params.put("success", false);
                            jsonObject.put("args", params);
                            callJs(jsonObject.toString());
                        } catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }
        };
        SDKProxy.getInstance().verifyFatigue(_mContext, callback);
    }

    /**
     * Sends the SDK's user data object unchanged as args. If the SDK returns null, org.json drops
     * the args key and JavaScript receives only msg. Any exception, including one thrown by
     * getUserData, is logged and no reply is sent.
     */
    private void _handleGetCurrentUser() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "getCurrentUser");
            JSONObject userData = SDKProxy.getInstance().getUserData(_mContext);
            jsonObject.put("args", userData);
            callJs(jsonObject.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * The reply bindAccDone always has success. It includes reason when the SDK's text is
     * non-null, and includes acc, built by LoginResult.toJson, only when data is non-null.
     */
    private void _handleBindAcc(JSONObject jsonObject) {
        SDKProxy.getInstance().bindAccount(_mContext, new BindCallback() {
            @Override
            public void onResult(boolean success, String reason, LoginResult data) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "bindAccDone");
                    JSONObject params = new JSONObject();
                    params.put("success", success);
                    params.put("reason", reason);
                    if (data != null) {
                        params.put("acc", data.toJson());
                    }
                    jsonObject.put("args", params);
                    callJs(jsonObject.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });
    }


    /**
     * Forwards channel, isSuccess and userId to the SDK's register report. All three are required,
     * and nothing is sent back.
     */
    private void _handleXHRegister(JSONObject jsonObject) {
        try {
            String channel = jsonObject.getString("channel");
            boolean success = jsonObject.getBoolean("isSuccess");
            String uid = jsonObject.getString("userId");
            SDKProxy.getInstance().xhRegister(_mContext, channel, success, uid);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Hands userId to the SDK through setUserInfo; no reply.
     */
    private void _handleXHLogin(JSONObject jsonObject) {
        try {
            String uid = jsonObject.getString("userId");
            SDKProxy.getInstance().setUserInfo(_mContext, uid);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * All twelve fields are required, with amount and roleLevel read through getInt, which also
     * accepts numeric strings. Any missing field throws before submitOrder runs, so a partial
     * order is never submitted. No reply is sent.
     */
    private void _handleXHPay(JSONObject jsonObject) {
        try {
            String channel = jsonObject.getString("channel");
            String userId = jsonObject.getString("userId");
            String tradeNo = jsonObject.getString("tradeNo");
            int amount = jsonObject.getInt("amount");
            String type = jsonObject.getString("type");
            String contentId = jsonObject.getString("contentId");
            String name = jsonObject.getString("name");
            String serverId = jsonObject.getString("serverId");
            String serverName = jsonObject.getString("serverName");
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            int roleLevel = jsonObject.getInt("roleLevel");
            SDKProxy.getInstance().submitOrder(_mContext, channel, userId, tradeNo, amount, type, contentId, name, serverId, serverName, roleId, roleName, roleLevel);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * The args are not read; the SDK exit call runs with the stored activity and sends nothing
     * back.
     */
    private void _handleXHExit(JSONObject jsonObject) {
        SDKProxy.getInstance().xhExit(_mContext);
    }

    /**
     * Replies xhPackageId with the SDK's package id. A null id drops the packageId key. Any
     * exception from the SDK is logged without a reply.
     */
    private void _handleXHPackageId() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "xhPackageId");
            JSONObject params = new JSONObject();

            String packageId = SDKProxy.getInstance().getPackageId(_mContext);
            params.put("packageId", packageId);
            jsonObject.put("args", params);
            String newParam = jsonObject.toString();
            Logger.debug(TAG, "xhPackageId: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Replies xhGameId with the SDK's game id, which is the same value _handleGetGameConfig sends
     * as gameId. A null id drops the key.
     */
    private void _handleXHGameId() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "xhGameId");
            JSONObject params = new JSONObject();
            String gameId = SDKProxy.getInstance().getGameId(_mContext);
            params.put("gameId", gameId);
            jsonObject.put("args", params);
            String newParam = jsonObject.toString();
            Logger.debug(TAG, "xhGameId: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Passes userId to setUserInfo, the same SDK call _handleXHLogin makes; no reply.
     */
    private void _handleXHLogout(JSONObject jsonObject) {
        try {
            String userId = jsonObject.getString("userId");
            SDKProxy.getInstance().setUserInfo(_mContext, userId);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * All seven fields are required, with roleLevel, vipLevel and dataType read as ints. dataType
     * is passed to reportRole as its type argument. Nothing is sent back.
     */
    private void _handleXHSubmitRole(JSONObject jsonObject) {
        try {
            String roleId = jsonObject.getString("roleId");
            String roleName = jsonObject.getString("roleName");
            int roleLevel = jsonObject.getInt("roleLevel");
            String serverId = jsonObject.getString("serverId");
            String serverName = jsonObject.getString("serverName");
            int vipLevel = jsonObject.getInt("vipLevel");
            int type = jsonObject.getInt("dataType");
            SDKProxy.getInstance().reportRole(_mContext, roleId, roleName, roleLevel, serverId, serverName, vipLevel, type);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Copies the productIds array into a String array for the SDK. An empty array yields an empty
     * request. A non-string entry is converted by getString rather than rejected.
     */
    private void _handleGetProductInfo(JSONObject jsonObject) {
        try {
            JSONArray productIds = jsonObject.getJSONArray("productIds");
            String[] ids = new String[productIds.length()];
            for (int i = 0; i < productIds.length(); i++) {
                ids[i] = productIds.getString(i);
            }
            SDKProxy.getInstance().requestProducts(_mContext, ids, new ObjectResultCallback() {
                @Override
                public void onSuccess(JSONObject data) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "androidGetProducts");
                        JSONObject params = new JSONObject();
                        params.put("success", true);
                        JSONArray info = new JSONArray();
                        // Results are rebuilt in request order, and ids the SDK returned no array
                        // for are skipped. For example, ids [a, b, c] with data holding arrays for
                        // a and c gives info [data.a, data.c]. Positions in info therefore do not
                        // line up with the request when an id is missing.
                        for (int i = 0; i < ids.length; i++) {
                            JSONArray val = data.optJSONArray(ids[i]);
                            if (val != null) {
                                info.put(val);
                            }
                        }
                        params.put("info", info);
                        jsonObject.put("args", params);
                        callJs(jsonObject.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }

                // On failure the same reply name is used with success false and no info key.
                @Override
                public void onFailure() {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "androidGetProducts");
                        JSONObject params = new JSONObject();
                        params.put("success", false);
                        jsonObject.put("args", params);
                        callJs(jsonObject.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Collects manifest meta-data (channel, subChannel, resPrefix, tdChannelID sent as tdChannel,
     * and EXTRA_GAME_ID defaulting to an empty string), plus the SDK game id, package name,
     * version code and version name. It also adds the native function list for the channel. A
     * missing meta-data bundle throws NullPointerException, which the second catch logs, and then
     * no reply is sent.
     */
    private void _handleGetGameConfig() {
        try {
            JSONObject gameInfo = new JSONObject();
            gameInfo.put("msg", "getGameConfig");
            JSONObject params = new JSONObject();

            PackageManager packageManager = _mContext.getPackageManager();
            ApplicationInfo appInfo = packageManager.getApplicationInfo(_mContext.getPackageName(), PackageManager.GET_META_DATA);
            String cnl = appInfo.metaData.getString("channel");
            params.put("channel", cnl);
            params.put("subChannel", appInfo.metaData.getString("subChannel"));
            params.put("resPrefix", appInfo.metaData.getString("resPrefix"));
            params.put("tdChannel", appInfo.metaData.getString("tdChannelID"));
            params.put("gameId", SDKProxy.getInstance().getGameId(_mContext));
            String extraId = appInfo.metaData.containsKey("EXTRA_GAME_ID") ? appInfo.metaData.getString("EXTRA_GAME_ID") : "";
            params.put("extraGameId", extraId);
            params.put("packageName", _mContext.getPackageName());
            params.put("versionCode", Util.getVersionCode(_mContext));
            params.put("versionName", Util.getVersionName(_mContext));
            // The margin keys are added only on notched devices; on other devices they are absent
            // rather than zero, so JavaScript must treat a missing key as no margin.
            if (Notch.hasNotchInMainAndroidPhone(_mContext)) {
                params.put("topMargin", 48);
                params.put("bottomMargin", 0);
            }

            // The channel read from meta-data above also chooses which native function names
            // GlobalConfig reports as supported.
            JSONArray supportFuncNames = GlobalConfig.getInstance().getNativeFuncs(_mContext, cnl);
            params.put("supportFunc", supportFuncNames);
            gameInfo.put("args", params);
            String newParam = gameInfo.toString();
            Logger.debug(TAG, "getGameConfig: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Needs key; isJson is optional and defaults to an empty string. The value comes from the SDK
     * config for that key, and the reply is named getSDKInfo.
     */
    private void _handleGetSDKInfo(JSONObject jsonObject) {
        try {
            String key = jsonObject.getString("key");
            String isJson = jsonObject.has("isJson") ? jsonObject.getString("isJson") : "";
            String value = SDKProxy.getInstance().getConfig(_mContext, key);

            JSONObject sdkInfo = new JSONObject();
            sdkInfo.put("msg", "getSDKInfo");
            // With isJson "1", the SDK value must be the text of a JSON object and it becomes args
            // itself, so {"a":1} yields args {"a":1}. Any other isJson wraps the value as
            // {"value": ...}. A value that is not an object text, or that is null, throws, and no
            // reply is sent.
            JSONObject params = "1".equals(isJson) ? new JSONObject(value) : new JSONObject();
            if (!("1".equals(isJson))) {
                params.put("value", value);
            }
            sdkInfo.put("args", params);
            String newParam = sdkInfo.toString();
            Logger.debug(TAG, "GetSDKInfo: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        } catch (Exception e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * The whole args object goes to the SDK. On data, tdChannelId is read from the manifest
     * meta-data and set on the result before serializing, then loginDone is sent with success true
     * and info. If that lookup or serialization throws, nothing is sent. On error, loginDone
     * carries success false and the SDK text as reason.
     */
    private void _handleLogin(JSONObject jsonObject) {
        SDKProxy.getInstance().login(_mContext, jsonObject, new ErrorCallback() {
            @Override
            public void onData(LoginResult loginResult) {
                super.onData(loginResult);
                try {
                    loginResult.tdChannelId = _mContext.getPackageManager().getApplicationInfo(_mContext.getPackageName(),
                            PackageManager.GET_META_DATA).metaData.getString("tdChannelID");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "loginDone");
                    JSONObject params = new JSONObject();
                    params.put("success", true);
                    params.put("info", loginResult.toJson());
                    jsonObject.put("args", params);
                    callJs(jsonObject.toString());
                } catch (Exception e) {
                    Logger.exception(TAG, e);
                }
            }

            @Override
            public void onError(String text) {
                super.onError(text);
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "loginDone");
                    JSONObject params = new JSONObject();
                    params.put("success", false);
                    params.put("reason", text);
                    jsonObject.put("args", params);
                    String data = jsonObject.toString();
                    Logger.debug(TAG, "login result: " + data);
                    callJs(data);
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }

        });
    }

    /**
     * Opens url with ACTION_VIEW in a new task. Only JSONException is caught here. If no app can
     * handle the URI, the ActivityNotFoundException from startActivity reaches callNative, which
     * logs it and returns false.
     */
    private void _handleOpenUrl(JSONObject jsonObject) {
        try {
            String url = jsonObject.getString("url");

            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse(url);
            intent.setData(content_url);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            _mContext.startActivity(intent);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Reads productId, price and count; count is passed as the diamond amount. The full args
     * object is also handed to the SDK. A missing field throws before keepAlive is touched, so the
     * activity flag is never left set by a bad request.
     */
    private void _handlePayment(JSONObject jsonObject) {
        try {
            String productId = jsonObject.getString("productId");
            int productPrice = jsonObject.getInt("price");
            int productDiamond = jsonObject.getInt("count");
            // keepAlive(true) is set before the purchase starts. Both onOrder and onError reset it
            // in a finally block, so the flag is cleared even when building the reply throws.
            _mContext.keepAlive(true);
            SDKProxy.getInstance().requestPurchase(_mContext, productPrice, productDiamond, productId, jsonObject, new PaymentCallback() {
                @Override
                public void onOrder(PayOrder order) {
                    super.onOrder(order);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "finishPay");
                        JSONObject result = new JSONObject();
                        result.put("success", true);
                        // A successful order replies finishPay with success true and order.toJson
                        // as payResult. The error path below uses the same name with success false
                        // and reason.
                        result.put("payResult", order.toJson());
                        jsonObject.put("args", result);
                        String data = jsonObject.toString();
                        Logger.debug(TAG, "pay result: " + data);
                        callJs(data);
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    } finally {
                        _mContext.keepAlive(false);
                    }
                }

                @Override
                public void onError(String error) {
                    super.onError(error);
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "finishPay");
                        JSONObject payResult = new JSONObject();
                        payResult.put("success", false);
                        payResult.put("reason", error);
                        jsonObject.put("args", payResult);
                        String data = jsonObject.toString();
                        Logger.debug(TAG, "pay result: " + data);
                        callJs(data);
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    } finally {
                        _mContext.keepAlive(false);
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Requires sound, volume and cache. getDouble also accepts a numeric string such as "0.8", and
     * the value is narrowed to float for SoundManager. No reply is sent.
     */
    private void _handlePlaySound(JSONObject jsonObject) {
        try {
            String soundPath = jsonObject.getString("sound");
            Double volume = jsonObject.getDouble("volume");
            boolean cache = jsonObject.getBoolean("cache");
            SoundManager.getInstance().loadSound(_mContext, soundPath, volume.floatValue(), cache);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Stops a sound identified by the same path string that was used to load it; no reply.
     */
    private void _handleStopSound(JSONObject jsonObject) {
        try {
            String soundPath = jsonObject.getString("sound");
            SoundManager.getInstance().stopSound(soundPath);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Reads sound and volume and starts music through MusicManager, with the final argument fixed
     * to true. There is no cache flag here, unlike playSound.
     */
    private void _handlePlayMusic(JSONObject jsonObject) {
        try {
            String soundPath = jsonObject.getString("sound");
            Double volume = jsonObject.getDouble("volume");
            MusicManager.getInstance().playMusic(_mContext, soundPath, volume.floatValue(), true);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Stops music in MusicManager only; sounds in SoundManager keep playing.
     */
    private void _handleStopMusic() {
        MusicManager.getInstance().stopMusic();
    }

    /**
     * Volume is read as a double, getDouble also accepting a numeric string, and narrowed to float
     * for MusicManager. A missing volume leaves the current volume unchanged.
     */
    private void _handleSetMusicVolume(JSONObject jsonObject) {
        try {
            Double volume = jsonObject.getDouble("volume");
            MusicManager.getInstance().setVolume(volume.floatValue());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Clears only the SoundManager cache; music held by MusicManager is not touched.
     */
    private void _handleReleaseAllSound() {
        SoundManager.getInstance().clearCache();
    }

    /**
     * Needs message, assetPath and an int shareType. The reply shareImageComplete carries only
     * success, and the JSON the SDK supplies is dropped.
     */
    private void _handleShareImage(JSONObject jsonObject) {
        try {
            String message = jsonObject.getString("message");
            String path = jsonObject.getString("assetPath");
            int type = jsonObject.getInt("shareType");
            SDKProxy.getInstance().shareImage(_mContext, type, message, path, new ResultCallback() {
                @Override
                public void onResult(boolean success, JSONObject jsonObject) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("msg", "shareImageComplete");
                        JSONObject params = new JSONObject();
                        params.put("success", success);
                        ret.put("args", params);
                        callJs(ret.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * keepAlive is set before the advert request and cleared in finally once onComplete fires,
     * mirroring the payment flow. A missing adsId throws before keepAlive(true), so the flag is
     * not left set.
     */
    private void _handleShowRewardAds(JSONObject jsonObject) {
        try {
            String adId = jsonObject.getString("adsId");
            _mContext.keepAlive(true);
            SDKProxy.getInstance().requestAdvertise(adId, new StateCallback() {
                @Override
                public void onComplete(boolean success) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("msg", "finishRwdAds");
                        JSONObject params = new JSONObject();
                        params.put("success", success);
                        ret.put("args", params);
                        callJs(ret.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    } finally {
                        _mContext.keepAlive(false);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Needs title and link. The reply shareLinkComplete carries only success.
     */
    private void _handleShareLink(JSONObject jsonObject) {
        try {
            String title = jsonObject.getString("title");
            String link = jsonObject.getString("link");
            SDKProxy.getInstance().shareLink(_mContext, title, link, new ResultCallback() {
                @Override
                public void onResult(boolean success, JSONObject jsonObject) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("msg", "shareLinkComplete");
                        JSONObject params = new JSONObject();
                        params.put("success", success);
                        ret.put("args", params);
                        callJs(ret.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Needs title, description, url and an int scene. The reply shareApp2Wechat passes the SDK's
     * JSON through as args, so a null object leaves args out.
     */
    private void _handleShareApp2Wechat(JSONObject jsonObject) {
        try {
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("description");
            String url = jsonObject.getString("url");
            int scene = jsonObject.getInt("scene");

            SDKProxy.getInstance().shareApp(_mContext, scene, title, description, url, new ResultCallback() {
                @Override
                public void onResult(boolean success, JSONObject jsonObject) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("msg", "shareApp2Wechat");
                        ret.put("args", jsonObject);
                        callJs(ret.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * All seven fields are required, with scene read as an int. The SDK call orders them as scene,
     * title, description, imgAssetPath, miniProgramAppId, url, query. The reply passes the SDK
     * JSON through as args unchanged.
     */
    private void _handleShareMiniProgram2Wechat(JSONObject jsonObject) {
        try {
            String miniProgramAppId = jsonObject.getString("miniProgramAppId");
            String query = jsonObject.getString("query");
            String title = jsonObject.getString("title");
            String description = jsonObject.getString("description");
            String url = jsonObject.getString("url");
            String imgAssetPath = jsonObject.getString("imgAssetPath");
            int scene = jsonObject.getInt("scene");
            SDKProxy.getInstance().shareMiniProgram(_mContext, scene, title, description, imgAssetPath, miniProgramAppId, url, query, new ResultCallback() {
                @Override
                public void onResult(boolean success, JSONObject jsonObject) {
                    try {
                        JSONObject ret = new JSONObject();
                        ret.put("msg", "shareMiniProgram2Wechat");
                        ret.put("args", jsonObject);
                        callJs(ret.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Builds the dialog on the calling thread, so it must run on the UI thread. Confirm sends
     * exitGame with success true on the system channel; cancel sends nothing, so JavaScript gets
     * no answer when the user stays.
     */
    public void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(_mContext);
        builder.setPositiveButton(R.string.exit_dialog_confirm, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "exitGame");
                    JSONObject params = new JSONObject();
                    params.put("success", true);
                    jsonObject.put("args", params);
                    callJsSys(jsonObject.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.setMessage(R.string.exit_dialog_hint);
        builder.create().show();
    }

    /**
     * Starts NotificationService with the content text and the int id as intent extras. A missing
     * field means the service is not started.
     */
    private void _handleCreateNotify(JSONObject jsonObject) {
        try {
            Intent intent = new Intent(_mContext, NotificationService.class);
            intent.putExtra(Consts.NOTIFICATION_CONTENT, jsonObject.getString("content"));
            intent.putExtra(Consts.NOTIFICATION_ID_KEY, jsonObject.getInt("id"));
            _mContext.startService(intent);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * cancelAll removes every notification this app has posted, not only those created through
     * createNotify.
     */
    private void _handleRemoveNotify() {
        NotificationManager nm = (NotificationManager) _mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.cancelAll();
    }

    /**
     * Lets the SDK drive the exit. onDestroy shows the native confirm dialog. onStart replies
     * exitGame with success false, and onStop replies with success true. All replies use
     * callJsSys, the system channel, rather than callJs.
     */
    public void handleExitGame() {
        SDKProxy.getInstance().exitGame(_mContext, new LifecycleCallback() {
            @Override
            public void onDestroy() {
                super.onDestroy();
                showExitDialog();
            }

            @Override
            public void onStart() {
                super.onStart();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "exitGame");
                    JSONObject params = new JSONObject();
                    params.put("success", false);
                    jsonObject.put("args", params);
                    callJsSys(jsonObject.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }

            @Override
            public void onStop() {
                super.onStop();
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "exitGame");
                    JSONObject params = new JSONObject();
                    params.put("success", true);
                    jsonObject.put("args", params);
                    callJsSys(jsonObject.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });
    }

    /**
     * Passes url and dir to PatchDownloader; progress and results are not reported from here.
     */
    private void _handlePatch(JSONObject jsonObject) {
        try {
            String patchUrl = jsonObject.getString("url");
            String patchPath = jsonObject.getString("dir");
            PatchDownloader.getInstance().downloadPatch(patchUrl, patchPath);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * duration is read as a long with getLong and passed to Util.vibrate; no reply.
     */
    private void _handleVibrate(JSONObject jsonObject) {
        try {
            long duration = jsonObject.getLong("duration");
            Util.vibrate(_mContext, duration);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * The args are not read. The key comes from ScreenRecorder's getAssetMd5 and is replied as
     * getFileKey; a null key drops the key field.
     */
    private void _handleFileKey(JSONObject jsonObject) {
        try {
            String key = ScreenRecorder.getInstance().getAssetMd5();
            JSONObject ret = new JSONObject();
            ret.put("msg", "getFileKey");

            JSONObject params = new JSONObject();
            params.put("key", key);
            ret.put("args", params);
            callJs(ret.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * The SDK returns the push client id asynchronously. The reply hops to the UI thread and then,
     * through callJs, to the GL thread before pushCid reaches JavaScript.
     */
    private void _handlePushCid() {
        SDKProxy.getInstance().getPushCid(new StringCallback() {
            @Override
            public void onMessage(final String cid) {
                AppActivity.getInstance().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("msg", "pushCid");
                            JSONObject params = new JSONObject();
                            params.put("cid", cid);
                            jsonObject.put("args", params);
                            callJs(jsonObject.toString());
                        } catch (JSONException e) {
                            Logger.exception(TAG, e);
                        }
                    }
                });
            }
        });
    }

    /**
     * begin and duration are both required ints and are passed to the SDK unchanged; no reply.
     */
    private void _handlePushSilentTime(JSONObject jsonObject) {
        try {
            int startTime = jsonObject.getInt("begin");
            int duration = jsonObject.getInt("duration");
            SDKProxy.getInstance().setPushSilentTime(_mContext, startTime, duration);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Replies copyToClipboard with the boolean Util.copyToClipboard returns. A missing text sends
     * no reply.
     */
    private void _handleCopyToClipboard(JSONObject jsonObject) {
        try {
            String text = jsonObject.getString("text");
            boolean success = Util.copyToClipboard(_mContext, text);

            JSONObject json = new JSONObject();
            json.put("msg", "copyToClipboard");
            JSONObject params = new JSONObject();
            params.put("success", success);
            json.put("args", params);
            callJs(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Answers whether an APK for this url is already ready to install, under apkUpdateReady with
     * isReady. The same url string must later be passed to apkUpdate.
     */
    private void _handleApkUpdateReady(JSONObject jsonObject) {
        try {
            String url = jsonObject.getString("url");
            boolean isReady = ApkInstaller.getInstance().isReadyToInstall(url);

            JSONObject json = new JSONObject();
            json.put("msg", "apkUpdateReady");
            JSONObject params = new JSONObject();
            params.put("isReady", isReady);
            json.put("args", params);
            callJs(json.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Starts installing the APK for url through ApkInstaller; no reply.
     */
    private void _handleUpdateApk(JSONObject jsonObject) {
        try {
            String url = jsonObject.getString("url");
            ApkInstaller.getInstance().installRemoteApk(url);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * type takes precedence: if both type and name are present, only sendEvent runs. If neither is
     * present, nothing happens. Both branches require param as an object.
     */
    private void _handleSdkStatistic(JSONObject jsonObject) {
        try {
            if (jsonObject.has("type")) {
                int type = jsonObject.getInt("type");
                JSONObject param = jsonObject.getJSONObject("param");
                SDKProxy.getInstance().sendEvent(_mContext, type, param);
            } else if (jsonObject.has("name")) {
                String name = jsonObject.getString("name");
                JSONObject param = jsonObject.getJSONObject("param");
                SDKProxy.getInstance().trackEvent(_mContext, name, param);
            }
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * A null recorder makes both start and stop do nothing. Starting registers
     * RecordStartCallback, which replies startRecordComplete, while stopping sends no reply.
     */
    private void _handleRecordScreen(boolean start) {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if (recorder != null) {
            if (start) {
                recorder.startRecord(new RecordStartCallback(this, recorder));
            } else {
                recorder.stop();
            }
        }
    }

    /**
     * Saves the recording through the recorder with no reply; a null recorder skips it silently.
     */
    private void _handleSaveRecordToPhoto() {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if (recorder != null) {
            recorder.saveToPhotos();
        }
    }

    /**
     * Without a recorded video URI, a toast is shown instead of sharing. A failed share shows a
     * toast, and a successful share sends nothing to JavaScript.
     */
    private void _handleShareRecentVideo() {
        ScreenRecorder recorder = ScreenRecorder.getInstance();
        if (recorder != null) {
            Uri uri = recorder.getVideoUri();
            if (uri == null) {
                Util.ToastShort(_mContext, R.string.record_not_support);
            } else {
                Logger.debug(TAG, uri.toString());
                SDKProxy.getInstance().shareVideo(_mContext, uri, new ResultCallback() {
                    @Override
                    public void onResult(boolean success, JSONObject jsonObject) {
                        if (!success) {
                            Util.ToastShort(_mContext, R.string.share_fail);
                        }
                    }
                });
            }
        }
    }

    /**
     * Reads country and language from the current configuration locale and replies getLocale.
     * Either value may be an empty string when the locale does not define it.
     */
    private void _handleLocale() {
        try {
            String country = _mContext.getResources().getConfiguration().locale.getCountry();
            String language = _mContext.getResources().getConfiguration().locale.getLanguage();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "getLocale");
            JSONObject params = new JSONObject();
            params.put("country", country);
            params.put("language", language);
            jsonObject.put("args", params);
            String data = jsonObject.toString();
            Logger.debug(TAG, "locale: " + data);
            callJs(data);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * All five fields are required, with level and serverId as ints. msg selects enter-game,
     * create-role or level-up reporting, and any other msg reads the fields but reports nothing.
     */
    private void _handleUpdateUserInfo(String msg, JSONObject jsonObject) {
        try {
            String userId = jsonObject.getString("userId");
            String userName = jsonObject.getString("userName");
            int level = jsonObject.getInt("level");
            int serverId = jsonObject.getInt("serverId");
            String serverName = jsonObject.getString("serverName");
            if (msg.equals("onEnterGame")) {
                SDKProxy.getInstance().reportEnterGame(_mContext, userId, userName, level, serverId, serverName);
            } else if (msg.equals("onCreateRole")) {
                SDKProxy.getInstance().reportCreateRole(_mContext, userId, userName, level, serverId, serverName);
            } else if (msg.equals("onLevelUp")) {
                SDKProxy.getInstance().reportLevelUp(_mContext, userId, userName, level, serverId, serverName);
            }
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handleCloseMoment() {
        SDKProxy.getInstance().closeMoment(_mContext);
    }

    private void _handleFetchMomentNotification() {
        SDKProxy.getInstance().fetchMomentNotification(_mContext);
    }

    /**
     * The SDK reports moment status through onCode. Each call replies momentUpdate with the code
     * and reason, and a null reason drops its key.
     */
    private void _handleInitMoment() {
        SDKProxy.getInstance().initMoment(_mContext, new CodeCallback() {
            @Override
            public void onCode(int code, String reason) {
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("msg", "momentUpdate");
                    JSONObject params = new JSONObject();
                    params.put("code", code);
                    params.put("reason", reason);
                    jsonObject.put("args", params);
                    callJs(jsonObject.toString());
                } catch (JSONException e) {
                    Logger.exception(TAG, e);
                }
            }
        });
    }

    private void _handleInitMomentScene() {
        SDKProxy.getInstance().initMomentScene(_mContext);
    }

    private void _handleOpenMoment() {
        SDKProxy.getInstance().openMoment(_mContext);
    }

    /**
     * content and imagePaths are both read as strings and passed to the SDK without parsing; no
     * reply.
     */
    private void _handlePublishMoment(JSONObject jsonObject) {
        try {
            String content = jsonObject.getString("content");
            String imagePaths = jsonObject.getString("imagePaths");
            SDKProxy.getInstance().publishMoment(_mContext, content, imagePaths);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * isBoxHide is true only for the exact string "1"; any other value is false, and a missing key
     * means no call. The reply isBindEmail carries only success.
     */
    private void _handleIsBindEmail(JSONObject jsonObject) {
        try {
            String isBoxHide = jsonObject.getString("isBoxHide");
            SDKProxy.getInstance().isBindEmail(_mContext, isBoxHide.equals("1"), new PayResultCallback() {
                @Override
                public void onResult(boolean success, JSONObject data) {
                    try {
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("msg", "isBindEmail");
                        JSONObject params = new JSONObject();
                        params.put("success", success);
                        jsonObject.put("args", params);
                        callJs(jsonObject.toString());
                    } catch (JSONException e) {
                        Logger.exception(TAG, e);
                    }
                }
            });
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * userId is read only to require it: a missing userId throws before openAccountCenter, so the
     * center does not open.
     */
    private void _handleOpenAccountCenter(JSONObject jsonObject) {
        try {
            jsonObject.getString("userId");
            SDKProxy.getInstance().openAccountCenter(_mContext);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    private void _handleOpenAdCenter(JSONObject jsonObject) {
        SDKProxy.getInstance().openAdCenter(_mContext);
    }

    /**
     * language is required as an int and passed to the SDK; no reply.
     */
    private void _handleSetPreferredLanguage(JSONObject jsonObject) {
        try {
            int language = jsonObject.getInt("language");
            SDKProxy.getInstance().setPreferredLanguage(_mContext, language);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Requires type and isSuccess and forwards them to the SDK's register tracking; no reply.
     */
    private void _handleRegisterRangersAppLog(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            boolean success = jsonObject.getBoolean("isSuccess");
            SDKProxy.getInstance().onRangersRegister(type, success);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * All eight fields are required, with number and amount read as ints. Any missing field skips
     * the purchase event entirely.
     */
    private void _handlePurchaseRangersAppLog(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            String name = jsonObject.getString("name");
            String contentId = jsonObject.getString("contentId");
            int number = jsonObject.getInt("number");
            String channel = jsonObject.getString("channel");
            String currency = jsonObject.getString("currency");
            int amount = jsonObject.getInt("amount");
            boolean success = jsonObject.getBoolean("isSuccess");
            SDKProxy.getInstance().onRangersPurchase(type, name, contentId, number, channel, currency, amount, success);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Requires type and isSuccess and forwards them to the SDK's login tracking; no reply.
     */
    private void _handleLoginRangersAppLog(JSONObject jsonObject) {
        try {
            String type = jsonObject.getString("type");
            boolean success = jsonObject.getBoolean("isSuccess");
            SDKProxy.getInstance().onRangersLogin(type, success);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Sets the SDK tracking user id from userId; no reply.
     */
    private void _handleSetCurrentUserIDRangersAppLog(JSONObject jsonObject) {
        try {
            String userId = jsonObject.getString("userId");
            SDKProxy.getInstance().setRangersUserId(userId);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    public void callFunction(JSONObject jsonObject) {
        try {
            jsonObject.getInt("funcType");
            JSONObject ret = new JSONObject();
            ret.put("msg", "callFunction");
            JSONObject params = new JSONObject();
            params.put("ret", "");
            ret.put("args", params);
            String newParam = ret.toString();
            Logger.debug(TAG, "callFunction: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    public void callFunctionWithParams(JSONObject jsonObject) {
        try {
            jsonObject.getInt("funcType");
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    // Escapes a payload so it stays inside the single-quoted JS string literal
    private static String escapeJsString(String text) {
        if (text == null) {
            return null;
        }
        // Backslashes are doubled first, so the backslash added before each quote is not doubled
        // again. For example, a'b\c becomes a\'b\\c. A null payload stays null.
        return text.replace("\\", "\\\\").replace("'", "\\'");
    }

    /**
     * Escapes the payload on the calling thread, then evaluates cc.native.callJs on the GL thread
     * through the activity. Replies therefore run asynchronously, in the order they were posted. A
     * null data value is concatenated as the text null.
     */
    public void callJs(String data) {
        final String escaped = escapeJsString(data);
        _mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.native.callJs('" + escaped + "');");
            }
        });
    }

    /**
     * Same as callJs but calls cc.native.callJsSys, the channel used for exitGame, logout, and
     * back-button messages.
     */
    public void callJsSys(String data) {
        final String escaped = escapeJsString(data);
        _mContext.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString("cc.native.callJsSys('" + escaped + "');");
            }
        });
    }

    public void callPlugin(JSONObject jsonObject) {
        try {
            jsonObject.getInt("funcType");
            jsonObject.getString("userId");
            jsonObject.getString("userName");
            jsonObject.getString("serverName");
            jsonObject.getString("vipLevel");
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    public void getChannelType() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "getChannelType");
            JSONObject params = new JSONObject();
            params.put("channelType", "");
            jsonObject.put("args", params);
            String newParam = jsonObject.toString();
            Logger.debug(TAG, "getChannelType: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    public void getDeviceID() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "getDeviceID");
            JSONObject params = new JSONObject();
            params.put("deviceID", "");
            jsonObject.put("args", params);
            String newParam = jsonObject.toString();
            Logger.debug(TAG, "getDeviceID: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    public void getExtrasConfig(JSONObject jsonObject) {
        try {
            jsonObject.getString("key");
            JSONObject ret = new JSONObject();
            ret.put("msg", "getExtrasConfig");
            JSONObject params = new JSONObject();
            params.put("extrasConfig", "");
            ret.put("args", params);
            String newParam = ret.toString();
            Logger.debug(TAG, "getExtrasConfig: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    public void getParentChannelType() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "getParentChannelType");
            JSONObject params = new JSONObject();
            params.put("parentChannelType", "");
            jsonObject.put("args", params);
            String newParam = jsonObject.toString();
            Logger.debug(TAG, "getParentChannelType: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    public void isFunctionSupported(JSONObject jsonObject) {
        try {
            jsonObject.getInt("funcType");
            JSONObject ret = new JSONObject();
            ret.put("msg", "isFunctionSupported");
            JSONObject params = new JSONObject();
            params.put("isSupported", true);
            ret.put("args", params);
            String newParam = ret.toString();
            Logger.debug(TAG, "isFunctionSupported: " + newParam);
            callJs(newParam);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Sends logout with success true on the system channel. It is public so code outside the JSON
     * dispatch can trigger it.
     */
    public void logoutPositive() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "logout");
            JSONObject params = new JSONObject();
            params.put("success", true);
            jsonObject.put("args", params);
            callJsSys(jsonObject.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Only logs the message text from JavaScript under the class tag; a missing message is logged
     * as an exception.
     */
    public void nativeDebug(JSONObject jsonObject) {
        try {
            String message = jsonObject.getString("message");
            Logger.debug(TAG, "Debug: " + message);
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Sends onBackPressed on the system channel with no args key, leaving the decision to
     * JavaScript.
     */
    public void onBackPressed() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "onBackPressed");
            callJsSys(jsonObject.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    /**
     * Pushes login information to JavaScript outside a request, under reportUserInfo with info
     * built by LoginResult.toJson. A null loginResult throws NullPointerException, which is not
     * caught here.
     */
    public void reportUserInfo(LoginResult loginResult) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("msg", "reportUserInfo");
            JSONObject params = new JSONObject();
            params.put("info", loginResult.toJson());
            jsonObject.put("args", params);
            callJs(jsonObject.toString());
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

    public void uploadNode(JSONObject jsonObject) {
        try {
            jsonObject.getString("eventCode");
            jsonObject.getString("eventParams");
        } catch (JSONException e) {
            Logger.exception(TAG, e);
        }
    }

}
