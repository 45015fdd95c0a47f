/*
 * Lets the user pick either one entry from a caller-supplied list of labels or a custom start/end
 * date range, shown with no title in the app dialog theme. A single int, dateIndex, holds the
 * choice that the list adapter and the buttons share: a value below 99 is the position of the
 * checked row, and 99 means the custom range row is checked. The caller sets the labels, the dates
 * and the index before the view is created, because init reads them once to build the screen, and
 * the getters return whatever the user picked. Dates that were not set default to the current
 * month. The adjust button opens a DateRangeFragment that writes its dates back here when it is
 * dismissed.
 */
package com.obridex.controller.setting.common;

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

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MyDateUtils;
import com.obridex.widget.DateRangeFragment;
import com.obridex.widget.customize.MyTableViewUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateSelectionFragment extends BaseFragment {

    View rootView;
    private MyAdapter myAdapter;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;

    private TextView textViewDateRange;
    private ImageView imageViewDateRangeCheckMark;

    /**
     * Starts empty, so the list shows no rows if the caller never sets one.
     */
    private List<String> itemList = new ArrayList<>();

    private Date startDate, endDate;
    /**
     * Starts at 0, so the first list row is checked unless the caller sets another index; 99 marks
     * the custom range instead.
     */
    private int dateIndex = 0;

    /**
     * Formats both ends of the range as day/month/year in the default locale, joined by " - "
     * wherever the range text is built.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Set in onCreate so the no-title style and theme are in place before onCreateView builds
        // the view.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_date_selection, container, false);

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
     * The range text and check mark views are looked up first because initView styles them; the
     * list and the buttons are wired before initView applies the stored selection.
     */
    private void init() {

        textViewDateRange = rootView.findViewById(R.id.textViewDateRange);

        imageViewDateRangeCheckMark = rootView.findViewById(R.id.imageViewDateRangeCheckMark);

        initRecycleView();

        initButtonCallBack();

        initView();
    }

    private void initButtonCallBack() {

        // buttonBack -----------------------------------------------------------------------------
        rootView.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dismiss();
            }
        });

        // buttonDateRange ------------------------------------------------------------------------
        rootView.findViewById(R.id.buttonDateRange).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Selects the custom range. On the rebind that follows, every row check mark is
                // hidden, because onBindViewHolder shows one only where dateIndex equals the row
                // position, and 99 matches no row in a list of fewer than 100 entries.
                dateIndex = 99;

                myAdapter.notifyDataSetChanged();

                textViewDateRange.setTextColor(Color.BLACK);
                imageViewDateRangeCheckMark.setVisibility(View.VISIBLE);
            }
        });

        // buttonDateRangeAdjust ------------------------------------------------------------------
        rootView.findViewById(R.id.buttonDateRangeAdjust).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Adjusting is ignored unless the custom range is the current choice, so a tap
                // here never changes the dates while a list row is checked.
                if (dateIndex != 99) {
                    return;
                }

                dateIndex = 99;

                final DateRangeFragment dateRangeFragment = new DateRangeFragment();

                // Seeds the picker with the current range, so it opens on the dates already shown
                // in the range text.
                dateRangeFragment.setStartDate(startDate);
                dateRangeFragment.setEndDate(endDate);
                dateRangeFragment.setOnDismissListener(new OnDismissListener() {

                    @Override
                    public void onDismiss() {

                        // On dismiss the picker's dates replace the stored ones and the range text
                        // is rebuilt from them, while the selection stays at 99.
                        startDate = dateRangeFragment.getStartDate();
                        endDate = dateRangeFragment.getEndDate();

                        String dateRange = (simpleDateFormat.format(startDate) + " - " + simpleDateFormat.format(endDate));
                        textViewDateRange.setText(dateRange);
                    }
                });

                dateRangeFragment.show();
            }
        });
    }

    private void initRecycleView() {

        recyclerView = rootView.findViewById(R.id.recycleView);

        layoutManager = new LinearLayoutManager(getContext());

        recyclerView.setLayoutManager(layoutManager);

        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);
    }

    private void initView() {

        Date date = new Date();

        // Date Range ---------------------------------------------------------------------------------
        if (startDate == null) {

            startDate = MyDateUtils.getInstance().startOfMonth(date);
        }

        if (endDate == null) {

            endDate = MyDateUtils.getInstance().endOfMonth(date);
        }

        String dateRange = (simpleDateFormat.format(startDate) + " - " + simpleDateFormat.format(endDate));
        textViewDateRange.setText(dateRange);

        // Restores the look of the range row from dateIndex: grey text and a hidden check mark
        // when a list row is chosen, black text and a visible check mark for 99 or above.
        if (dateIndex < 99) {

            imageViewDateRangeCheckMark.setVisibility(View.INVISIBLE);

            textViewDateRange.setTextColor(Color.parseColor("#8E8E90"));

        } else {

            textViewDateRange.setTextColor(Color.BLACK);
            imageViewDateRangeCheckMark.setVisibility(View.VISIBLE);
        }
    }


    // itemList ---------------------------------------------------------------------------------
    public void setItemList(List<String> itemList) {

        // The adapter reads this field on every count and bind, so the list should be set before
        // the view is created; a null list would throw in getItemCount.
        this.itemList = itemList;
    }


    // startDate ------------------------------------------------------------------------------------
    public Date getStartDate() {

        return startDate;
    }
    public void setStartDate(Date startDate) {

        this.startDate = startDate;
    }


    // endDate --------------------------------------------------------------------------------------
    public Date getEndDate() {

        return endDate;
    }
    public void setEndDate(Date endDate) {

        this.endDate = endDate;
    }


    // dateIndex ------------------------------------------------------------------------------------
    public int getDateIndex() {

        return dateIndex;
    }
    /**
     * Read by initView and by the adapter; pass 99 to reopen the screen with the custom range
     * checked.
     */
    public void setDateIndex(int dateIndex) {

        this.dateIndex = dateIndex;
    }


    // --------------------------------------------------------------------------------------------
    // Class MyAdapter
    // --------------------------------------------------------------------------------------------
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

        // return viewHolder ------------------------------------------------------------------------
        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_check_list_item, parent, false);

            ViewHolder viewHolder = new ViewHolder(v);

            return viewHolder;
        }

        // onBindViewHolder -------------------------------------------------------------------------
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {

            String name = itemList.get(position);

            viewHolder.textViewName.setText(name);

            // Both branches set the visibility because recycled holders keep it from the row they
            // showed before.
            if (dateIndex == position) {

                viewHolder.imageViewCheckMark.setVisibility(View.VISIBLE);

            } else {

                viewHolder.imageViewCheckMark.setVisibility(View.INVISIBLE);
            }

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // position is the value captured when the row was bound; notifyDataSetChanged
                    // rebinds every row, which refreshes each listener along with the check marks.
                    // The range row is greyed out because a list row is now the choice.
                    dateIndex = position;

                    textViewDateRange.setTextColor(Color.parseColor("#8E8E90"));
                    imageViewDateRangeCheckMark.setVisibility(View.INVISIBLE);

                    myAdapter.notifyDataSetChanged();
                }
            });

            // Passes the row position and the list size to MyTableViewUtils, which sets the row's
            // background image from them.
            MyTableViewUtils.updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, position, itemList.size());
        }

        // getItemCount -----------------------------------------------------------------------------
        @Override
        public int getItemCount() {

            // Follows whatever list is currently set, so the default empty list yields zero rows.
            return itemList.size();
        }


        // --------------------------------------------------------------------------------------------
        // Class ViewHolder
        // --------------------------------------------------------------------------------------------
        public class ViewHolder extends RecyclerView.ViewHolder {

            public TextView textViewName;
            public ImageView imageViewBackground, imageViewCheckMark;

            public ViewHolder(View v) {

                super(v);

                textViewName = v.findViewById(R.id.textViewName);

                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewCheckMark = v.findViewById(R.id.imageViewCheckMark);
            }
        }
    }
}
