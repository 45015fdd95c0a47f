/*
 * Binds BaseDataSync to RepeatTransaction; adds no fields or behaviour of its own.
 */
package com.obridex.object.dataSync;

import com.obridex.database.entity.RepeatTransaction;

public class RepeatTransactionDataSync extends BaseDataSync<RepeatTransaction> {
}
