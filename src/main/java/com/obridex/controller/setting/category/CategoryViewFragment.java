/*
 * Dialog fragment that adds or edits one category or sub-category: its name, transaction type and
 * color, with the changes written to the category repository and a sync log. The caller configures
 * it before it is shown. setCategory switches it to edit mode, and a non-empty parentId makes a
 * new entry a sub-category that takes its parent's color and type. The button handlers change the
 * working fields and set hasChanged. save checks the name against a list loaded on a background
 * thread, then writes on another thread and reports through OnCompletedListener on the UI thread.
 * Delete and discard both ask for confirmation first.
 */
package com.obridex.controller.setting.category;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obridex.Constant.ColorName;
import com.obridex.Constant.DataAction;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Category;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.MyDatabase;
import com.obridex.model.GlobalData;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.YesNoDialogFragment;

import java.util.Date;
import java.util.List;

public class CategoryViewFragment extends BaseFragment {
    /**
     * Taken from GlobalData when the fragment is constructed; worker threads use it to post UI
     * updates and listener calls back to the main thread.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    /**
     * Null means add mode and non-null means edit mode; this drives view visibility, the title,
     * the back-button behaviour and whether save inserts or updates.
     */
    private Category category;

    private List<Category> categoryList;
    /**
     * Filled asynchronously by initFullCategoryList; while it is still null, isCategoryNameExist
     * reports no duplicates.
     */
    private List<Category> categoryFullList;

    /**
     * Working copies edited by the UI; the defaults apply to a new top-level category and are
     * replaced by setCategory or, for a new sub-category, by the parent values.
     */
    private String categoryName = "";
    /**
     * Only the strings "Income" and "Expense" are compared; any value other than "Income" is
     * displayed with the expense title.
     */
    private String transactionType = "Expense";
    /**
     * Passed straight to Color.parseColor, so it must be a color string that method accepts or it
     * throws IllegalArgumentException.
     */
    private String categoryColor = ColorName.ORANGE;

    /**
     * Set only when a handler actually changes a value; while it is false, save just dismisses and
     * nothing is written.
     */
    private boolean hasChanged = false;

    private Button buttonSave;
    private Button buttonDelete;

    private View viewSubCategory;

    private TextView textViewName;
    private TextView textViewType;
    private TextView textViewTitle;
    private TextView textViewTotalSubCategory;
    private LinearLayout linearLayoutSegment;
    private ImageView imageViewColor;

    View rootView;

    /**
     * Read by initTextView, so it must be set before the view is created; updateCategory also
     * copies it into the edited entity's parent id.
     */
    public String parentId = "";
    public String parentColor = "";
    public String parentTransactionType = "";

    private OnCompletedListener onCompletedListener;

    //region LifeCycle/////////////////////////////////////////////////////////////////////////////
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the style is in place before the dialog is built: no title bar, app
        // dialog theme.
        setStyle(STYLE_NO_TITLE,R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_view, container, false);
        // Must run after inflation because every init step looks up views in rootView.
        init();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    //endregion/////////////////////////////////////////////////////////////////////////////////////

    private void init() {
        initTextView();
        initButtonCallBack();
        // Starts loading all categories for the duplicate-name check; save may run before the load
        // finishes.
        initFullCategoryList();
    }

    private void initTextView(){
        textViewName = rootView.findViewById(R.id.textViewName);
        textViewType = rootView.findViewById(R.id.textViewType);
        imageViewColor = rootView.findViewById(R.id.imageViewColor);
        buttonSave = rootView.findViewById(R.id.buttonSave);
        buttonDelete = rootView.findViewById(R.id.buttonDelete);
        viewSubCategory = rootView.findViewById(R.id.viewSubCategory);
        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewTotalSubCategory = rootView.findViewById(R.id.textViewTotalSubCategory);
        linearLayoutSegment = rootView.findViewById(R.id.linearLayoutSegment);

        // Add mode shows the income/expense segment and Save, and hides Delete and the
        // sub-category row; edit mode shows the type as fixed text, and changes are saved through
        // the back button instead.
        if (category == null) {
            textViewType.setVisibility(View.INVISIBLE);
            linearLayoutSegment.setVisibility(View.VISIBLE);
            buttonSave.setVisibility(View.VISIBLE);
            buttonDelete.setVisibility(View.INVISIBLE);
            viewSubCategory.setVisibility(View.INVISIBLE);
        } else {
            if (transactionType.equals("Income")){
                textViewType.setText(getString(R.string.income_title));
            }
            else {
                textViewType.setText(getString(R.string.expense_title));
            }

            textViewType.setVisibility(View.VISIBLE);
            linearLayoutSegment.setVisibility(View.INVISIBLE);
            buttonSave.setVisibility(View.INVISIBLE);
            buttonDelete.setVisibility(View.VISIBLE);
            viewSubCategory.setVisibility(View.VISIBLE);
        }

        // Title comes from two flags, e.g. parentId "p1" with category null gives
        // add_sub_category, and empty parentId with a category gives edit_category.
        if (parentId.isEmpty()) {
            if (category != null) {
                textViewTitle.setText(R.string.edit_category);
            }
            else {
                textViewTitle.setText(R.string.add_category);
            }
        }
        else {
            if (category != null) {
                textViewTitle.setText(R.string.edit_sub_category);
            }
            else {
                textViewTitle.setText(R.string.add_sub_category);
                // A new sub-category inherits its parent's color and type, overwriting the
                // defaults; parentColor must therefore be a parseable color whenever parentId is
                // set.
                categoryColor = parentColor;
                transactionType = parentTransactionType;
            }

            // A sub-category's type is always read-only, even when adding, so the segment chosen
            // above is hidden again here.
            textViewType.setVisibility(View.VISIBLE);
            linearLayoutSegment.setVisibility(View.INVISIBLE);

            if (transactionType.equals("Income")){
                textViewType.setText(getString(R.string.income_title));
            }
            else {
                textViewType.setText(getString(R.string.expense_title));
            }
        }

        // The segment background only matters when the segment is visible, i.e. when adding a
        // top-level category.
        if (linearLayoutSegment.getVisibility() == View.VISIBLE) {
            if (transactionType.equals("Expense")) {
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_expense);
            }
            else {
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_income);
            }
        }

        textViewName.setText(categoryName);
        imageViewColor.setBackgroundColor(Color.parseColor(categoryColor));

        // Loads the sub-category count in the background; does nothing in add mode.
        initTotalSubCategory();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode back acts as save, which simply dismisses when nothing changed; in
                // add mode an empty name closes at once, otherwise the user confirms discarding.
                if (category != null) {
                    save();
                } else {
                    if (categoryName.isEmpty()) {
                        dismiss();
                    } else {
                        exitWithoutSave();
                    }
                }
            }
        });

        // These locals shadow the fields of the same name but look up the same view ids, so they
        // refer to the same buttons.
        Button buttonDelete = rootView.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
                yesNoDialogFragment.setTitle(getString(R.string.delete_title));
                yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
                yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                    @Override
                    public void onYesClick() {
                        // deleteCategory only starts a thread, so the dialog is dismissed before
                        // the delete finishes; the listener runs later on the UI thread.
                        deleteCategory();
                        dismiss();
                    }
                });
                yesNoDialogFragment.showInstantly();
            }
        });

        Button buttonSave = rootView.findViewById(R.id.buttonSave);
        buttonSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        Button buttonName = rootView.findViewById(R.id.buttonName);
        buttonName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setTitle(getString(R.string.category_name));
                editTextFragment.setText(categoryName);
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String editTextResult) {
                        // Only a different result marks the form changed, so reopening the editor
                        // and confirming the same text leaves hasChanged untouched.
                        if (!categoryName.equals(editTextResult)) {
                            hasChanged = true;
                            categoryName = editTextResult;
                            textViewName.setText(categoryName);
                        }
                    }
                });
                editTextFragment.show();
            }
        });

        Button buttonIncome = rootView.findViewById(R.id.buttonIncome);
        buttonIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the side that is already selected does nothing, so hasChanged is not set
                // by a no-op tap.
                if (transactionType.equals("Expense")) {
                    linearLayoutSegment.setBackgroundResource(R.drawable.segment2_income);
                    hasChanged = true;
                    transactionType = "Income";
                }
            }
        });

        Button buttonExpense = rootView.findViewById(R.id.buttonExpense);
        buttonExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (transactionType.equals("Income")) {
                    linearLayoutSegment.setBackgroundResource(R.drawable.segment2_expense);
                    hasChanged = true;
                    transactionType = "Expense";
                }
            }
        });

        Button buttonColor = rootView.findViewById(R.id.buttonColor);
        buttonColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CategoryColorListFragment categoryColorListFragment = new CategoryColorListFragment();
                categoryColorListFragment.setSelectedColor(categoryColor);
                categoryColorListFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Closing the picker on the current color, or without choosing one, leaves
                        // the color and hasChanged unchanged.
                        if (!categoryColor.equals(categoryColorListFragment.selectedColor)) {
                            hasChanged = true;
                            categoryColor = categoryColorListFragment.getSelectedColor();
                            imageViewColor.setBackgroundColor(Color.parseColor(categoryColor));
                        }
                    }
                });
                categoryColorListFragment.show();
            }
        });

        Button buttonSubCategory = rootView.findViewById(R.id.buttonSubCategory);
        buttonSubCategory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SubCategoryListFragment subCategoryListFragment = new SubCategoryListFragment();
                // The list is scoped to the category being edited; on dismiss the count is
                // reloaded because sub-categories may have been added or removed there.
                subCategoryListFragment.parentCategory = category;
                subCategoryListFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        initTotalSubCategory();
                    }
                });
                subCategoryListFragment.show();
            }
        });
    }

    /**
     * Counts on a worker thread, then posts the text to the UI thread; errors are printed and the
     * label keeps its old value.
     */
    private void initTotalSubCategory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (category == null) {
                        return;
                    }

                    final int total = CategoryRepository.getInstance().getTotalSubCategory(category.getCategoryId());
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The int is concatenated into a String because setText(int) would
                                // treat the number as a string resource id.
                                textViewTotalSubCategory.setText("" + total);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    private void initFullCategoryList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // If the query throws, the field stays null and every name passes the
                    // duplicate check.
                    categoryFullList = CategoryRepository.getInstance().all();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    /**
     * Must be called before the view is created, since initTextView reads these fields; passing
     * null throws a NullPointerException at getName.
     */
    public void setCategory(Category category) {
        this.category = category;

        this.categoryName = category.getName();
        this.transactionType = category.getTransactionType();
        this.categoryColor = category.getColor();
    }

    /**
     * Checks run in order: unchanged closes, an empty name shows a message and keeps the dialog
     * open, a duplicate name does the same, and otherwise the write starts on a worker thread and
     * the dialog closes without waiting for it.
     */
    private void save() {
        if (!hasChanged) {
            dismiss();
            return;
        }

        if (categoryName.isEmpty()) {
            displayMessage(getString(R.string.category_title), getString(R.string.missing_category_name));
            return;
        }

        if (category == null) {
            // An empty id means no entry is skipped, so any existing category with this name
            // counts.
            if (isCategoryNameExist(categoryName, "")) {
                displayMessage(getString(R.string.category_name), getString(R.string.the_category_name_already_exist));
                return;
            }
        }
        else {
            // Passing its own id skips the category being edited; e.g. changing only the color of
            // "Food" does not flag its own "Food" entry.
            if (isCategoryNameExist(categoryName, category.getCategoryId())) {
                displayMessage(getString(R.string.category_name), getString(R.string.the_category_name_already_exist));
                return;
            }
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (category == null){
                        createNewCategory();
                    } else {
                        updateCategory();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

        dismiss();
    }

    /**
     * Names are matched with String.equals, so the match is case-sensitive ("food" does not match
     * "Food"), and the search covers the whole loaded list rather than one type or parent.
     */
    private boolean isCategoryNameExist(String categoryName, String categoryId) {
        if (categoryFullList == null) {
            return false;
        }

        // The loop variable shadows the category field inside this method.
        for (Category category: categoryFullList) {
            if (!categoryId.isEmpty() && category.getCategoryId().equals(categoryId)) {
                continue;
            }

            if (category.getName().equals(categoryName)) {
                return true;
            }
        }

        return false;
    }

    private void createNewCategory(){
        // For a new sub-category, transactionType was already set to parentTransactionType in
        // initTextView, so the sequence is taken from the parent's type.
        int sequence = CategoryRepository.getInstance().nextSequence(transactionType);
        Date date = new Date();

        Category category = new Category();
        category.setSequence(sequence);
        category.setName(categoryName);
        category.setParentId("");
        category.setUpdatedAt(date);
        category.setCreatedAt(date);
        category.setColor(categoryColor);
        category.setTransactionType(transactionType);
        category.setCategoryId(MyDatabase.generateId());

        // A sub-category overrides the empty parent id and the type with the parent's values.
        if(!parentId.isEmpty()){
            category.setParentId(parentId);
            category.setTransactionType(parentTransactionType);
        }

        CategoryRepository.getInstance().insert(category);
        // Logs the creation in the sync table, keyed by entity name and id.
        DataSyncRepository.getInstance().insert("Category", category.getCategoryId(), DataAction.CREATE);

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onCompletedListener != null) {
                    onCompletedListener.onCompleted();
                }
            }
        });
    }

    private void updateCategory() {
        // Repeats the guard in save, so a direct call with no changes writes nothing.
        if (!hasChanged) {
            return;
        }

        // Compares against the entity's old values before they are overwritten below; reordering
        // would lose the old name that transactions are matched by.
        if (!category.getName().equals(categoryName) || !category.getColor().equals(categoryColor)) {
            TransactionRepository.getInstance().updateTransactionOnCategoryChanged(category.getName(), categoryName, categoryColor);
        }

        category.setName(categoryName);
        category.setParentId(parentId);
        category.setUpdatedAt(new Date());
        category.setColor(categoryColor);
        category.setTransactionType(transactionType);

        CategoryRepository.getInstance().update(category);
        // Logs the update in the sync table under the same entity name and id.
        DataSyncRepository.getInstance().insert("Category", category.getCategoryId(), DataAction.UPDATE);

        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onCompletedListener != null) {
                    onCompletedListener.onCompleted();
                }
            }
        });
    }


    private void deleteCategory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Removes the entity on a worker thread; the listener is posted to the UI
                    // thread only if the delete does not throw.
                    CategoryRepository.getInstance().delete(category);
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (onCompletedListener != null) {
                                    onCompletedListener.onCompleted();
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Asks before discarding a named new category; choosing No leaves the dialog open with its
     * edits intact.
     */
    private void exitWithoutSave() {
        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
        yesNoDialogFragment.setTitle(getString(R.string.exit_title));
        yesNoDialogFragment.setMessage(getString(R.string.exit_without_save));
        yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
        yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
            @Override
            public void onYesClick() {
                dismiss();
            }
        });
        yesNoDialogFragment.showInstantly();
    }

    /**
     * The listener is called on the UI thread after a create, update or delete, never when the
     * dialog closes without writing.
     */
    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    public interface OnCompletedListener {
        void onCompleted();
    }
}
