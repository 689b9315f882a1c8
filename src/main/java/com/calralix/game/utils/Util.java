/*
 * Static helpers for the other classes: UI-thread toasts, recursive directory deletion and debug
 * listing, clipboard copy, and reads of package metadata, version, label, signatures, the device
 * identifier and the vibrator. Most lookups catch their exceptions, log them and return a fallback
 * such as an empty string, 0, null or false, so callers must check the value instead of expecting
 * an exception. Each method takes the caller's Activity.
 */
package com.calralix.game.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Vibrator;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

public class Util {
    private static String TAG = "util";

    /**
     * msgId is a string resource id; posting to the UI thread lets worker threads call this.
     */
    public static void ToastLong(final Activity context, final int msgId) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msgId, Toast.LENGTH_LONG).show();
            }
        });
    }

    public static void ToastShort(final Activity context, final int msgId) {
        context.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, msgId, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Logs every file path under root, with deeper levels getting longer prefixes; files directly
     * in root get ">>>>>>>>". The context argument is not used.
     */
    public static void browserDir(Activity context, File root) {
        printDir(root,  ">>>>");
    }

    /**
     * Returns false with a warning when the path is missing or is not a directory, so callers may
     * pass a directory that does not exist. It deletes files and subdirectories depth-first and
     * stops at the first failure, leaving the remaining entries and the directory itself in place.
     * The directory is deleted only once it is emptied.
     */
    public static boolean deleteDirectory(String path){
        if(!path.endsWith(File.separator)){
            path = path + File.separator;
        }
        File dir = new File(path);
        //检查被删除的文件夹是否存在
        if(!dir.exists() || !dir.isDirectory()){
            Logger.warning(TAG, "删除目录失败：" + path + "不存在！");
            return false;
        }
        boolean flag = true;
        //遍历文件夹下的所有内容，包括文件和文件夹
        File[] files = dir.listFiles();
        for (int i = 0; i < files.length; i++) {
            //删除文件
            if(files[i].isFile()){
                flag = deleteFile(files[i].getAbsolutePath());
                if(!flag){
                    break;
                }
            }else if(files[i].isDirectory()){//递归删除文件夹
                flag = deleteDirectory(files[i].getAbsolutePath());
                if(!flag){
                    break;
                }
            }
        }
        // Any failed child deletion makes the whole call return false.
        if(!flag){
            Logger.error(TAG, "删除目录" + path + "失败！");
            return false;
        }
        if(dir.delete()){
            Logger.debug(TAG, "删除目录" + path + "成功！");
            return true;
        }else{
            return false;
        }
    }

    /**
     * Stores the text under the label "data"; any exception is logged and gives false.
     */
    public static boolean copyToClipboard(Activity context, String txt) {
        try {
            ClipboardManager cm = (ClipboardManager) context
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("data", txt);
            cm.setPrimaryClip(mClipData);
            return true;
        } catch (Exception e) {
            Logger.exception(TAG, e);
            return false;
        }
    }

    /**
     * 获取渠道号
     */
    public static String getChannel(Activity context) {
        try {
            PackageManager pm = context.getPackageManager();
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            String channel = appInfo.metaData.getString("channel"); //读取meta中的channel值
            return channel;
        } catch (Exception e) {
            Logger.exception(TAG, e);
            return "";
        }
    }

    @SuppressLint("MissingPermission")
    public static String getPhoneIMEI(Activity context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getApplicationContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm.getDeviceId();
            if(TextUtils.isEmpty(imei)) {
                imei = Settings.System.getString(context.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            }
            return imei;
        } catch (SecurityException e) {
            Logger.exception(TAG, e);
            return "";
        }
    }

    /**
     * Concatenates the character form of each signing signature in order; an unknown package gives
     * "".
     */
    public static String getSignature(Activity context) {
        try {
            Context appContext = context.getApplicationContext();
            PackageManager packageManager = appContext.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = packageInfo.signatures;
            StringBuilder builder = new StringBuilder();
            for(Signature signature:signatures){
                builder.append(signature.toCharsString());
            }
            return builder.toString();
        } catch (PackageManager.NameNotFoundException e) {
            Logger.exception("getSignature", e);
        }
        return "";
    }

    /**
     * Recursion adds ">>>>" to the prefix for each level.
     */
    private static void printDir(File dir, String indent) {
        File[] files = dir.listFiles();

        for(int i = 0; i < files.length; ++i) {
            if (files[i].isDirectory()) {
                printDir(files[i], indent + ">>>>");
            } else {
                printFile(files[i], indent + ">>>>");
            }
        }
    }

    private static void printFile(File file, String indent) {
        Logger.debug(TAG, String.format("%s%s\n", indent, file.getAbsolutePath()));
    }

    /**
     * Returns false for a missing path or for a directory, as well as when the deletion fails.
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        if (!file.exists() || !file.isFile()) {
            Logger.warning(TAG,"删除单个文件失败：" + path + "不存在！");
            return false;
        }else{
            if (file.delete()) {
                Logger.debug(TAG,"删除单个文件" + path + "成功！");
                return true;
            } else {
                Logger.error(TAG,"删除单个文件" + path + "失败！");
                return false;
            }
        }
    }
    //get versionCode
    public synchronized static int getVersionCode(Activity context) {
        int versionCode = 0;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = pi.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    //get versionName
    public synchronized static String getVersionName(Activity context) {
        String versionName = null;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            versionName = pi.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return versionName;
    }

    //get appName
    public synchronized static String getAppName(Activity context) {
        String appName = null;
        try {
            ApplicationInfo pi = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0).applicationInfo;
            int labelRes = pi.labelRes;
            appName = context.getResources().getString(labelRes);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    /**
     * Vibrates for the given number of milliseconds; without a vibrator it only logs a warning.
     */
    public static void vibrate(Activity context, long milliseconds) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);

        if (vibrator.hasVibrator()) {
            Logger.debug(TAG, String.format("device vibrate for %d ms", milliseconds));
            vibrator.vibrate(milliseconds);
        } else {
            Logger.warning(TAG, "device has no vibrator");
        }
    }

}
