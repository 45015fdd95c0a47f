/*
 * Binds BaseDataSync to Account; adds no fields or behaviour of its own.
 */
package com.obridex.object.dataSync;

import com.obridex.database.entity.Account;

public class AccountDataSync extends BaseDataSync<Account> {
}
