/*
 * Holds the constant website version number; callers inline it at compile time.
 */
package com.obridex.Constant;

public class WebSiteVersion {
    public final static int version = 4;

}
