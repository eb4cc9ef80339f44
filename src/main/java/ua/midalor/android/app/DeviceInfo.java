/*
 * Reads device and app identity once, at construction, and exposes it as a string map. The
 * platform supplies the Android ID, manufacturer, model and OS release, while the app version
 * values are fixed. toMap uses the keys id, manufacturer, model, kind, platform, platformVer,
 * appVer and appVerName.
 */
package ua.midalor.android.app;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfo {

    private long appVersionCode;
    private String appVersionName;
    private String platform;
    private String platformVersion;
    private String model;
    private String kind;
    private String manufacturer;
    private String androidId;

    public DeviceInfo(Context context) {
        this.androidId = Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        this.manufacturer = Build.MANUFACTURER;
        this.model = Build.MODEL;
        this.kind = "undefined";
        this.platform = "Android";
        this.platformVersion = Build.VERSION.RELEASE;

        // These values are fixed here and do not follow the installed package's version unless
        // edited.
        this.appVersionCode = 60102003;
        this.appVersionName = "6.1.2";
    }


    public String getAndroidId() {
        return androidId;
    }



    public Map<String,String> toMap(){
        Map<String,String> info = new HashMap<String, String>();
        info.put("id", this.androidId);
        info.put("manufacturer", this.manufacturer);
        info.put("model", this.model);
        info.put("kind", this.kind);
        info.put("platform", this.platform);
        info.put("platformVer", this.platformVersion);
        // The long becomes a decimal string, so 60102003 maps to "60102003".
        info.put("appVer", "" + this.appVersionCode);
        info.put("appVerName", this.appVersionName);
        return info;
    }
}
