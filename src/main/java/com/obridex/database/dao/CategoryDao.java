/*
 * Room query interface for the Category table, which forms a tree through parentId and keeps a
 * separate sequence order for each transactionType. Besides lookups and bulk writes it returns the
 * highest sequence within a type, the direct children of a category and how many there are.
 */
package com.obridex.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.RawQuery;
import androidx.room.Update;
import androidx.sqlite.db.SupportSQLiteQuery;

import com.obridex.database.entity.Category;

import java.util.List;

@Dao
public interface CategoryDao {

    @Query("SELECT * FROM Category")
    List<Category> all();

    @Query("SELECT * FROM Category ORDER BY sequence ASC")
    List<Category> allSortBySequence();

    @Query("SELECT * FROM Category ORDER BY createdAt DESC LIMIT 1")
    Category first();

    @Query("SELECT * FROM Category WHERE categoryId=:id LIMIT 1")
    Category find(String id);

    /**
     * Only categories of the given type are compared, so a larger sequence in another type is not
     * counted.
     */
    @Query("SELECT sequence FROM Category WHERE transactionType=:transactionType ORDER BY sequence DESC LIMIT 1")
    int lastSequence(String transactionType);

    /**
     * Returns direct children only; grandchildren are not included.
     */
    @Query("SELECT * FROM Category WHERE parentId=:parentId")
    List<Category> getChildCategory(String parentId);

    /**
     * Counts the same rows that getChildCategory returns, so the result is 0 when the parent has
     * none.
     */
    @Query("SELECT count(*) as total FROM Category WHERE parentId=:parentId")
    int getTotalSubCategory(String parentId);

    @RawQuery
    List<Category> getDataFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Long getLongFromQuery(SupportSQLiteQuery query);

    @RawQuery
    Double getValueFromQuery(SupportSQLiteQuery query);

    @Query("DELETE FROM Category")
    void deleteAll();

    /**
     * Removes only this row; rows whose parentId names it stay.
     */
    @Query("DELETE FROM Category WHERE categoryId=:categoryId")
    void deleteByCategoryId(String categoryId);

    @Insert
    void insertMultiple(Category... objects);

    @Insert
    void insertMultiple(List<Category> objects);

    @Insert
    long insert(Category object);

    @Update
    void updateMultiple(Category... objects);

    @Update
    void updateMultiple(List<Category> objects);

    @Delete
    void deleteMultiple(Category... objects);

    @Delete
    void deleteMultiple(List<Category> objects);

}
