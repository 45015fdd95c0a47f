/*
 * Binds BaseDataSync to Balance; adds no fields or behaviour of its own.
 */
package com.obridex.object.dataSync;

import com.obridex.database.entity.Balance;

public class BalanceDataSync extends BaseDataSync<Balance> {
}
