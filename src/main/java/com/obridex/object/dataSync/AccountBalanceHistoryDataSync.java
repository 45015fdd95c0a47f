/*
 * Binds BaseDataSync to Balance, the same record type BalanceDataSync uses.
 */
package com.obridex.object.dataSync;

import com.obridex.database.entity.Balance;

public class AccountBalanceHistoryDataSync extends BaseDataSync<Balance> {
}
