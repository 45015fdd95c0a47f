/*
 * Passes budget reads and writes straight to BudgetDao through one shared instance, with no logic
 * of its own. The DAO is taken from GlobalData's appDatabase when the class loads, and initDao
 * fetches it again from the current database.
 */
package com.obridex.database.repository;

import com.obridex.database.dao.BudgetDao;
import com.obridex.database.entity.Budget;
import com.obridex.model.GlobalData;

import java.util.List;

public class BudgetRepository {
    private static final BudgetRepository ourInstance = new BudgetRepository();
    /**
     * Package-private and not final, so code in this package can replace it; initDao reassigns it.
     */
    BudgetDao budgetDao = GlobalData.getInstance().appDatabase.budgetDao();

    public static BudgetRepository getInstance() {
        return ourInstance;
    }

    private BudgetRepository() {
    }
    public void initDao(){
        budgetDao = GlobalData.getInstance().appDatabase.budgetDao();
    }

    public List<Budget> allSort(){
        return budgetDao.allSort();
    }

    public List<Budget> all(){
        return budgetDao.all();
    }

    public Budget find(String budgetId){
        return budgetDao.find(budgetId);
    }

    public long insert(Budget budget){
        return budgetDao.insert(budget);
    }
    public void insertMultiple(Budget... budget){
        budgetDao.insertMultiple(budget);
    }
    public void insertMultiple(List<Budget> budgetList){
        budgetDao.insertMultiple(budgetList);
    }
    public void updateMultiple(Budget... budget){
        budgetDao.updateMultiple(budget);
    }

    public void updateMultiple(List<Budget> budgetList){
        budgetDao.updateMultiple(budgetList);
    }
    public void delete(Budget budget){
        budgetDao.deleteMultiple(budget);
    }

    /**
     * budgetId has a unique index on Budget, so at most one stored row can carry this id.
     */
    public void deleteByBudgetId(String budgetId){
        budgetDao.deleteByBudgetId(budgetId);
    }

    public void deleteAll(){
        budgetDao.deleteAll();
    }
}
