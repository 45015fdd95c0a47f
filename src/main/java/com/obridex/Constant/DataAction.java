/*
 * Codes for create, update and delete actions; each value equals its field name.
 */
package com.obridex.Constant;

public class DataAction {
    public static String DELETE = "DELETE";
    public static String UPDATE = "UPDATE";
    public static String CREATE = "CREATE";

}
