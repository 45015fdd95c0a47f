/*
 * Passes currency reads and writes, keyed by currency code, straight to CurrencyDao through one
 * shared instance.
 */
package com.obridex.database.repository;

import com.obridex.database.dao.CurrencyDao;
import com.obridex.database.entity.Currency;
import com.obridex.model.GlobalData;

import java.util.List;

public class CurrencyRepository {
    private static final CurrencyRepository ourInstance = new CurrencyRepository();
    private CurrencyDao currencyDao;

    public static CurrencyRepository getInstance() {
        return ourInstance;
    }

    /**
     * The DAO is set here rather than in a field initialiser, but the instance is still built at
     * class load, so GlobalData's appDatabase must exist by then. initDao reads it again from the
     * current database.
     */
    private CurrencyRepository() {
        currencyDao = GlobalData.getInstance().appDatabase.currencyDao();
    }

    public void initDao(){
        currencyDao = GlobalData.getInstance().appDatabase.currencyDao();
    }

    public void insertMultiple(List<Currency> currencyList){
        currencyDao.insertMultiple(currencyList);
    }

    public Currency find(String currencyCode){
        return currencyDao.find(currencyCode);
    }

    public long insert(Currency currency){
        return currencyDao.insert(currency);
    }

    public List<Currency> all(){
        return currencyDao.all();
    }

    public void insertMultiple(Currency currency){
        currencyDao.insertMultiple(currency);
    }

    public void update(Currency currency){
        currencyDao.updateMultiple(currency);
    }

    public void updateMultiple(List<Currency> currencyList){
        currencyDao.updateMultiple(currencyList);
    }

    /**
     * Deletes by currency code, the same key that find uses.
     */
    public void deleteByCurrencyCode(String currencyCode){
        currencyDao.deleteByCurrencyCode(currencyCode);
    }

    public void deleteAll(){
        currencyDao.deleteAll();
    }
}
