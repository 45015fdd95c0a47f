/*
 * Binds BaseDataSync to Category; adds no fields or behaviour of its own.
 */
package com.obridex.object.dataSync;

import com.obridex.database.entity.Category;

public class CategoryDataSync extends BaseDataSync<Category> {
}
