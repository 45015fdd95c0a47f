/*
 * Keys naming edit steps; each value equals its field name except EDIT_REMARK, whose value is
 * EDIT_MEMO.
 */
package com.obridex.Constant;

public class EditStepName {
    public final static String EDIT_AMOUNT = "EDIT_AMOUNT";
    public final static String EDIT_ACCOUNT = "EDIT_ACCOUNT";
    public final static String EDIT_CATEGORY = "EDIT_CATEGORY";
    public final static String EDIT_REMARK = "EDIT_MEMO";
    public final static String EDIT_REPEAT_TRANSACTION = "EDIT_REPEAT_TRANSACTION";
}
