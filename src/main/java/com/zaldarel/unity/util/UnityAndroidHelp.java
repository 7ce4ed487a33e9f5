/*
 * Static entry points, taking an Android Context or Activity, for a Unity player host. One-time
 * setup fills Config with screen, version, channel, IMEI, MAC, Android ID and user-agent values,
 * starts the ad SDK, and checks for an update. The same class also requests permissions, manages
 * one shared progress dialog, shares a link to WeChat Moments and reports success back to a Unity
 * object, and draws random integers. State is shared through Config's static fields and the static
 * progressDialog. initConf must run before any RequestFactory call, because the request
 * interceptor reads Config on every request.
 */
package com.zaldarel.unity.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.elrevia.mobads.stub.SCAdSDK;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.unity3d.player.UnityPlayer;
import com.zaldarel.unity.R;
import com.zaldarel.unity.bean.UpdateBean;
import com.zaldarel.unity.views.ZjProgressDialog;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class UnityAndroidHelp {

    /**
     * The flag is set before any setup work, so every later call to intial does nothing, even if
     * the setup that follows throws.
     */
    public  static boolean inital = false;


    @SuppressLint("MissingPermission")
    public  static void intial(Context context, Activity activity){

        if(!inital){
            inital = true;
            // initConf runs first so that Config is populated before checkUpdate sends the first
            // request through RequestFactory.
            initConf(context);
            SCAdSDK.getINS().setLogEnable(true);
            SCAdSDK.getINS().init(activity.getApplication());

            //自动获取IMEI和包名和Android Id
            PhoneUtils.getIMEI();
            // The return values of these three getters are discarded; only what they do internally
            // is wanted here.
            AppUtils.getAndroidAppPackageName();
            DeviceUtils.getAndroidID();

            //检查是否有更新
            checkUpdate(activity);

        }
    }





    private  static void initConf(Context context) {

        // Each Config field is written in its own step. A failure in one try block leaves the
        // fields after it still filled.
        Config._Density = context.getResources().getDisplayMetrics().density;
        Config._AppCode = context.getPackageName();
        Config._AppName = context.getString(R.string.app_name);

        //屏幕尺寸
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        // The sizes are in pixels for the current orientation of the default display.
        display.getMetrics(dm);
        Config._ScreenHeight = dm.heightPixels;
        Config._ScreenWidth = dm.widthPixels;

        PackageInfo pinfo;
        // Version and channel share one try. If the manifest has no meta-data, metaData is null
        // and getString throws. The catch then leaves _Channel unchanged, while the version fields
        // are already set.
        try {
            pinfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            Config._APP_VER = pinfo.versionCode;
            Config._APP_VERNAME = pinfo.versionName;
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            Config._Channel = metaData.getString("UMENG_CHANNEL");
        } catch (Exception e) {
        }

        Config._SysVer = Build.VERSION.RELEASE;
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // Without READ_PHONE_STATE, getDeviceId would throw SecurityException, so an empty
            // string is stored instead. The catch turns any other failure into an empty string
            // too.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Config._Imei = "";
            }else{
                Config._Imei = tm.getDeviceId();
            }
        } catch (Exception e) {
            Config._Imei = "";
        }

        try {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiManager.getConnectionInfo();
            // _Mac is overwritten only when a non-null address is returned; otherwise it keeps its
            // earlier value.
            String mac = info.getMacAddress();
            if (mac != null) {
                Config._Mac = mac;
            }
        } catch (Exception e) {
        }


        Config._AndroidId = Settings.System.getString(context.getContentResolver(), Settings.System.ANDROID_ID);

        Config._UA = getUserAgent(context);


    }

    private static String getUserAgent(Context context)
    {
        String userAgent;
        // From API 17 the WebView default user agent is used, falling back to the http.agent
        // system property if that call throws.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                userAgent = System.getProperty("http.agent");
            }
        } else {
            userAgent = System.getProperty("http.agent");
        }
        StringBuffer sb = new StringBuffer();
        int length = userAgent.length();
        for (int i = 0; i <length;i++) {
            char c = userAgent.charAt(i);
            if (c<=31||c>=127) {
                sb.append(String.format("\\u%04x", (int) c));
            }else{
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Below API 23 permissions are granted at install time, so nothing is requested. Request code
     * 1024 is also used by checkADRequestPermission, so the result callback cannot tell the two
     * requests apart by code.
     */
    public static void checkAndRequestPermission(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perms = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.READ_PHONE_STATE);
            }
            if (perms.size() != 0) {
                String[] permsArray = new String[perms.size()];
                perms.toArray(permsArray);
                activity.requestPermissions(permsArray, 1024);
            }
        }
    }

    public static void checkADRequestPermission(Activity activity){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> perms = new ArrayList<>();
            if (activity.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.ACCESS_COARSE_LOCATION);
            }

            if (activity.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            if (perms.size() != 0) {
                String[] permsArray = new String[perms.size()];
                perms.toArray(permsArray);
                activity.requestPermissions(permsArray, 1024);
            }
        }
    }


    /**
     * There is one dialog for the whole app. Callers share it regardless of which context created
     * it.
     */
    private static ZjProgressDialog progressDialog;

    /**
     * An existing dialog is reused, even if it was built with another context. Only after
     * hideProgressDialog clears it does the next call build one with the caller's context.
     */
    public static void showProgressDialog(Context context, String msg) {
        if (progressDialog == null) {
            progressDialog = new ZjProgressDialog(context);
        }
        progressDialog.show(msg);
    }

    /**
     * This is an instance method, unlike the static overloads, so it needs a UnityAndroidHelp
     * object.
     */
    protected void showProgressDialog(Context context) {
        showProgressDialog(context, "正在加载...");
    }

    public static void hideProgressDialog() {
        if (progressDialog != null) {
            progressDialog.hide();
            progressDialog = null;
        }
    }


    /**
     * The request runs on an IO thread and results arrive on the main thread, where the
     * AlertDialog can be built. Errors are ignored, and the subscription is never kept or
     * disposed.
     */
    public static void checkUpdate(final Activity activity){
        RequestFactory.getInstance().api().checkUpdate()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<UpdateBean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(final UpdateBean bean) {
                        // Nothing is shown when the server reports failure or no newer version.
                        if(!bean.isSuccess()){
                            return;
                        }

                        if(!bean.needUdpate()){
                            return;
                        }

                        new AlertDialog
                                .Builder(activity)
                                .setTitle("新版提示:" + bean.getNew_ver())
                                .setMessage(bean.getDesc())
                                .setPositiveButton("确认更新",new DialogInterface.OnClickListener(){
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Confirming hands the link to UrlJumpUtil.openUrl. An
                                        // .apk link is downloaded; other http links open in the
                                        // web view.
                                        UrlJumpUtil.openUrl(activity, bean.getLink());
                                    }
                                })
                                .setNegativeButton("取消",null)
                                .create()
                                .show();
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }



    /**
     * name is the Unity GameObject that receives OnWechatShareSuccess with an empty argument.
     * Nothing is sent to Unity on error or cancel.
     */
    public  static void shareWeixin(final Activity activity,final String name) {
        String downloadurl = "https://server.example/api/app/user/app_download.service?app_code="+ AppUtils.getAndroidAppPackageName();
        UMWeb web = new UMWeb(downloadurl);
        // The amount comes from generateRandom(50, 100), so it is 50 to 99.
        web.setTitle("听说有人在【"+Config._AppName+" 】里赚了" + UnityAndroidHelp.generateRandom(50, 100) +"元，快跟我一起来.");
        web.setDescription("【" + Config._AppName + " 】0.1元起提！！！");
        web.setThumb(new UMImage(activity, R.drawable.icon_share));
        new ShareAction(activity).withMedia(web).
                setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE).
                setCallback(new UMShareListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {

                    }

                    @Override
                    public void onResult(SHARE_MEDIA share_media) {
                        Toast.makeText(activity,"分享成功!", Toast.LENGTH_SHORT).show();
                        UnityPlayer.UnitySendMessage(name,"OnWechatShareSuccess", "");
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                        Toast.makeText(activity,"分享失败,请稍后重试", Toast.LENGTH_SHORT).show();
                        Log.e("err", String.valueOf(throwable.getMessage()));
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media) {

                    }
                }).share();

    }


    /**
     * Returns a value from the smaller bound up to, but excluding, the larger one, in either
     * argument order. For (50, 100), nextInt(50) gives 0 to 49, and adding 50 gives 50 to 99.
     * Equal bounds call nextInt(0), which throws IllegalArgumentException.
     */
    public static int generateRandom(int a, int b){
        if(a > b) {
            return new Random().nextInt(a - b) + b;
        }
        return new Random().nextInt(b - a) + a;
    }

}
