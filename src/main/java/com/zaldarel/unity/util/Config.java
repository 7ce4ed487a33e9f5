/*
 * Global mutable settings stored as static fields. Most of them stay null or 0 until something
 * else assigns them.
 */
package com.zaldarel.unity.util;

import android.os.Build;

import java.util.Locale;

public class Config {

    // 接口地址，运行和测试时可指向本机
    public static String _BaseUrl = "https://server.example";

    public static float _Density;
    public static String _AppCode;
    public static String _AppName;
    public static int _ScreenHeight;
    public static int _ScreenWidth;
    public static int _APP_VER;
    public static String _APP_VERNAME;
    public static String _Channel;
    public static String _SysVer;
    public static String _Imei;
    public static String _Mac;
    public static String _AndroidId;
    public static String _UA;

    public static String _Device_Token = "";
    public static String _DeviceType = "android";
    /**
     * _Model and _Language are captured once, when the class loads, so a later change of locale is
     * not reflected.
     */
    public static String _Model = Build.MODEL;
    public static String _Language = Locale.getDefault().getLanguage();
}
