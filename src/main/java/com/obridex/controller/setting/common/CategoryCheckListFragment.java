/*
 * Lets the user tick categories from a list that is filtered by transaction type, switching
 * between Income and Expense with two segment buttons. The caller supplies the full category list
 * and the selected-ID list through setters before the view is created, since init builds the
 * filtered list immediately. Only categories whose type matches the current filter are shown as
 * rows. The check-all button and the all-checked test both work on the full category list, across
 * both types. Toggling a row adds or removes its ID in the selected list and then recomputes the
 * check-all image from the counts.
 */
package com.obridex.controller.setting.common;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Category;
import com.obridex.model.GlobalData;
import com.obridex.widget.customize.MyTableViewUtils;

import java.util.ArrayList;
import java.util.List;

public class CategoryCheckListFragment extends BaseFragment {
    View rootView;

    MainActivity mainActivity = GlobalData.getInstance().mainActivity;

    private LinearLayout linearLayoutSegment;

    // transaction type
    private boolean isTransactionTypeChecked = true;
    /**
     * Current filter value. It starts as Expense, and onBindViewHolder only sees categories whose
     * getTransactionType equals this string exactly.
     */
    private String transactionType = "Expense";

    /**
     * Starts as an empty list, so the fragment works even without the setter.
     * setSelectedCategoryIdList replaces it with the caller's own list.
     */
    private List<String> selectedCategoryIdList = new ArrayList<String>();
    /**
     * The full set of categories, of every type, used by check-all and by the count comparison.
     */
    private List<Category> categoryList = new ArrayList<Category>();
    /**
     * The subset of categoryList that matches transactionType. It is rebuilt in place so the
     * adapter always reads the same list object.
     */
    private List<Category> categoryFilterList = new ArrayList<Category>();

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;

    private Button buttonCheckAll;

    /**
     * Cached result of the all-checked test, which the check-all click uses to decide whether to
     * select or clear everything.
     */
    private boolean isAllChecked = false;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // remove title
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView  = inflater.inflate(R.layout.fragment_category_check_list, container, false);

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


    // ###########################################################################################
    // #  initialization
    // ###########################################################################################

    private void init() {
        linearLayoutSegment     = rootView.findViewById(R.id.linearLayoutSegment);


        // button call back
        initButtonCallBack();

        // initial recycle view
        initRecycleView();

        // initial view here
        initView();

        // update category list
        updateCategoryFilterList();
    }


    private void initButtonCallBack() {
        // button back
        Button btn = rootView.findViewById(R.id.buttonBack);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryCheckListFragment.this.dismiss();
            }
        });

        // button income
        btn = rootView.findViewById(R.id.buttonIncome);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the segment background changes here. The filter value and the row list are
                // updated next.
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_income);
                transactionType = "Income";
                // Rebuilding the filtered list refreshes the rows. The selection itself stays the
                // same, so ticks on hidden Expense categories are kept.
                updateCategoryFilterList();
            }
        });

        // button expense
        btn = rootView.findViewById(R.id.buttonExpense);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_expense);
                transactionType = "Expense";
                updateCategoryFilterList();
            }
        });


        // check all categories
        buttonCheckAll = rootView.findViewById(R.id.buttonCheckAll);
        buttonCheckAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The direction comes from the cached flag. If only some categories are ticked, a
                // tap selects all of them rather than clearing.
                if (isAllChecked) {
                    isAllChecked = false;
                    buttonCheckAll.setBackgroundResource(R.drawable.checkbox_unchecked);
                    uncheckAllCategory();
                }
                else {
                    isAllChecked = true;
                    buttonCheckAll.setBackgroundResource(R.drawable.checkbox_checked);
                    // Despite its name, this selects every category in the full list, including
                    // those hidden by the current filter.
                    checkAllAccount();
                }
            }
        });

    }


    private void initView() {
        // checkbox
        if (isAllChecked()) {
            buttonCheckAll.setBackgroundResource(R.drawable.checkbox_checked);
        }
        else {
            buttonCheckAll.setBackgroundResource(R.drawable.checkbox_unchecked);
        }
    }


    private void initRecycleView() {
        // initial Recycle view
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }


    /**
     * Rebuilds the visible rows from categoryList. For example, with 4 Expense and 2 Income
     * categories and the Income filter on, it keeps 2 rows. If no category matches, the list is
     * empty and no rows are shown.
     */
    private void updateCategoryFilterList() {
        categoryFilterList.clear();

        for (Category category : categoryList) {
            if (category.getTransactionType().equals(transactionType)) {
                categoryFilterList.add(category);
            }
        }

        myAdapter.notifyDataSetChanged();
    }


    private boolean isAllChecked() {
        // Compares against the full list, not the filtered one. With 4 Expense and 2 Income
        // categories, ticking all 4 visible Expense rows gives 4 against 6, so the result is
        // false.
        if (selectedCategoryIdList.size() == categoryList.size()) {
            isAllChecked = true;
            return true;
        }
        else {
            isAllChecked = false;
            return false;
        }
    }


    private void checkAllAccount() {
        // Clearing before adding keeps the ID count equal to the category count, so the following
        // count test reads as all checked.
        selectedCategoryIdList.clear();
        for (Category category : categoryList) {
            selectedCategoryIdList.add(category.getCategoryId());
        }

        // Rebinds the visible rows so their check marks match the updated selection.
        myAdapter.notifyDataSetChanged();
    }


    private void uncheckAllCategory() {
        selectedCategoryIdList.clear();

        myAdapter.notifyDataSetChanged();
    }


    /**
     * Runs after every single-row toggle, using the same full-list count rule as isAllChecked, and
     * also updates the button image.
     */
    private void updateCheckBox() {
        if (selectedCategoryIdList.size() == categoryList.size()) {
            isAllChecked = true;
            buttonCheckAll.setBackgroundResource(R.drawable.checkbox_checked);
        }
        else {
            isAllChecked = false;
            buttonCheckAll.setBackgroundResource(R.drawable.checkbox_unchecked);
        }
    }




    // ###########################################################################################
    // #  RecycleView
    // ###########################################################################################
    // Adapter

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {



        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        public class ViewHolder extends RecyclerView.ViewHolder {
            public TextView textViewName;
            public ImageView imageViewBackground;
            public ImageView imageViewCheckMark;

            public ViewHolder(View v) {
                super(v);
                textViewName = v.findViewById(R.id.textViewName);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewCheckMark = v.findViewById(R.id.imageViewCheckMark);
            }

        }


        // Create new views (invoked by the layout manager)
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent,
                                             int viewType) {
            // create a new view
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_check_list_item, parent, false);

            ViewHolder vh = new ViewHolder(itemView);
            return vh;
        }


        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(final ViewHolder viewHolder, int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            // Get the data model based on position
            final Category category = categoryFilterList.get(position);

            // Set item views based on your views and data model
            viewHolder.textViewName.setText(category.getName());

            // imageViewCheckMark
            if (selectedCategoryIdList.indexOf(category.getCategoryId()) >= 0) {
                viewHolder.imageViewCheckMark.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.imageViewCheckMark.setVisibility(View.INVISIBLE);
            }


            // Re-attached on every bind, so a recycled row always toggles the category it
            // currently displays.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // imageViewCheckMark
                    int index = selectedCategoryIdList.indexOf(category.getCategoryId());
                    if (index >= 0) {
                        viewHolder.imageViewCheckMark.setVisibility(View.INVISIBLE);
                        // The ID is a String, so remove(Object) is called, which deletes its first
                        // occurrence from the caller's list.
                        selectedCategoryIdList.remove(category.getCategoryId());
                    }
                    else {
                        viewHolder.imageViewCheckMark.setVisibility(View.VISIBLE);
                        selectedCategoryIdList.add(category.getCategoryId());
                    }

                    // update check mark
                    updateCheckBox();
                }
            });


            // background image
            MyTableViewUtils.updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, position, categoryFilterList.size());

        }



        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            return categoryFilterList.size();
        }
    }


    // ###########################################################################################
    // #  PUBLIC
    // ###########################################################################################

    public void setSelectedCategoryIdList(List<String> selectedCategoryIdList) {
        // Stores the caller's list without copying it, so every tick and check-all change is made
        // directly in that list.
        this.selectedCategoryIdList = selectedCategoryIdList;
    }

    public void setCategoryList(List<Category> categoryList) {
        // Must be called before the view is created, since init filters this list right away. If
        // it is never called, the list stays empty and no rows are shown.
        this.categoryList = categoryList;
    }
}
