/*
 * Binds BaseDataSync to Transaction; adds no fields or behaviour of its own.
 */
package com.obridex.object.dataSync;

import com.obridex.database.entity.Transaction;

public class TransactionDataSync extends BaseDataSync<Transaction> {
}
