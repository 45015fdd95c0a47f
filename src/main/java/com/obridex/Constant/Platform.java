/*
 * Platform codes, with a helper turning a code into a readable display name.
 */
package com.obridex.Constant;

public class Platform {
    public final static String ANDROID = "ANDROID";
    public final static String IOS = "IOS";
    public final static String WEB = "WEB";
    public final static String DESKTOP = "DESKTOP";
    public final static String ANDROID_PHONE = "ANDROID_PHONE";
    public final static String ANDROID_TABLET = "ANDROID_TABLET";
    public final static String IOS_IPAD = "IOS_IPAD";
    public final static String IOS_IPHONE = "IOS_IPHONE";

    /**
     * Unknown codes fall back to "Android", the same name ANDROID gets, so the two cannot be told
     * apart from the result; a null argument throws NullPointerException from the string switch.
     */
    public static String getSimpleName(String platform){
        switch(platform){
            case Platform.IOS:  return "iOS";
            case Platform.DESKTOP: return "Desktop";
            case Platform.ANDROID_PHONE: return "Android Phone";
            case Platform.ANDROID_TABLET: return "Android tablet";
            case Platform.IOS_IPAD: return "iPad";
            case Platform.IOS_IPHONE:return  "iPhone";
            case Platform.WEB: return "Web Browser";
            case Platform.ANDROID: return  "Android";
        }
        return "Android";
    }
}
