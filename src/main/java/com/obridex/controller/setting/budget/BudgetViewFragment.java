/*
 * Shows one budget in a dialog-style fragment where it can be viewed, edited, created, copied or
 * deleted. Callers fill the fields before showing it, either through setBudgetRowData for an
 * existing budget or through copyData for a copy. onCreateView wires the buttons and starts a
 * background load. That load matches the stored comma-separated account and category ids against
 * the global accounts and the repository categories, then posts initView to the main activity's UI
 * thread. Each edit button opens a picker whose dismiss listener updates one field and its label.
 * Save and delete write through the repositories on a worker thread, add a data-sync record and
 * report back through the listeners.
 */
package com.obridex.controller.setting.budget;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.obridex.Constant.DataAction;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.common.AccountCheckListFragment;
import com.obridex.controller.setting.common.CategoryCheckListFragment;
import com.obridex.controller.setting.common.DateSelectionFragment;
import com.obridex.controller.setting.common.TransactionListFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Budget;
import com.obridex.database.entity.Category;
import com.obridex.database.repository.BudgetRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.library.MyDatabase;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.BudgetRowData;
import com.obridex.widget.EditTextAreaFragment;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.YesNoDialogFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BudgetViewFragment extends BaseFragment {

    private TextView textViewName;
    private TextView textViewAmount;
    private TextView textViewAccount;
    private TextView textViewCategory;
    private TextView textViewDate;
    private TextView textViewRemark;
    private TextView textViewAnalysis;
    private TextView textViewAnalysisTitle;

    /**
     * Editable values start as empty defaults here and are overwritten by setBudgetRowData or
     * copyData before the view is built.
     */
    private double amount;
    /**
     * Comma-separated ids as stored in Budget. The init methods read them once, and createBudget
     * or updateBudget rebuild them from the selected id lists just before writing.
     */
    private String accountIdListString;
    private String categoryIdListString;
    /**
     * 0 is all the time, 1 this week, 2 next week, 3 this month and 4 next month, matching both
     * the picker list order and the branches of initTextViewDate.
     */
    private int dateIndex;
    private String remark;

    /**
     * Non-null only after setBudgetRowData. It decides what the back button does and which buttons
     * initView shows.
     */
    private Budget budget;
    private String name;
    /**
     * The id lists are the same instances handed to the check-list pickers and read after they
     * close. The object lists are rebuilt from them for labels and for getDecimal.
     */
    private List<Account> accountList;
    private List<Account> selectedAccountList;
    private List<String> selectedAccountIdList;
    private List<Category> selectedCategoryList;
    private List<String> selectedCategoryIdList;
    private List<Category> categoryList;

    private List<Budget> budgetList;
    /**
     * Id lookups filled by the init methods. updateSelectedCategory reads categoryIdMap, while
     * updateSelectedAccount goes through GlobalData instead.
     */
    private Map<String, Account> accountIdMap;
    private Map<String, Category> categoryIdMap;

    /**
     * Period bounds. For indexes 1 to 4 initTextViewDate recomputes them from today. For index 0
     * they stay as given.
     */
    private Date startDate;
    private Date endDate;
    private SimpleDateFormat simpleDateFormat;

    private Button buttonSave;
    private Button buttonCopy;
    private Button buttonDelete;
    private ConstraintLayout constraintLayoutAnalysis;

    private boolean hasChanged;
    private boolean isCopied;
    private LocalData localData;
    MainActivity mainActivity;
    private GlobalData globalData;

    private OnCompletedListener onCompletedListener;
    private OnDeletedListener onDeletedListener;
    /**
     * Row of the budget on display, whose transaction list feeds the analysis count. It stays null
     * for new or copied budgets, which makes save create rather than update.
     */
    private BudgetRowData budgetRowData;

    View rootView;

    /**
     * Shared state comes from the GlobalData singleton at construction, so accountList is the
     * global list as it was then. initSelectedAccountList reads it again later.
     */
    public BudgetViewFragment() {
        this.localData = GlobalData.getInstance().localData;
        this.mainActivity = GlobalData.getInstance().mainActivity;
        this.globalData = GlobalData.getInstance();

        name = "";
        amount = 0;
        accountIdListString = "";
        categoryIdListString = "";
        dateIndex = 0;
        remark = "";

        accountList = GlobalData.getInstance().accounts;
        selectedAccountList = new ArrayList<>();
        selectedAccountIdList = new ArrayList<>();
        selectedCategoryList = new ArrayList<>();
        selectedCategoryIdList = new ArrayList<>();
        categoryList = new ArrayList<>();
        budgetList = new ArrayList<>();
        accountIdMap = new HashMap<>();
        categoryIdMap = new HashMap<>();

        simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy");
        hasChanged = false;
        isCopied = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Removes the title bar and applies the app's dialog theme, so the fragment appears as a
        // dialog.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_budget_view, container, false);
        // init only starts an asynchronous load, so this view is returned before initView fills in
        // its labels.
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
     * The view fields must be assigned before initCategoryList runs, because the load it starts
     * ends by calling initView, which writes to all of them.
     */
    private void init() {
        this.textViewName = rootView.findViewById(R.id.textViewName);
        this.textViewAmount = rootView.findViewById(R.id.textViewAmount);
        this.textViewAccount = rootView.findViewById(R.id.textViewAccount);
        this.textViewCategory = rootView.findViewById(R.id.textViewCategory);
        this.textViewDate = rootView.findViewById(R.id.textViewDate);
        this.textViewRemark = rootView.findViewById(R.id.textViewRemark);
        this.textViewAnalysis = rootView.findViewById(R.id.textViewAnalysis);
        this.textViewAnalysisTitle = rootView.findViewById(R.id.textViewAnalysisTitle);
        this.constraintLayoutAnalysis = rootView.findViewById(R.id.constraintLayoutAnalysis);
        this.initButtonCallBack();
        this.initCategoryList();
    }

    private void initButtonCallBack() {
        Button b = rootView.findViewById(R.id.buttonBack);
        b.setOnClickListener(v -> {
            // An existing budget is saved without asking. A new one with a name asks before
            // leaving, and a new one with an empty name closes at once.
            if (budget != null) {
                save();
            } else {
                if (!name.isEmpty()) {
                    exitWithoutSave();
                } else {
                    dismiss();
                }
            }
        });

        this.buttonSave = rootView.findViewById(R.id.buttonSave);
        this.buttonSave.setOnClickListener(v -> {
            save();
        });

        this.buttonDelete = rootView.findViewById(R.id.buttonDelete);
        this.buttonDelete.setOnClickListener(v -> {
            YesNoDialogFragment fragment = new YesNoDialogFragment();
            fragment.setButtonNoTitle(getString(R.string.cancel));
            fragment.setTitle(getString(R.string.delete_title));
            fragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
            // delete runs only on Yes. The cancel button just closes the confirmation.
            fragment.setOnYesClickedListener(() -> {
                delete();
            });
            fragment.showInstantly();
        });

        this.buttonCopy = rootView.findViewById(R.id.buttonCopy);
        this.buttonCopy.setOnClickListener(v -> {
            onCopyClicked();
        });

        b = rootView.findViewById(R.id.buttonName);
        b.setOnClickListener(v -> {
            EditTextFragment fragment = new EditTextFragment();
            fragment.setText(name);
            fragment.setTitle(getString(R.string.name));
            fragment.setOnDismissListener(result -> {
                // The name changes only when the text differs, so opening and closing the editor
                // without typing leaves the state alone.
                if (!result.equals(name)) {
                    hasChanged = true;
                    name = result;
                    textViewName.setText(name);
                }
            });
            fragment.show();
        });

        b = rootView.findViewById(R.id.buttonAmount);
        b.setOnClickListener(v -> {
            EditTextFragment fragment = new EditTextFragment();
            fragment.setNumeric(true);
            fragment.setText(MyUtils.removeTrailingZero(Double.toString(amount)));
            fragment.setTitle(getString(R.string.amount_title));
            fragment.setOnDismissListener(result -> {
                try {
                    // parseDouble throws on text that is not a number, and the catch below
                    // swallows it. An equal value, such as 150 entered over 150.0, changes
                    // nothing.
                    Double d = Double.parseDouble(result);
                    if (d != amount) {
                        hasChanged = true;
                        amount = d;
                        // Formatted with the decimal places of the first selected account, or 2
                        // when no account is selected.
                        textViewAmount.setText(MyUtils.formatCurrency(amount, getDecimal()));
                    }
                } catch (Exception err) {
                    // Non-numeric input keeps the previous amount
                }
            });
            fragment.show();
        });

        b = rootView.findViewById(R.id.buttonAccount);
        b.setOnClickListener(v -> {
            AccountCheckListFragment fragment = new AccountCheckListFragment();
            fragment.setSelectedAccountIdList(selectedAccountIdList);
            // Marks a change and rebuilds the selection on every dismiss, even when the picked
            // accounts are unchanged.
            fragment.setOnDismissListener(() -> {
                hasChanged = true;
                updateSelectedAccount();
                textViewAccount.setText(getAccountNameListString());
            });
            fragment.show();
        });

        b = rootView.findViewById(R.id.buttonCategory);
        b.setOnClickListener(v -> {
            CategoryCheckListFragment fragment = new CategoryCheckListFragment();
            fragment.setSelectedCategoryIdList(selectedCategoryIdList);
            // The picker gets the full category list loaded by initSelectedCategoryList, sorted by
            // sequence.
            fragment.setCategoryList(categoryList);
            fragment.setOnDismissListener(() -> {
                hasChanged = true;
                updateSelectedCategory();
                textViewCategory.setText(getCategoryNameListString());
            });
            fragment.show();
        });

        b = rootView.findViewById(R.id.buttonDate);
        b.setOnClickListener(v -> {
            // This order fixes the meaning of dateIndex, so inserting or reordering entries here
            // shifts every saved index.
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.all_the_time));
            list.add(getString(R.string.this_week));
            list.add(getString(R.string.next_week));
            list.add(getString(R.string.this_month));
            list.add(getString(R.string.next_month));
            DateSelectionFragment dateSelectionFragment = new DateSelectionFragment();
            dateSelectionFragment.setDateIndex(dateIndex);
            dateSelectionFragment.setStartDate(startDate);
            dateSelectionFragment.setEndDate(endDate);
            dateSelectionFragment.setItemList(list);
            dateSelectionFragment.setOnDismissListener(() -> {
                hasChanged = true;
                // initTextViewDate then recomputes the bounds for indexes 1 to 4. Only with index
                // 0 do the dates returned by the picker survive.
                dateIndex = dateSelectionFragment.getDateIndex();
                startDate = dateSelectionFragment.getStartDate();
                endDate = dateSelectionFragment.getEndDate();
                initTextViewDate();
            });
            dateSelectionFragment.show();
        });

        b = rootView.findViewById(R.id.buttonRemark);
        b.setOnClickListener(v -> {
            EditTextAreaFragment fragment = new EditTextAreaFragment();
            fragment.setText(remark);
            fragment.setTitle(getString(R.string.remark_title));
            fragment.setOnDismissListener(result -> {
                if (!result.equals(remark)) {
                    hasChanged = true;
                    remark = result;
                    textViewRemark.setText(result);
                }
            });
            fragment.show();
        });

        b = rootView.findViewById(R.id.buttonAnalysis);
        b.setOnClickListener(v -> {
            TransactionListFragment fragment = new TransactionListFragment();
            // Uses budgetRowData, which only setBudgetRowData assigns.
            fragment.setTitle(budgetRowData.getBudget().getName());
            fragment.setTransactionList(budgetRowData.getTransactionList());
            fragment.setOnCompletedListener(() -> {
                // After the list closes, the count is read again from the same transaction list.
                textViewAnalysis.setText(Integer.toString(budgetRowData.getTransactionList().size()));
            });
            fragment.show();
        });
    }

    /**
     * Runs on the UI thread once the selection lists are built. New or copied budgets show only
     * Save, while existing ones show Copy, Delete and the analysis area.
     */
    private void initView() {
        Date date = new Date();
        // budget is null for a new or copied budget. A new budget (no start date yet) starts with
        // every account and every category selected, and the range set to the current month even
        // though the label reads "all the time". A copy keeps what copyData gave it.
        if (budget == null) {
            textViewName.setText(name);
            // Shown with Double.toString rather than as currency, so a fresh budget reads 0.0.
            textViewAmount.setText(Double.toString(amount));
            textViewRemark.setText(remark);
            buttonSave.setVisibility(View.VISIBLE);
            buttonCopy.setVisibility(View.INVISIBLE);
            buttonDelete.setVisibility(View.INVISIBLE);
            textViewAnalysisTitle.setVisibility(View.INVISIBLE);
            constraintLayoutAnalysis.setVisibility(View.INVISIBLE);
            if (startDate != null) {
                initTextViewDate();
            } else {
                textViewDate.setText(R.string.all_the_time);
                selectedAccountIdList.clear();
                selectedAccountList.clear();
                for (Account account : accountList) {
                    selectedAccountIdList.add(account.getAccountId());
                    selectedAccountList.add(account);
                }
                selectedCategoryIdList.clear();
                selectedCategoryList.clear();
                for (Category category : categoryList) {
                    selectedCategoryIdList.add(category.getCategoryId());
                    selectedCategoryList.add(category);
                }
                // Giving the range the current month's bounds means createBudget stores real dates
                // even while dateIndex stays 0.
                startDate = MyDateUtils.getInstance().startOfMonth(date);
                endDate = MyDateUtils.getInstance().endOfMonth(date);
            }
        } else {
            initTextViewDate();
            textViewName.setText(name);
            textViewAmount.setText(MyUtils.formatCurrency(amount, getDecimal()));
            textViewRemark.setText(remark);
            buttonSave.setVisibility(View.INVISIBLE);
            buttonCopy.setVisibility(View.VISIBLE);
            buttonDelete.setVisibility(View.VISIBLE);
            textViewAnalysisTitle.setVisibility(View.VISIBLE);
            constraintLayoutAnalysis.setVisibility(View.VISIBLE);
            // The analysis value is the number of transactions in the row.
            textViewAnalysis.setText(Integer.toString(budgetRowData.getTransactionList().size()));
        }
        // Both modes refresh the account and category labels from the object lists.
        updateAccountTextView();
        updateCategoryTextView();
    }

    /**
     * Loads the selections off the UI thread, since categories come from the repository, then
     * posts initView to the main activity. If loading throws, the error is printed and initView
     * never runs.
     */
    private void initCategoryList() {
        Thread thread = new Thread(new Runnable() {
            public void run() {
                try {
                    initSelectedAccountList();
                    initSelectedCategoryList();
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                initView();
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    });
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * Rebuilds the id map from the global accounts and keeps each stored id that still matches an
     * account, in stored order. For example, stored ids a1,x9,a2 with only a1 and a2 present
     * select a1 then a2. The id list is only appended to here, so each id appears once only when
     * the list starts empty, as it does on the first load.
     */
    private void initSelectedAccountList() {
        accountList = globalData.accounts;
        accountIdMap.clear();
        selectedAccountList.clear();
        for (Account account : accountList) {
            accountIdMap.put(account.getAccountId(), account);
        }

        for (String accountId : accountIdListString.split(",")) {
            Account account = accountIdMap.get(accountId);
            if (account != null) {
                selectedAccountList.add(account);
                selectedAccountIdList.add(accountId);
            }
        }
    }

    /**
     * Works like initSelectedAccountList but for categories from the repository in sequence order.
     * categoryIdMap stays filled for later lookups by updateSelectedCategory.
     */
    private void initSelectedCategoryList() {
        categoryList = CategoryRepository.getInstance().allSortBySequence();
        categoryIdMap.clear();
        selectedCategoryList.clear();
        for (Category category : categoryList) {
            categoryIdMap.put(category.getCategoryId(), category);
        }

        for (String categoryId : categoryIdListString.split(",")) {
            Category category = categoryIdMap.get(categoryId);
            if (category != null) {
                selectedCategoryList.add(category);
                selectedCategoryIdList.add(categoryId);
            }
        }
    }

    /**
     * Index 0 only sets the label and leaves the dates untouched. Indexes 1 to 4 recompute both
     * bounds from the current date, so a saved week or month range follows today every time the
     * view opens.
     */
    private void initTextViewDate() {
        if (dateIndex == 0) {
            textViewDate.setText(R.string.all_the_time);
            return;
        } else if (dateIndex == 1) {
            Calendar c = Calendar.getInstance();
            // Moves back to the locale's first day of the week and then adds 6 days. On a
            // Wednesday in a Sunday-first locale this gives that Sunday's start to the following
            // Saturday's end.
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            startDate = c.getTime();
            startDate = MyDateUtils.getInstance().startOfDay(startDate);
            c.add(Calendar.DAY_OF_YEAR, 6);
            endDate = c.getTime();
            endDate = MyDateUtils.getInstance().endOfDay(endDate);
        } else if (dateIndex == 2) {
            Calendar c = Calendar.getInstance();
            // Jumps 7 days ahead first, so snapping to the first day of the week lands in next
            // week rather than this one.
            c.add(Calendar.DAY_OF_YEAR, 7);
            c.set(Calendar.DAY_OF_WEEK, c.getFirstDayOfWeek());
            startDate = c.getTime();
            startDate = MyDateUtils.getInstance().startOfDay(startDate);
            c.add(Calendar.DAY_OF_YEAR, 6);
            endDate = c.getTime();
            endDate = MyDateUtils.getInstance().endOfDay(endDate);
        } else if (dateIndex == 3) {
            Calendar c = Calendar.getInstance();
            // Runs from the first day to the month's actual last day, so a 30-day month ends on
            // day 30.
            c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
            startDate = c.getTime();
            startDate = MyDateUtils.getInstance().startOfDay(startDate);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = c.getTime();
            endDate = MyDateUtils.getInstance().endOfDay(endDate);
        } else if (dateIndex == 4) {
            Calendar c = Calendar.getInstance();
            // Adding a month clamps the day to the next month's length, for example day 31 becomes
            // day 30. The day is then reset to the first, so the range always covers the whole
            // next month.
            c.add(Calendar.MONTH, 1);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMinimum(Calendar.DAY_OF_MONTH));
            startDate = c.getTime();
            startDate = MyDateUtils.getInstance().startOfDay(startDate);
            c.set(Calendar.DAY_OF_MONTH, c.getActualMaximum(Calendar.DAY_OF_MONTH));
            endDate = c.getTime();
            endDate = MyDateUtils.getInstance().endOfDay(endDate);
        }
        // Label format is dd/MM/yyyy - dd/MM/yyyy from the bounds set above or, for an index
        // outside 1 to 4, from the existing ones.
        String dateString = simpleDateFormat.format(startDate);
        dateString += " - ";
        dateString += simpleDateFormat.format(endDate);
        textViewDate.setText(dateString);
    }

    /**
     * Yes closes without writing anything. Cancel keeps the editor open with its values.
     */
    private void exitWithoutSave() {
        YesNoDialogFragment fragment = new YesNoDialogFragment();
        fragment.setTitle(getString(R.string.exit_title));
        fragment.setMessage(getString(R.string.exit_without_save));
        fragment.setButtonNoTitle(getString(R.string.cancel));
        fragment.setOnYesClickedListener(() -> {
            dismiss();
        });
        fragment.showInstantly();
    }

    /**
     * Shows All when the selected count equals the account count. Otherwise it joins names in
     * selection order with a comma and space, so two of three accounts give "Name1, Name2".
     */
    private void updateAccountTextView() {
        if (selectedAccountList.size() == accountList.size()) {
            textViewAccount.setText(R.string.all);
        } else {
            String str = "";
            for (Account account : selectedAccountList) {
                if (!str.isEmpty()) {
                    str += ", ";
                }
                str += account.getName();
            }
            textViewAccount.setText(str);
        }
    }

    private void updateCategoryTextView() {
        if (selectedCategoryList.size() == categoryList.size()) {
            textViewCategory.setText(R.string.all);
        } else {
            String str = "";
            for (Category category : selectedCategoryList) {
                if (!str.isEmpty()) {
                    str += ", ";
                }
                str += category.getName();
            }
            textViewCategory.setText(str);
        }
    }

    /**
     * Rebuilds the objects in id-list order through GlobalData. The first entry then decides
     * getDecimal.
     */
    private void updateSelectedAccount() {
        selectedAccountList.clear();
        for (String accountId : selectedAccountIdList) {
            Account account = globalData.getAccountByAccountId(accountId);
            selectedAccountList.add(account);
        }
    }

    /**
     * Looks up through categoryIdMap, which initSelectedCategoryList filled from the full category
     * list.
     */
    private void updateSelectedCategory() {
        selectedCategoryList.clear();
        for (String categoryId : selectedCategoryIdList) {
            Category category = categoryIdMap.get(categoryId);
            selectedCategoryList.add(category);
        }
    }

    /**
     * Copies only the values, accounts, categories and period included. budget and budgetRowData
     * stay null, so saving this fragment creates a new budget.
     */
    public void copyData(BudgetRowData budgetRowData) {
        Budget budget = budgetRowData.getBudget();
        this.name = budget.getName();
        this.amount = budget.getAmount();
        this.accountIdListString = budget.getAccountIdList();
        this.categoryIdListString = budget.getCategoryIdList();
        this.dateIndex = budget.getDateIndex();
        this.startDate = budget.getStartDate();
        this.endDate = budget.getEndDate();
        this.remark = budget.getRemark();
    }

    /**
     * The copy is filled through copyData, not setBudgetRowData, so it keeps budget and
     * budgetRowData null: it opens with Save, and its save goes through createBudget with a fresh
     * id. isCopied tells the caller that this view spawned a copy.
     */
    private void onCopyClicked() {
        isCopied = true;
        BudgetViewFragment fragment = new BudgetViewFragment();
        fragment.copyData(budgetRowData);
        fragment.show();
    }

    /**
     * Unlike updateAccountTextView, this compares the id count and lists names in accountList
     * order, not in selection order.
     */
    private String getAccountNameListString() {
        if (selectedAccountIdList.size() == accountList.size()) {
            return getString(R.string.all);
        }
        StringBuilder builder = new StringBuilder();
        for (Account account : accountList) {
            if (selectedAccountIdList.indexOf(account.getAccountId()) >= 0) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(account.getName());
            }
        }
        return builder.toString();
    }

    /**
     * Lists names in categoryList order for ids found in the selection. A selection as long as the
     * full list shows All.
     */
    private String getCategoryNameListString() {
        if (selectedCategoryIdList.size() == categoryList.size()) {
            return getString(R.string.all);
        }
        StringBuilder builder = new StringBuilder();
        for (Category category : categoryList) {
            if (selectedCategoryIdList.indexOf(category.getCategoryId()) >= 0) {
                if (builder.length() > 0) {
                    builder.append(", ");
                }
                builder.append(category.getName());
            }
        }
        return builder.toString();
    }

    /**
     * The first selected account sets the decimal places. With none selected the default is 2.
     */
    private int getDecimal() {
        if (selectedAccountList.size() > 0) {
            Account account = selectedAccountList.get(0);
            return account.getDecimal();
        }
        return 2;
    }

    /**
     * budgetRowData chooses between create and update. The fragment dismisses right after starting
     * the thread, so onCompletedListener fires after the dialog has closed. An exception in the
     * write skips the listener and is only printed.
     */
    private void save() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (budgetRowData == null) {
                        createBudget();
                    } else {
                        updateBudget();
                    }
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (onCompletedListener != null) {
                                    onCompletedListener.onCompleted();
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    });
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        });
        thread.start();
        dismiss();
    }

    /**
     * Joins the selected ids with commas, the form the init methods split again. It then fills a
     * new Budget with a generated id, the current time as both created and updated time, and fixed
     * reminder defaults, inserts it, and records a CREATE sync entry under the new id.
     */
    private void createBudget() {
        Date date = new Date();
        accountIdListString = MyUtils.listJoin(",", selectedAccountIdList);
        categoryIdListString = MyUtils.listJoin(",", selectedCategoryIdList);
        Budget budget = new Budget();
        budget.setAccountIdList(accountIdListString);
        budget.setAmount(amount);
        budget.setBudgetId(MyDatabase.generateId());
        budget.setCategoryIdList(categoryIdListString);
        budget.setCreatedAt(date);
        budget.setDateIndex(dateIndex);
        budget.setEndDate(endDate);
        budget.setExceedPercentage(0);
        budget.setLastDisburseAt(0);
        budget.setName(name);
        budget.setRemark(remark);
        budget.setReminded(true);
        budget.setRemindEnabled(false);
        budget.setRepeatType("");
        budget.setStartDate(startDate);
        budget.setUpdatedAt(date);
        BudgetRepository.getInstance().insertMultiple(budget);
        DataSyncRepository.getInstance().insert("Budget", budget.getBudgetId(), DataAction.CREATE);
    }

    /**
     * Copies only the editable fields onto the loaded Budget, so its id, creation time and
     * reminder settings are kept. It then records an UPDATE sync entry. This needs budget to be
     * set, which setBudgetRowData does together with budgetRowData.
     */
    private void updateBudget() {
        Date date = new Date();
        accountIdListString = MyUtils.listJoin(",", selectedAccountIdList);
        categoryIdListString = MyUtils.listJoin(",", selectedCategoryIdList);
        this.budget.setAccountIdList(accountIdListString);
        this.budget.setAmount(amount);
        this.budget.setCategoryIdList(categoryIdListString);
        this.budget.setDateIndex(dateIndex);
        this.budget.setEndDate(endDate);
        this.budget.setName(name);
        this.budget.setRemark(remark);
        this.budget.setStartDate(startDate);
        this.budget.setUpdatedAt(date);
        BudgetRepository.getInstance().updateMultiple(this.budget);
        DataSyncRepository.getInstance().insert("Budget", this.budget.getBudgetId(), DataAction.UPDATE);
    }

    /**
     * Records the DELETE sync entry under the budget's id before removing the row, then reports
     * through onDeletedListener on the UI thread. The dialog dismisses without waiting for either
     * step.
     */
    private void delete() {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DataSyncRepository.getInstance().insert("Budget", budget.getBudgetId(), DataAction.DELETE);
                    BudgetRepository.getInstance().delete(budget);
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (onDeletedListener != null) {
                                    onDeletedListener.onDeleted();
                                }
                            } catch (Exception err) {
                                err.printStackTrace();
                            }
                        }
                    });
                } catch (Exception err) {
                    err.printStackTrace();
                }
            }
        });
        thread.start();
        dismiss();
    }

    /**
     * Must be called before the fragment is shown, because init and initView read these fields. A
     * non-null budget switches the view to existing-budget mode.
     */
    public void setBudgetRowData(BudgetRowData budgetRowData) {
        this.budgetRowData = budgetRowData;
        Budget budget = budgetRowData.getBudget();
        this.budget = budget;
        this.name = budget.getName();
        this.amount = budget.getAmount();
        this.accountIdListString = budget.getAccountIdList();
        this.categoryIdListString = budget.getCategoryIdList();
        this.dateIndex = budget.getDateIndex();
        this.startDate = budget.getStartDate();
        this.endDate = budget.getEndDate();
        this.remark = budget.getRemark();
    }

    public void setBudgetList(List<Budget> budgetList) {
        this.budgetList = budgetList;
    }

    public boolean isCopied() {
        return this.isCopied;
    }

    public void setOnCompletedListener(OnCompletedListener onCompletedListener) {
        this.onCompletedListener = onCompletedListener;
    }

    public void setOnDeletedListener(OnDeletedListener onDeletedListener) {
        this.onDeletedListener = onDeletedListener;
    }

    /**
     * Called on the UI thread after save's create or update has finished.
     */
    public interface OnCompletedListener {
        void onCompleted();
    }

    /**
     * Called on the UI thread after delete has written its sync entry and removed the row.
     */
    public interface OnDeletedListener {
        void onDeleted();
    }

}
