/*
 * Creates the one starter account a fresh install gets. The constructor looks up the default
 * currency once, and createAccount1 copies its code, country, symbol and decimal setting into a
 * zero-balance account. It stores that account through the database held by GlobalData, then
 * records a CREATE sync entry for it, so that database must be set before the call.
 */
package com.obridex.model;

import android.content.Context;

import com.obridex.Constant.DataAction;
import com.obridex.R;
import com.obridex.database.entity.Account;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.library.MyDateUtils;
import com.obridex.object.DefaultCurrency;

import java.util.Date;

public class AccountDefaultData {
    private Context context;
    DefaultCurrency defaultCurrency;

    public AccountDefaultData(Context context) {
        defaultCurrency = new DefaultCurrency(context);
        this.context = context;
    }

    public void createAccount1() {
        // Created and updated times share this single value.
        Date date = MyDateUtils.getInstance().getOriginalStartDate();
        Account account = new Account();
        account.setAccountId("Cash");
        account.setAutoSelected(true);
        account.setBalance(0.0);
        account.setCreatedAt(date);
        account.setCurrencyCode(defaultCurrency.getCurrencyCode());
        account.setCurrencyCountry(defaultCurrency.getCountryName());
        account.setCurrencySymbol(defaultCurrency.getCurrencySymbol());
        account.setDecimal(defaultCurrency.getDecimal());
        account.setName(context.getString(R.string.cash));
        account.setOpeningBalance(0.0);
        account.setRemark("");
        account.setSequence(0);
        account.setShared(false);
        account.setUpdatedAt(date);

        // Throws if GlobalData's database handle is still null.
        GlobalData.getInstance().appDatabase.accountDao().insert(account);
        // Runs only after the insert returns, so an insert that throws leaves no sync entry; the
        // entry pairs the table name with the fixed id Cash.
        DataSyncRepository.getInstance().insert("Account", account.getAccountId(), DataAction.CREATE);
    }

}
