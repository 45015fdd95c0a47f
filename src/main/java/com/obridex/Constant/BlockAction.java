/*
 * String codes for block, unblock, delete and combined block-and-delete actions; each equals its
 * field name.
 */
package com.obridex.Constant;

public class BlockAction {
    public final static String BLOCK = "BLOCK";
    public final static String UNBLOCK = "UNBLOCK";
    public final static String DELETE = "DELETE";
    public final static String BLOCK_DELETE = "BLOCK_DELETE";
}
