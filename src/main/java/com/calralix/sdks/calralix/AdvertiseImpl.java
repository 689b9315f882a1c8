/*
 * Puts separately packaged ad modules behind one PlatformSdk: pay preloads ads and reads
 * per-network weights, share checks readiness, and login shows the ad. init loads each module by
 * reflection and registers the ones that succeed in mSdkType2Impl, which every forwarding method
 * iterates. A weighted draw in genAdsType sets currentAdsType and mCheckOrder. share walks that
 * order until a module reports ready, and login shows through currentAdsType and then draws again.
 * The expected order is init, then pay, then share before each login; a share before any pay finds
 * an empty order and reports not ready.
 */
package com.calralix.sdks.calralix;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import com.calralix.game.sdkapi.PlatformSdk;
import com.calralix.game.sdkapi.StateCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class AdvertiseImpl implements PlatformSdk {
    public static final int PLATFORM_ID = 1;

    private String TAG = "CalralixAds";

    /**
     * These three fields only stop init from loading a module twice; every other method reaches
     * modules through mSdkType2Impl.
     */
    private PlatformSdk mBuadsImpl = null;
    private PlatformSdk mGdtadsImpl = null;
    private PlatformSdk mCoraladsImpl = null;

    enum AdsSdkType{
        GDTADS,
        BUADS,
        CORAL
    };

    /**
     * These 50/50 weights apply only until pay reads weights from its options.
     */
    private int buadsOdd = 50;
    private int gdtadsOdd = 50;

    /**
     * The type that login shows through. Each draw sets it, and _checkAdsReady overwrites it with
     * each candidate it tries.
     */
    private AdsSdkType currentAdsType = AdsSdkType.GDTADS;
    /**
     * The types to try, in order, for the next readiness check. genAdsType fills it with both
     * weighted types, and _checkAdsReady removes entries from the front.
     */
    private List<AdsSdkType> mCheckOrder = null;

    /**
     * Holds only modules whose class loaded and whose init returned without throwing. The
     * forwarding loops follow HashMap order, so modules are called in no fixed order.
     */
    private HashMap<AdsSdkType, PlatformSdk> mSdkType2Impl = null;
    /**
     * This map stays empty until pay succeeds, and _checkAdsReady skips any type with no
     * entry here. Only BUADS and GDTADS are ever given weights, so CORAL is loaded but never
     * checked or shown.
     */
    private HashMap<AdsSdkType, Integer> mSdkType2Odd = null;

    public AdvertiseImpl(){
        mSdkType2Impl = new HashMap<AdsSdkType, PlatformSdk>();
        mSdkType2Odd = new HashMap<AdsSdkType, Integer>();
        mCheckOrder = new ArrayList<AdsSdkType>();
    }

    @Override
    public int getPlatformId() {
        return PLATFORM_ID;
    }

    @Override
    public void init(Context context){
        // A module whose class is absent throws, and its type is left out of mSdkType2Impl. If the
        // module's init throws, its field stays set, so a later call does not retry it.
        if(mBuadsImpl == null){
            try {
                mBuadsImpl = (PlatformSdk) Class.forName("com.calralix.sdks.buads.AdvertiseImpl").newInstance();
                mBuadsImpl.init(context);
                mSdkType2Impl.put(AdsSdkType.BUADS, mBuadsImpl);
            }catch (Exception e) {
                // ads sdk module not available
            }
        }
        if(mGdtadsImpl == null){
            try{
                mGdtadsImpl = (PlatformSdk) Class.forName("com.calralix.sdks.gdtads.AdvertiseImpl").newInstance();
                mGdtadsImpl.init(context);
                mSdkType2Impl.put(AdsSdkType.GDTADS, mGdtadsImpl);
            }catch (Exception e){
                // ads sdk module not available
            }
        }

        if(mCoraladsImpl == null){
            try{
                mCoraladsImpl = (PlatformSdk) Class.forName("com.calralix.sdks.coralads.AdvertiseImpl").newInstance();
                mCoraladsImpl.init(context);
                mSdkType2Impl.put(AdsSdkType.CORAL, mCoraladsImpl);
            }catch (Exception e){
                // ads sdk module not available
            }
        }
    }

    @Override
    public void pay(Activity context, JSONObject options, StateCallback callback){
        // preload all ads
        Iterator<Map.Entry<AdsSdkType, PlatformSdk>> it = mSdkType2Impl.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AdsSdkType, PlatformSdk> pair = it.next();
            PlatformSdk impl = pair.getValue();
            impl.pay(context, options, callback);
        }

        // The keys are read in order. A missing "buadsOdd" leaves both weights and the map
        // unchanged, while a missing "gdtadsOdd" stores only the BUADS weight. Either way the
        // exception is logged and the draw below still runs.
        try {
            buadsOdd = options.getInt("buadsOdd");
            mSdkType2Odd.put(AdsSdkType.BUADS, buadsOdd);
            gdtadsOdd = options.getInt("gdtadsOdd");
            mSdkType2Odd.put(AdsSdkType.GDTADS, gdtadsOdd);
        }catch (JSONException e){
            Log.e(TAG, e.toString(), e);
        }

        // random group
        genAdsType();
    }

    private void genAdsType(){
        mCheckOrder.clear();
        // Example with weights 30 and 70: Math.random() is in [0,1), so r falls in 0..99, and r
        // below 30 picks BUADS in about 30 percent of draws. If both weights are 0, r is 0 and
        // GDTADS wins.
        int r = (int)(Math.random() * (buadsOdd + gdtadsOdd));
        if(r < buadsOdd){
            currentAdsType = AdsSdkType.BUADS;
            mCheckOrder.add(AdsSdkType.BUADS);
            mCheckOrder.add(AdsSdkType.GDTADS);
        }else{
            currentAdsType = AdsSdkType.GDTADS;
            mCheckOrder.add(AdsSdkType.GDTADS);
            mCheckOrder.add(AdsSdkType.BUADS);
        }

        Log.d(TAG, String.format("random cur ads type, buads[1:%d] vs gdt[0:%d], r=%d, winner: ",
                buadsOdd, gdtadsOdd, r) + currentAdsType );
    }

    /**
     * Kept across checks and not reset. A check whose candidates are all skipped reports the code
     * left by an earlier failure, or 0 if nothing has failed yet.
     */
    private int mLastErrCode = 0;
    /**
     * Consumes mCheckOrder from the front, so each type is tried at most once per check. When the
     * list runs out, it reports the error code saved from an earlier failure.
     */
    private void _checkAdsReady(final String adsId, final StateCallback lsn){
        if(mCheckOrder.size() > 0){
            AdsSdkType tryType = mCheckOrder.get(0);
            mCheckOrder.remove(0);

            // A type with no weight entry, or a weight of 0 or below, is skipped without asking
            // its module, and recursion moves to the next entry.
            if(!mSdkType2Odd.containsKey(tryType) || mSdkType2Odd.get(tryType) <= 0){
                _checkAdsReady(adsId, lsn);
            }else{
                // Set before readiness is known, so login (the show) uses whichever type was tried
                // last.
                currentAdsType = tryType;
                PlatformSdk impl = mSdkType2Impl.get(tryType);
                if(impl != null){
                    impl.share(adsId, new StateCallback() {
                        @Override
                        public void onStatusChanged(boolean isReady, int errCode) {
                            if(isReady){
                                lsn.onStatusChanged(isReady, errCode);
                            }else{
                                // Example with order [BUADS, GDTADS]: BUADS answers not ready with
                                // code e1, which is saved, and GDTADS is tried. If GDTADS fails
                                // with e2, the list is now empty, so e2 is reported directly.
                                if(mCheckOrder.size() > 0){
                                    mLastErrCode = errCode;
                                    _checkAdsReady(adsId, lsn);
                                }else{
                                    lsn.onStatusChanged(isReady, errCode);
                                }

                            }
                        }
                    });
                }else{
                    // A weighted type whose module did not load is skipped the same way, but
                    // currentAdsType has already moved to it.
                    _checkAdsReady(adsId, lsn);
                }
            }
        }else{
            lsn.onStatusChanged(false, mLastErrCode);
        }
    }

    @Override
    public void share(final String adsId, final StateCallback lsn){
        // A failed check has used up the order, so a new one is drawn. A success keeps
        // currentAdsType pointing at the ready module, and the draw's order for the next check.
        final List<AdsSdkType> drawnOrder = new ArrayList<AdsSdkType>(mCheckOrder);
        _checkAdsReady(adsId, new StateCallback(){
            @Override
            public void onStatusChanged(boolean isReady, int errCode) {
                if(!isReady){
                    genAdsType();
                }else{
                    mCheckOrder.clear();
                    mCheckOrder.addAll(drawnOrder);
                }
                lsn.onStatusChanged(isReady, errCode);
            }
        });
    }

    @Override
    public boolean isSupported(Application app){
        return false;
    }

    @Override
    public void login(String adId, StateCallback listener){
        // Relies on currentAdsType from the last share or draw. No readiness check happens
        // here.
        PlatformSdk impl = mSdkType2Impl.get(currentAdsType);
        // With no module for the current type, the listener gets onComplete(false) and the return
        // skips the new draw, so the same type stays current for the next call.
        if(impl == null){
            listener.onComplete(false);
            Log.e(TAG, "can't find impl for ads sdk type = " + currentAdsType);
            return;
        }
        impl.login(adId, listener);
        // Draws the next type right after handing off the show, so the next share starts from a
        // fresh order.
        genAdsType();
    }

    @Override
    public String[] getPermissions(){
        // Collected in a set, so a permission requested by several modules appears once; a module
        // returning null adds nothing. The order of the result is not fixed.
        Set<String> allNeedPermission = new HashSet<String>();
        Iterator<Map.Entry<AdsSdkType, PlatformSdk>> it = mSdkType2Impl.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AdsSdkType, PlatformSdk> pair = it.next();
            PlatformSdk impl = pair.getValue();
            String[] permission = impl.getPermissions();
            if(permission != null){
                for(int i = 0; i < permission.length; ++i){
                    allNeedPermission.add(permission[i]);
                }
            }
        }

        return allNeedPermission.toArray(new String[0]);
    }

    // 显示横幅广告
    public void showBannerAds(String adsId){

    }

    @Override
    public void attachBaseContext(Context context) {
        // Only modules registered by init are reached, so a call made before init forwards to
        // none.
        Iterator<Map.Entry<AdsSdkType, PlatformSdk>> it = mSdkType2Impl.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AdsSdkType, PlatformSdk> pair = it.next();
            PlatformSdk impl = pair.getValue();
            impl.attachBaseContext(context);
        }
    }

    @Override
    public void onResume(Activity act) {
        Iterator<Map.Entry<AdsSdkType, PlatformSdk>> it = mSdkType2Impl.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AdsSdkType, PlatformSdk> pair = it.next();
            PlatformSdk impl = pair.getValue();
            impl.onResume(act);
        }
    }

    @Override
    public void onPause(Activity act) {
        Iterator<Map.Entry<AdsSdkType, PlatformSdk>> it = mSdkType2Impl.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AdsSdkType, PlatformSdk> pair = it.next();
            PlatformSdk impl = pair.getValue();
            impl.onPause(act);
        }
    }

    @Override
    public void onStart(Activity act) {
        Iterator<Map.Entry<AdsSdkType, PlatformSdk>> it = mSdkType2Impl.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AdsSdkType, PlatformSdk> pair = it.next();
            PlatformSdk impl = pair.getValue();
            impl.onStart(act);
        }
    }

    @Override
    public void setUserId(String userId) {
        // Forwarded to each registered module in the same way as the lifecycle calls.
        Iterator<Map.Entry<AdsSdkType, PlatformSdk>> it = mSdkType2Impl.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AdsSdkType, PlatformSdk> pair = it.next();
            PlatformSdk impl = pair.getValue();
            impl.setUserId(userId);
        }
    }

    @Override
    public void onStop(Activity act) {
        Iterator<Map.Entry<AdsSdkType, PlatformSdk>> it = mSdkType2Impl.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<AdsSdkType, PlatformSdk> pair = it.next();
            PlatformSdk impl = pair.getValue();
            impl.onStop(act);
        }
    }
}
