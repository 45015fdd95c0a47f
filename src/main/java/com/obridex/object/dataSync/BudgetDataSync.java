/*
 * Binds BaseDataSync to Budget; adds no fields or behaviour of its own.
 */
package com.obridex.object.dataSync;

import com.obridex.database.entity.Budget;

public class BudgetDataSync extends BaseDataSync<Budget> {
}
