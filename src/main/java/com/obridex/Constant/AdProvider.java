/*
 * String keys naming ad providers, plus ANY; each value equals its field name.
 */
package com.obridex.Constant;

public class AdProvider {
    public final static String ANY = "ANY";
    public final static String ADMOB = "ADMOB";
    public final static String FACEBOOK = "FACEBOOK";
    public final static String UNITY = "UNITY";
    public final static String MOPUB = "MOPUB";
}
