/*
 * A dialog-styled fragment that shows a start and an end date as formatted labels and lets the
 * user replace either one through the system date picker. The caller must supply both dates with
 * setStartDate and setEndDate before the view is created, because initView formats them at once
 * and each button seeds its picker from them. Both buttons share one Calendar and the
 * isStartDateSelected flag. The flag set at click time decides whether onDateRangePickerChanged
 * stores the picked date as the start or the end and which label it refreshes, and the getters
 * return the latest picked values.
 */
package com.obridex.widget;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class DateRangeFragment extends BaseFragment {
    private DatePickerDialog datePickerDialog;
    /**
     * The pattern gives an abbreviated weekday, an unpadded day, an abbreviated month and a
     * four-digit year, using the default locale; both labels and every later update use it.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E, d MMM yyyy");
    /**
     * One Calendar is reused by both buttons only to carry the current date into the picker. Each
     * click resets it with setTime, so nothing from an earlier click carries over.
     */
    private Calendar calendar = Calendar.getInstance();

    View rootView;
    private TextView textViewStartDate;
    private TextView textViewEndDate;


    private Date startDate;
    private Date endDate;

    /**
     * Set by the button that opened the picker and read when the picker returns, so that only one
     * dialog's result has to be routed at a time.
     */
    private boolean isStartDateSelected;

    public DateRangeFragment() { }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style has to be set in onCreate, before the dialog is built, so that it takes
        // effect: no title bar, with the app's dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        rootView = inflater.inflate(R.layout.fragment_date_range, container, false);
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
        // The labels are looked up before initView runs, which writes into them.
        textViewStartDate = rootView.findViewById(R.id.textViewStartDate);
        textViewEndDate = rootView.findViewById(R.id.textViewEndDate);

        initButtonCallBack();
        initView();
        initNativeAds(rootView);
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonStartDate = rootView.findViewById(R.id.buttonStartDate);
        buttonStartDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag must be set before the dialog is shown, because
                // onDateRangePickerChanged reads it only when the user confirms.
                isStartDateSelected = true;
                // Calendar.setTime dereferences its argument, so startDate has to be set before
                // this button is tapped.
                calendar.setTime(startDate);
                datePickerDialog = configureDatePickerDialog(calendar);
                datePickerDialog.show();
            }
        });

        Button buttonEndDate = rootView.findViewById(R.id.buttonEndDate);
        buttonEndDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                isStartDateSelected = false;
                calendar.setTime(endDate);
                datePickerDialog = configureDatePickerDialog(calendar);
                datePickerDialog.show();
            }
        });
    }

    private void initView() {
        textViewStartDate.setText(simpleDateFormat.format(startDate));
        textViewEndDate.setText(simpleDateFormat.format(endDate));
    }

    /**
     * A new dialog is built on every tap, opened at the given calendar's date. Calendar.MONTH is
     * zero-based, as the picker expects, so the values pass straight through. On confirm, a fresh
     * Calendar at the current time gets only year, month and day replaced. For example, picking
     * day 15 with month index 2 gives 15 March at the current time of day.
     */
    DatePickerDialog configureDatePickerDialog(Calendar specifyCalendarDate) {
        return new DatePickerDialog(getLifecycleActivity(), new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar calendar = Calendar.getInstance();
                calendar.set(year, month, dayOfMonth);
                onDateRangePickerChanged(calendar.getTime());
            }
        }, specifyCalendarDate.get(Calendar.YEAR), specifyCalendarDate.get(Calendar.MONTH),
                (specifyCalendarDate.get(Calendar.DAY_OF_MONTH)));
    }

    /**
     * This is the single sink for picked dates. It writes the date to the field the flag selects
     * and reformats only that field's label.
     */
    public void onDateRangePickerChanged(Date date) {
        if (this.isStartDateSelected) {
            this.startDate = date;
            textViewStartDate.setText(simpleDateFormat.format(date));
        } else {
            this.endDate = date;
            textViewEndDate.setText(simpleDateFormat.format(date));
        }
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }
}
