/*
 * Names of app distribution markets; each value equals its field name.
 */
package com.obridex.Constant;

public class Market {
    public final static String OTHER = "OTHER";
    public final static String HUAWEI = "HUAWEI";
    public final static String GOOGLE_PLAY = "GOOGLE_PLAY";
}
