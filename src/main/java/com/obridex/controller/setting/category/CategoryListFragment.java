/*
 * Lists the top-level categories of one transaction type, "Expense" or "Income", in a no-title
 * dialog, loading them off the UI thread in sequence order. categoryList holds every loaded
 * category. categoryFilterList is the adapter's data: the shown subset, rebuilt whenever
 * categories reload or the type button changes. A drag-mode toggle switches rows between
 * tap-to-open and touch-to-drag. A finished drag renumbers the shown categories' sequence values,
 * records a sync update for each, and saves them on a background thread. The add button and row
 * taps open CategoryViewFragment with the full list and reload when it completes.
 */
package com.obridex.controller.setting.category;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.obridex.Constant.DataAction;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Category;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.model.GlobalData;
import com.obridex.widget.customize.MyTableViewUtils;
import com.obridex.widget.recycleViewDragAndDrop.ItemTouchHelperAdapter;
import com.obridex.widget.recycleViewDragAndDrop.SimpleItemTouchHelperCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CategoryListFragment extends BaseFragment{

    View rootView;
    /**
     * Read from the global singleton when the fragment is constructed. It is used only to post
     * work back to the UI thread.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    /**
     * Lets the anonymous listeners reach this fragment's onCreatedListener.
     */
    CategoryListFragment categoryListFragment = this;

    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;
    private ItemTouchHelper touchHelper;
    private SimpleItemTouchHelperCallback dragCallback;
    /**
     * Replaced by reference on each load rather than cleared, so a list handed to
     * CategoryViewFragment earlier is not changed by a later reload.
     */
    private List<Category> categoryList = new ArrayList<>();
    /**
     * One instance kept for the fragment's life, cleared and refilled in place. Drags reorder this
     * list, not categoryList.
     */
    private List<Category> categoryFilterList = new ArrayList<>();


    /**
     * Compared with each category's transaction type using exact equals. Only the Income and
     * Expense buttons change it.
     */
    private String transactionType = "Expense";
    /**
     * Read at bind time and again inside each row's touch listener.
     */
    private boolean isDragEnabled = false;

    LinearLayout linearLayoutSegment;
    ImageView imageViewDrag;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_category_list, container, false);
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

    /**
     * Both views are looked up before the handlers that use them are wired. initRecycleView runs
     * before initCategoryList because the load's UI callback uses myAdapter.
     */
    private void init() {
        imageViewDrag = rootView.findViewById(R.id.imageViewDrag);
        linearLayoutSegment =  rootView.findViewById(R.id.linearLayoutSegment);
        initRecycleView();
        initCategoryList();
        initButtonCallBack();
    }

    private void initRecycleView() {
        recyclerView = rootView.findViewById(R.id.recycleView);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);

        // The callback is built around the adapter, so drag moves and swipes reach onItemMove and
        // onItemDismiss.
        dragCallback = new SimpleItemTouchHelperCallback(myAdapter);
        touchHelper = new ItemTouchHelper(dragCallback);
        touchHelper.attachToRecyclerView(recyclerView);

        dragCallback.setOnDragDoneListener(new SimpleItemTouchHelperCallback.OnDragDoneListener() {
            @Override
            public void onDragDone() {
                // Persist the new order in the background once a drag finishes
                final List<Category> shownList = new ArrayList<>(categoryFilterList);
                // The copy is shallow: the Category objects are shared, so sequence values set on
                // the thread also show in categoryList. The list itself is safe from later drags
                // or filter rebuilds.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            updateCategoryListSequence(shownList);
                        } catch (Exception ex) {
                            // Failures are only printed; the UI is not told and nothing is
                            // retried.
                            ex.printStackTrace();
                        }
                    }
                });
                thread.start();
            }
        });
    }

    private void initCategoryList() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The list reference is replaced with a fresh, sequence-sorted copy. The
                    // filtered list is rebuilt from it on the UI thread before the rebind.
                    final List<Category> loadedList = CategoryRepository.getInstance().allSortBySequence();
                    // Adapter data is changed and notified on the UI thread, because RecyclerView
                    // requires both to happen there.
                    mainActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                categoryList = loadedList;
                                // The filter must be rebuilt before the notify, or the adapter
                                // would show the entries filtered from the previous list.
                                initCategoryFilterList();
                                myAdapter.notifyDataSetChanged();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Keeps a category only if its parent id is empty and its type equals transactionType,
     * preserving categoryList's sequence order. With type "Expense", a child category, or one of
     * type "Income", is skipped.
     */
    private void initCategoryFilterList() {
        categoryFilterList.clear();
        for (Category category : categoryList) {
            if (!category.getParentId().isEmpty())
                 continue;
            if (!category.getTransactionType().equals(transactionType))
                continue;
            categoryFilterList.add(category);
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

        // Switching type only refilters the already loaded categoryList; it does not reload from
        // the repository.
        Button buttonIncome = rootView.findViewById(R.id.buttonIncome);
        buttonIncome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_income);
                transactionType = "Income";
                initCategoryFilterList();
                myAdapter.notifyDataSetChanged();
            }
        });

        Button buttonExpense = rootView.findViewById(R.id.buttonExpense);
        buttonExpense.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSegment.setBackgroundResource(R.drawable.segment2_expense);
                transactionType = "Expense";
                initCategoryFilterList();
                myAdapter.notifyDataSetChanged();
            }
        });

        Button buttonAdd = rootView.findViewById(R.id.buttonAdd);
        buttonAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike onCategoryClicked, no category is set here. On completion it reloads the
                // list and also fires onCreatedListener if one is registered.
                CategoryViewFragment categoryViewFragment = new CategoryViewFragment();
                categoryViewFragment.setCategoryList(categoryList);
                categoryViewFragment.setOnCompletedListener(new CategoryViewFragment.OnCompletedListener() {
                    @Override
                    public void onCompleted() {
                        initCategoryList();
                        if (categoryListFragment.onCreatedListener != null) {
                            categoryListFragment.onCreatedListener.onCreated();
                        }
                    }
                });
                categoryViewFragment.show();
            }
        });

        Button buttonDrag = rootView.findViewById(R.id.buttonDrag);
        buttonDrag.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A full rebind is needed because each row's icons and touch or click listener are
                // chosen in onBindViewHolder from isDragEnabled.
                if (!isDragEnabled) {
                    isDragEnabled = true;
                    imageViewDrag.setColorFilter(Color.parseColor("#FFAB00"));
                }
                else {
                    isDragEnabled = false;
                    imageViewDrag.setColorFilter(Color.GRAY);
                }

                myAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * Runs on a background thread and numbers the shown categories 0 to n-1 in display order. For
     * example, shown [A, B, C] with C dragged to the top becomes C=0, A=1, B=2. Categories of the
     * other type, and child categories, keep their sequences. A sync entry is recorded per
     * category before the bulk update.
     */
    private void updateCategoryListSequence(List<Category> shownList) {
        int i = 0;
        for (Category category: shownList) {
            category.setSequence(i);
            DataSyncRepository.getInstance().insert("Category", category.getCategoryId(), DataAction.UPDATE);
            i += 1;
        }

        CategoryRepository.getInstance().updateMultiple(shownList);

        // The rebind is posted back to the UI thread, since this method runs on a worker thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                myAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Passes the full list along with the tapped category, then reloads after the editor
     * completes. The row's click handler, not this method, fires onCreatedListener.
     */
    void onCategoryClicked(Category category) {
        CategoryViewFragment categoryViewFragment = new CategoryViewFragment();
        categoryViewFragment.setCategoryList(categoryList);
        categoryViewFragment.setCategory(category);
        categoryViewFragment.setOnCompletedListener(new CategoryViewFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
                initCategoryList();
            }
        });
        categoryViewFragment.show();
    }

    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> implements ItemTouchHelperAdapter {

        /**
         * Moves the item one step at a time by adjacent swaps, shifting the items in between.
         * Moving from 1 to 3 runs swap(1,2) then swap(2,3), so the item ends at 3 and the old
         * items 2 and 3 move up to 1 and 2. Nothing is saved until the drag ends.
         */
        @Override
        public void onItemMove(int fromPosition, int toPosition) {
            if (fromPosition < toPosition) {
                for (int i = fromPosition; i < toPosition; i++) {
                    Collections.swap(categoryFilterList, i, i + 1);
                }
            } else {
                for (int i = fromPosition; i > toPosition; i--) {
                    Collections.swap(categoryFilterList, i, i - 1);
                }
            }
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public void onItemDismiss(int position) {
            // Removes the row only from the shown list; categoryList and the repository are
            // unchanged.
            categoryFilterList.remove(position);
            notifyItemRemoved(position);
        }

        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.fragment_category_list_item, parent, false);
            return new MyAdapter.ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final MyAdapter.ViewHolder viewHolder, final int position) {

            Category category = categoryFilterList.get(position);
            viewHolder.textViewName.setText(category.getName());
            // Color.parseColor throws IllegalArgumentException if the stored color string cannot
            // be parsed.
            viewHolder.imageViewColorDot.setColorFilter(Color.parseColor(category.getColor()));

            if (isDragEnabled == true) {
                viewHolder.imageViewForward.setVisibility(View.INVISIBLE);
                viewHolder.imageViewDrag.setVisibility(View.VISIBLE);
                viewHolder.itemView.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // Rechecked at touch time so that a recycled holder still carrying this
                        // listener stops consuming touches once drag mode is off.
                        if (isDragEnabled == true) {
                            // Returning true consumes the touch, so the drag starts on first touch
                            // without a long press.
                            touchHelper.startDrag(viewHolder);
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
            } else {
                viewHolder.imageViewForward.setVisibility(View.VISIBLE);
                viewHolder.imageViewDrag.setVisibility(View.INVISIBLE);
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The category captured from this bind is opened.
                        onCategoryClicked(category);

                        if (categoryListFragment.onCreatedListener != null) {
                            categoryListFragment.onCreatedListener.onCreated();
                        }
                    }
                });
            }

            // The background is chosen from the row's position and the list size. The full rebinds
            // after reloads, type switches and finished drags keep these values current.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, position, categoryFilterList.size());
        }

        @Override
        public int getItemCount() {
                // The count comes from the filtered list, so it is zero until the background load
                // posts its results.
                return categoryFilterList.size();
        }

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
