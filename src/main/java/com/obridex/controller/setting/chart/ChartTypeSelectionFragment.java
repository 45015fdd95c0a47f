/*
 * Offers a menu dialog that opens one of three charts for the account selected on the main screen.
 * init shows that account's name, when there is one, and wires the buttons. Each chart button
 * builds a new chart fragment, gives it mainActivity.selectedAccount as its account and shows it.
 * The back button only dismisses this menu.
 */
package com.obridex.controller.setting.chart;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.chart.main.BalanceChartFragment;
import com.obridex.controller.setting.chart.main.CategoryChartFragment;
import com.obridex.controller.setting.chart.main.TransactionChartFragment;

/**
 * Chart menu: opens the income/expense, category or balance chart of the account selected on the
 * main screen.
 */
public class ChartTypeSelectionFragment extends BaseFragment {

    View rootView;
    /**
     * Filled only in init, so it is not updated if the selection changes while the menu is open.
     */
    private TextView textViewAccountName;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown as a dialog with no title bar, styled by AppDialogTheme.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_chart_type_selection, container, false);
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
        textViewAccountName = rootView.findViewById(R.id.textViewAccountName);
        // With no account selected the label keeps the layout's text, and the chart buttons still
        // pass a null account.
        if (mainActivity.selectedAccount != null) {
            textViewAccountName.setText(mainActivity.selectedAccount.getName());
        }

        initButtonCallBack();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes only this menu; charts already opened are separate fragments.
                dismiss();
            }
        });

        // Each chart reads its account when its view is created, so the account is read at tap
        // time and set before show().
        Button buttonTransactionChart = rootView.findViewById(R.id.buttonTransactionChart);
        buttonTransactionChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a fresh fragment per tap, so no chart state carries over from an earlier
                // tap.
                TransactionChartFragment transactionChartFragment = new TransactionChartFragment();
                transactionChartFragment.account = mainActivity.selectedAccount;
                transactionChartFragment.show();
            }
        });

        Button buttonCategoryChart = rootView.findViewById(R.id.buttonCategoryChart);
        buttonCategoryChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryChartFragment categoryChartFragment = new CategoryChartFragment();
                categoryChartFragment.account = mainActivity.selectedAccount;
                categoryChartFragment.show();
            }
        });

        Button buttonBalanceChart = rootView.findViewById(R.id.buttonBalanceChart);
        buttonBalanceChart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BalanceChartFragment balanceChartFragment = new BalanceChartFragment();
                balanceChartFragment.account = mainActivity.selectedAccount;
                balanceChartFragment.show();
            }
        });
    }
}
