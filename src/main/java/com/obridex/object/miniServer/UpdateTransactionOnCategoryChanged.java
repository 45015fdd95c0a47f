package com.obridex.object.miniServer;

/**
 * A category renamed on the desktop page: its old and new name and its colour.
 */
public class UpdateTransactionOnCategoryChanged {
    private String oldCategory;
    private String newCategory;
    private String color;

    public String getOldCategory() {
        return oldCategory;
    }

    public String getNewCategory() {
        return newCategory;
    }

    public String getColor() {
        return color;
    }
}
