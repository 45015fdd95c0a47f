package com.obridex.widget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;

import com.obridex.R;
import com.obridex.base.BaseFragment;

import java.util.Calendar;

/**
 * Drop-down date picker shown under the caller's header. The header strip of headerHeight pixels
 * stays transparent and lets touches through, so the caller's date button can still be tapped to
 * close it. The picker writes every change into the calendar handed to setCalendar, which is the
 * caller's own object, and reports it through OnDateChangedListener.
 */
public class DatePickerDialogFragment extends BaseFragment {
    View rootView;
    private DatePicker datePicker;

    private Calendar calendar = Calendar.getInstance();
    private int headerHeight = 0;
    private boolean isDateChanged = false;

    private OnDateChangedListener onDateChangedListener;

    public interface OnDateChangedListener {
        void onDateChanged(Calendar calendar);
    }

    public DatePickerDialogFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_date_picker_dialog, container, false);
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
        datePicker = rootView.findViewById(R.id.datePicker);

        initButtonCallBack();
        initView();
    }

    private void initButtonCallBack() {
        // A tap on the dimmed area below the picker closes it.
        View viewBackground = rootView.findViewById(R.id.viewBackground);
        viewBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    private void initView() {
        View viewHeader = rootView.findViewById(R.id.viewHeader);
        ViewGroup.LayoutParams layoutParams = viewHeader.getLayoutParams();
        layoutParams.height = headerHeight;
        viewHeader.setLayoutParams(layoutParams);

        // Calendar.MONTH and the picker both count months from zero, so the month passes through
        // unchanged.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), new DatePicker.OnDateChangedListener() {
            @Override
            public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Only year, month and day are replaced, so the time of day is kept.
                calendar.set(year, monthOfYear, dayOfMonth);
                isDateChanged = true;
                if (onDateChangedListener != null)
                    onDateChangedListener.onDateChanged(calendar);
            }
        });
    }

    /**
     * Must be set before the view is created. The picker opens on this calendar's day and changes
     * it in place.
     */
    public void setCalendar(Calendar calendar) {
        this.calendar = calendar;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public boolean isDateChanged() {
        return isDateChanged;
    }

    public void setOnDateChangedListener(OnDateChangedListener onDateChangedListener) {
        this.onDateChangedListener = onDateChangedListener;
    }
}
