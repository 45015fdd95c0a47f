/*
 * Pairs one filename with a list of ImageSubItem entries; the list starts null and the setter
 * stores the caller's list itself, so later edits to that list show through the getter.
 */
package com.obridex.object;

import java.util.List;

public class ImageJson {
    private String filename;
    private List<ImageSubItem> imageSubItemList;

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public List<ImageSubItem> getImageSubItemList() {
        return imageSubItemList;
    }

    public void setImageSubItemList(List<ImageSubItem> imageSubItemList) {
        this.imageSubItemList = imageSubItemList;
    }
}
