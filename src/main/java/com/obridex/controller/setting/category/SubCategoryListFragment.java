/*
 * Shows the sub-categories of one parent category as a dialog list and opens the category editor
 * to add or change them. onCreateView inflates the layout and runs init, which does four things:
 * it sets the title from parentCategory, builds the RecyclerView and its adapter, starts the load
 * and wires the buttons. The load reads every category on a new thread. Back on the UI thread it
 * filters the children of parentCategory into subCategoryList and refreshes the adapter. The
 * editor gets the full categoryList and the parent's fields, and its completion callback repeats
 * the load, so the list reflects each add, edit or delete.
 */
package com.obridex.controller.setting.category;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Category;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.model.GlobalData;
import com.obridex.widget.customize.MyTableViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Dialog listing the sub-categories of one parent category in sequence order. Add and edit go
 * through CategoryViewFragment, which also deletes.
 */
public class SubCategoryListFragment extends BaseFragment {

    /**
     * Set in onCreateView before init runs; every findViewById in this class searches it.
     */
    View rootView;
    /**
     * This is read once at construction. Worker threads use it to post adapter updates back to the
     * UI thread.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;

    /**
     * Must be set before the view is created.
     */
    public Category parentCategory;

    private RecyclerView recyclerView;
    private MyAdapter myAdapter;
    /**
     * Holds every category sorted by sequence, not only the children. Each load replaces the
     * reference rather than filling it, and the editor receives this whole list. Until the first
     * load finishes it is empty, so the dialog opens with no rows.
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * The children of parentCategory, in the order of categoryList. The adapter reads this list.
     */
    private List<Category> subCategoryList = new ArrayList<>();


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_sub_category_list, container, false);
        // init reads rootView and parentCategory, so it has to run after inflation; a null
        // parentCategory throws at the title step.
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

    private void init() {
        TextView textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewTitle.setText(parentCategory.getName());

        // The adapter must exist before the load starts, because the UI-thread callback calls
        // myAdapter.notifyDataSetChanged.
        initRecycleView();
        initCategoryList();
        initButtonCallBack();
    }

    private void initRecycleView() {
        recyclerView = rootView.findViewById(R.id.recycleView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initCategoryList() {
        // Each call starts a new thread so the repository read stays off the UI thread. Two
        // overlapping loads each post their own refresh, and the later assignment to categoryList
        // is the one both refreshes then filter.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    categoryList = CategoryRepository.getInstance().allSortBySequence();
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                // The shown list is rebuilt on the UI thread, so the adapter never
                                // sees it half filled.
                                initSubCategoryList();
                                myAdapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    // A failed read is only logged: categoryList keeps its previous contents and
                    // no refresh is posted.
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Keeps the rows whose parentId equals the parent's categoryId, in categoryList's sequence
     * order. Take a parent with id "A" and categories X (parentId ""), Y ("A") and Z ("A"): the
     * list becomes Y, Z. equals is called on the parent's id, so a category with a null parentId
     * simply does not match.
     */
    private void initSubCategoryList() {
        // Cleared first so that a reload after an edit does not append the children a second time.
        subCategoryList.clear();
        for (Category category : categoryList) {
            if (parentCategory.getCategoryId().equals(category.getParentId())) {
                subCategoryList.add(category);
            }
        }
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button buttonAdd = rootView.findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openCategoryView(null);
            }
        });
    }

    /**
     * A null category adds a new sub-category. The parent fields are set in both modes, because
     * CategoryViewFragment writes parentId back on every save.
     */
    private void openCategoryView(Category category) {
        CategoryViewFragment categoryViewFragment = new CategoryViewFragment();
        categoryViewFragment.setCategoryList(categoryList);
        categoryViewFragment.parentId = parentCategory.getCategoryId();
        categoryViewFragment.parentColor = parentCategory.getColor();
        categoryViewFragment.parentTransactionType = parentCategory.getTransactionType();
        if (category != null) {
            categoryViewFragment.setCategory(category);
        }
        categoryViewFragment.setOnCompletedListener(new CategoryViewFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
                // Reruns the background read and filter, so the list picks up what the editor
                // saved or deleted.
                initCategoryList();
            }
        });
        categoryViewFragment.show();
    }

    /**
     * This class is inner, not static, so it reads subCategoryList and calls openCategoryView of
     * the enclosing fragment.
     */
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_category_list_item, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, final int position) {
            // position indexes subCategoryList, whose size getItemCount reports.
            final Category category = subCategoryList.get(position);
            viewHolder.textViewName.setText(category.getName());
            // Color.parseColor throws IllegalArgumentException for a string it cannot parse; a
            // value such as "#4CAF50" parses.
            viewHolder.imageViewColorDot.setColorFilter(Color.parseColor(category.getColor()));
            // Both visibilities are set on every bind because holders are recycled; here rows show
            // the forward arrow and hide the drag handle.
            viewHolder.imageViewForward.setVisibility(View.VISIBLE);
            viewHolder.imageViewDrag.setVisibility(View.INVISIBLE);
            // Reset on each bind so a recycled row opens the category now at its position; the
            // final local captures that category.
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    openCategoryView(category);
                }
            });

            // Gets the row's position and the current size on every bind, so a row's background is
            // refreshed when the row is recycled into another position.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, position, subCategoryList.size());
        }

        @Override
        public int getItemCount() {
            return subCategoryList.size();
        }

        /**
         * Looks the row's views up once when the row is inflated, so binding only sets their
         * content.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView textViewName;
            public ImageView imageViewColorDot;
            public ImageView imageViewBackground;
            public ImageView imageViewForward;
            public ImageView imageViewDrag;

            public ViewHolder(View v) {
                super(v);
                textViewName = v.findViewById(R.id.textViewName);
                imageViewColorDot = v.findViewById(R.id.imageViewColorDot);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewForward = v.findViewById(R.id.imageViewForward);
                imageViewDrag = v.findViewById(R.id.imageViewDrag);
            }
        }
    }
}
