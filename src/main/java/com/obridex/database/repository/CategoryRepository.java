/*
 * Stores and reads categories, which form a tree through parentId, and deletes a category together
 * with every category below it. delete walks the whole category list in memory to collect all
 * descendants. It deletes each one by id and queues a Category DELETE with DataSyncRepository for
 * each, then deletes the category itself. The DAO is read from GlobalData's appDatabase when the
 * singleton is built and is refreshed by initDao.
 */
package com.obridex.database.repository;

import com.obridex.Constant.DataAction;
import com.obridex.database.dao.CategoryDao;
import com.obridex.database.entity.Category;
import com.obridex.model.GlobalData;

import java.util.ArrayList;
import java.util.List;

public class CategoryRepository {
    private static final CategoryRepository ourInstance = new CategoryRepository();

    CategoryDao categoryDao = GlobalData.getInstance().appDatabase.categoryDao();

    public static CategoryRepository getInstance() {
        return ourInstance;
    }

    private CategoryRepository() {
    }

    public void initDao(){
        categoryDao = GlobalData.getInstance().appDatabase.categoryDao();
    }

    public void saveAll(List<Category> categoryList){
        categoryDao.insertMultiple(categoryList);
    }

    public long insert(Category category){
        return categoryDao.insert(category);
    }

    public void update(Category category){
        categoryDao.updateMultiple(category);
    }

    public void updateMultiple(List<Category> categoryList){
        categoryDao.updateMultiple(categoryList);
    }

    /**
     * Descendants go first. The category passed in is then deleted through deleteMultiple and gets
     * no DataSync entry in this method.
     */
    public void delete(Category category){
        deleteSubCategory(category);
        categoryDao.deleteMultiple(category);
    }

    public void deleteByCategoryId(String categoryId){
        categoryDao.deleteByCategoryId(categoryId);
    }

    private void deleteSubCategory(Category category){
        List<Category> categoryList = all();
        List<Category> categoryToDelete = new ArrayList<>();

        scanSubCategory(categoryList, categoryToDelete, category.getCategoryId());
        for(Category c : categoryToDelete){
            DataSyncRepository.getInstance().insert("Category",c.getCategoryId(), DataAction.DELETE);
            deleteByCategoryId(c.getCategoryId());
        }
    }

    /**
     * Works depth first: for a tree A > B > C, deleting A collects B, then C. All entries come
     * from one list, so the indexOf check finds an object that was already collected and stops a
     * parentId cycle from recursing forever.
     */
    private void scanSubCategory(List<Category> categoryList, List<Category> categoryToDelete, String categoryId){
        for(Category c: getCategoryByParentId(categoryList, categoryId)){
            int i = categoryToDelete.indexOf(c);
            if(i < 0){
                categoryToDelete.add(c);
                scanSubCategory(categoryList, categoryToDelete, c.getCategoryId());
            }
        }
    }

    /**
     * Calls equals on each category's parentId, so a category with a null parentId throws
     * NullPointerException.
     */
    private List<Category> getCategoryByParentId(List<Category> categoryList, String parentId){
        List<Category> categories = new ArrayList<>();
        for(Category c : categoryList){
            if(c.getParentId().equals(parentId)){
                categories.add(c);
            }
        }

        return categories;
    }

    public List<Category> all(){
        return categoryDao.all();
    }

    public int getTotalSubCategory(String parentId){
        return categoryDao.getTotalSubCategory(parentId);
    }

    public List<Category> allSortBySequence(){
        return categoryDao.allSortBySequence();
    }

    public List<Category> getChildCategory(String parentId){
        return categoryDao.getChildCategory(parentId);
    }

    public Category find(String categoryId){
        return categoryDao.find(categoryId);
    }

    /**
     * Returns one past lastSequence for the given transactionType, so 7 gives 8.
     */
    public int nextSequence(String transactionType){
        return categoryDao.lastSequence(transactionType) + 1;
    }

    public void insertMultiple(List<Category> categoryList){
        categoryDao.insertMultiple(categoryList);
    }

    public void insertMultiple(Category category){
        categoryDao.insertMultiple(category);
    }

    public int getLastSequence(String transactionType){
        return categoryDao.lastSequence(transactionType);
    }

    /**
     * Clears all categories without queuing any DataSync entries.
     */
    public void deleteAll(){
        categoryDao.deleteAll();
    }
}
