/*
 * Binds BaseDataSync to the Currency entity, not java.util.Currency; adds nothing.
 */
package com.obridex.object.dataSync;

import com.obridex.database.entity.Currency;

public class CurrencyDataSync extends BaseDataSync<Currency> {
}
