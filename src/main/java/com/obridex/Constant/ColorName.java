/*
 * Palette of colour strings in #RRGGBB hex form, each keyed by a colour name. The values are plain
 * strings, so whoever uses them must parse them into colour integers, for example with Android's
 * Color.parseColor.
 */
package com.obridex.Constant;

public class ColorName {
    public final static String BLUE = "#82B1FF";
    public final static String LIGHT_BLUE = "#80D8FF";
    public final static String CYAN = "#84FFFF";
    public final static String TEAL = "#A7FFEB";
    public final static String GREEN = "#69F0AE";
    public final static String LIGHT_GREEN = "#B2FF59";
    public final static String LIME = "#EEFF41";
    public final static String YELLOW = "#FFFF8D";
    public final static String ORANGE = "#FFE57F";
    public final static String BROWN = "#FFD180";
    public final static String RED = "#FF8A80";
    public final static String PINK = "#FF80AB";
    public final static String PURPLE = "#EA80FC";
    public final static String DEEP_PURPLE = "#B388FF";
    public final static String INDIGO = "#8C9EFF";
    public final static String WHITE = "#F5F5F5";
}
