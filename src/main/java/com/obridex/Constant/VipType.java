/*
 * VIP type codes: NONE, ANDROID, IOS and MANUALLY; each equals its field name.
 */
package com.obridex.Constant;

public class VipType {
    public static final String NONE = "NONE";
    public static final String ANDROID = "ANDROID";
    public static final String IOS = "IOS";
    public static final String MANUALLY = "MANUALLY";
}
