/*
 * Looks up the device OAID through the MdidSdkHelper identifier library and hands it to an
 * OAIDCallback. fetchOaid builds a new helper, checks the CPU ABI, rejects a library whose version
 * code differs from SDK_VERSION on non-x86 devices, and then runs init. getDeviceIds loads a
 * certificate from assets and calls InitSdk with the helper as listener. For the codes it logs as
 * failures it calls onSupport itself, so the callback still fires. onSupport reads the ids only on
 * non-x86 devices and passes just the OAID on, while timing marks shared by all instances record
 * how long the lookup took.
 */
package com.calralix.sdks.taptap;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.bun.miitmdid.pojo.IdSupplierImpl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;

public class OAIDHelper implements IIdentifierListener {
    public static final String TAG = "OAIDHelper";
    public static final int SDK_VERSION = 20230516;
    public static final String CERT_FILE_NAME = "com.calralix.game.td.cert.pem";
    /**
     * Kept per instance, and fetchOaid creates a new instance on each call, so the certificate is
     * loaded on every fetch.
     */
    private boolean certInitialized = false;
    /**
     * Stays false until checkArchitecture finds a non-x86 ABI, and also stays false if reading the
     * property fails. Ids are read from the supplier only when it is true.
     */
    private boolean archSupported = false;
    public boolean debugMode = true;
    private OAIDCallback callback;

    public static void fetchOaid(Context context, OAIDCallback callback) {
        OAIDHelper helper = new OAIDHelper();
        helper.checkArchitecture("msaoaidsec");
        // The version check applies only when the arch is supported. On a mismatch the
        // RuntimeException reaches the caller before the callback is stored or the lookup starts.
        if (helper.archSupported && MdidSdkHelper.SDK_VERSION_CODE != SDK_VERSION) {
            Log.w(TAG, "SDK version not match.");
            throw new RuntimeException("SDK version not match.");
        }
        helper.callback = callback;
        helper.init(context);
    }

    /**
     * Static, so shared by every instance. The start mark is taken before certificate init; the
     * end mark is taken after getDeviceIds returns and again in onSupport.
     */
    public static long initStartTime;
    public static long initEndTime;
    public String checkArchitecture(String arch) {
        try {
            // Reads ro.product.cpu.abi through reflection on the non-public SystemProperties
            // class. For example, "x86_64" contains "x86" and marks the arch unsupported, while
            // "arm64-v8a" marks it supported.
            Class<?> classType = Class.forName("android.os.SystemProperties");
            Method method = classType.getMethod("get", String.class, String.class);
            String cpuAbi = (String)method.invoke(classType, "ro.product.cpu.abi", "");
            if (cpuAbi.contains("x86")) {
                archSupported = false;
            } else {
                archSupported = true;
            }
            Log.e(TAG, "loadLibrary isArchSupport: " + archSupported);
        } catch (Throwable e) {
            //ignore
        }

        if (!archSupported) {
            return "Arch: x86\n";
        }
        return "Arch: Not x86";
    }

    public OAIDHelper() {
    }

    /**
     * Unlike fetchOaid, this constructor only logs a version mismatch instead of throwing. It does
     * not start the lookup, so init must be called afterwards.
     */
    public OAIDHelper(String packageName, OAIDCallback callback) {
        checkArchitecture(packageName);
        if (archSupported && MdidSdkHelper.SDK_VERSION_CODE != SDK_VERSION) {
            Log.w(TAG, "SDK version not match.");
        }
        this.callback = callback;
    }

    /**
     * Reads the asset line by line and ends each line with '\n'. On IOException it logs and
     * returns an empty string.
     */
    public static String loadPemFromAssets(Context context, String assetsFile) {
        try {
            InputStream open = context.getAssets().open(assetsFile);
            BufferedReader bfr = new BufferedReader(new InputStreamReader(open));
            StringBuilder builder = new StringBuilder();
            String line;
            while ((line = bfr.readLine()) != null) {
                builder.append(line);
                builder.append('\n');
            }
            return builder.toString();
        } catch (IOException e) {
            Log.e(TAG, "loadPemFromAssetFile failed");
            return "";
        }
    }

    public void init(Context context) {
        // Asks for all three ids. initEndTime is set when the call returns, which can be before an
        // async result arrives.
        getDeviceIds(context, true, true, true);
        initEndTime = System.nanoTime();
    }

    public void getDeviceIds(Context context, boolean isNeedOaid, boolean isNeedVAID, boolean isNeedAAID) {
        int errCode = 0;
        if (!certInitialized) {
            try {
                initStartTime = System.nanoTime();
                // An Error thrown by the library is printed and leaves certInitialized false.
                certInitialized = MdidSdkHelper.InitCert(context, loadPemFromAssets(context, CERT_FILE_NAME));
            } catch (Error e) {
                e.printStackTrace();
            }

            if (!certInitialized) {
                Log.w(TAG, "getDeviceIds: cert init failed");
            }
        }
        try {
            MdidSdkHelper.setGlobalTimeout(5000);
        } catch (Error e) {
            e.printStackTrace();
        }

        try {
            // If InitSdk throws an Error, errCode stays 0 and reaches the default branch, where no
            // callback is made.
            errCode = MdidSdkHelper.InitSdk(context, debugMode, isNeedOaid, isNeedVAID, isNeedAAID, this);
        } catch (Error e) {
            e.printStackTrace();
        } finally {
            Log.d(TAG, "Time Consume:" + (initEndTime - initStartTime));
        }
        IdSupplier idSupplier = new IdSupplierImpl();
        // For the codes logged as failures, onSupport runs here with a new IdSupplierImpl so the
        // caller's callback still fires. For the codes logged as sync ok and async delay, this
        // method does not call onSupport itself.
        switch (errCode) {
            case 1008614:
                Log.i(TAG, "result delay (async)");
                break;
            case 1008612:
                Log.w(TAG, "device not supported");
                onSupport(idSupplier);
                break;
            case 1008611:
                Log.w(TAG, "manufacturer not supported");
                onSupport(idSupplier);
                break;
            case 1008613:
                Log.w(TAG, "failed to load config file");
                onSupport(idSupplier);
                break;
            case 1008616:
                Log.w(TAG, "cert not init or check not pass");
                onSupport(idSupplier);
                break;
            case 1008615:
                Log.w(TAG, "sdk call error");
                onSupport(idSupplier);
                break;
            case 1008610:
                Log.i(TAG, "result ok (sync)");
                break;
            default:
                Log.w(TAG, "getDeviceIds: unknown code: " + errCode);
                break;
        }
    }

    /**
     * Computed from the shared static marks, so it reflects the latest run of any instance.
     */
    public long getDurationNanos() {
        return initEndTime - initStartTime;
    }


    public boolean isArchSupported() {
        return archSupported;
    }

    @Override
    public void onSupport(IdSupplier idSupplier) {
        // With a null supplier the method returns early and the callback is not called.
        if (idSupplier == null) {
            Log.w(TAG, "onSupport: supplier is null");
            return;
        }
        boolean support = false;
        boolean isLimited = false;
        String oaid = null;
        String vaid = null;
        String aaid = null;

        // On x86, or when the ABI could not be read, the supplier is not queried and the callback
        // receives null.
        if (archSupported) {
            support = idSupplier.isSupported();
            isLimited = idSupplier.isLimited();
            oaid = idSupplier.getOAID();
            vaid = idSupplier.getVAID();
            aaid = idSupplier.getAAID();
        }

        String idInfo = new StringBuilder()
                .append("support: ").append(support ? "true" : "false").append("\n")
                .append("limit: ").append(isLimited ? "true" : "false").append("\n")
                .append("Is arch Support: ").append(!archSupported ? "false" : "true").append("\n")
                .append("OAID: ").append(oaid).append("\n")
                .append("VAID: ").append(vaid).append("\n")
                .append("AAID: ").append(aaid).append("\n")
                .toString();

        // debug
        Log.d(TAG, "onSupport: ids: \n" + idInfo);
        // Only the OAID reaches the callback; VAID and AAID are only logged.
        if (this.callback != null) {
            this.callback.onOaidReceived(oaid);
        }
        initEndTime = System.nanoTime();
    }

    public interface OAIDCallback {
        void onOaidReceived(String oaid);
    }
}
