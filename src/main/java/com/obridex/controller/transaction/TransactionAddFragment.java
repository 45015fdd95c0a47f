/*
 * Runs a dialog fragment that creates or edits one expense or income entry, a two-leg transfer
 * between accounts, or a repeating-transaction template. The public setters must run before the
 * view is created, because init() reads the fields they fill. init() binds views, builds the
 * account grid and starts a background load of categories and transfer partners; that load then
 * re-runs the display sequence on the UI thread. The user moves through account, category, amount
 * and memo panels, and currentEditStep records the active one. onDoneClicked validates, then
 * writes on a worker thread: it rounds the amount, adjusts balances, queues sync records and
 * notifies listeners.
 */
package com.obridex.controller.transaction;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.format.DateFormat;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.obridex.Constant.ColorName;
import com.obridex.Constant.DataAction;
import com.obridex.Constant.RepeatTransactionType;
import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.account.AccountViewFragment;
import com.obridex.controller.setting.category.CategoryViewFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.Category;
import com.obridex.database.entity.RepeatTransaction;
import com.obridex.database.entity.Transaction;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.BalanceRepository;
import com.obridex.database.repository.CategoryRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.RepeatTransactionRepository;
import com.obridex.database.repository.TransactionRepository;
import com.obridex.library.DbSyncUtils;
import com.obridex.library.MyDatabase;
import com.obridex.library.MyDateUtils;
import com.obridex.library.MyMediaStore;
import com.obridex.library.MyPermissionManager;
import com.obridex.library.MyUtils;
import com.obridex.library.file_location.RealPathUtil;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.ImageJson;
import com.obridex.object.ImageSubItem;
import com.obridex.object.TransferIds;
import com.obridex.widget.ActionSheetFragment;
import com.obridex.widget.ImagePreviewFragment;
import com.obridex.widget.NumberKeypadFragment;
import com.obridex.widget.YesNoDialogFragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TransactionAddFragment extends BaseFragment {

    private View rootView;
    /**
     * Self reference used inside the worker runnables, whose local categoryList variables shadow
     * the field of the same name.
     */
    private TransactionAddFragment transactionAddFragment = this;

    /**
     * Captured from the singleton when the fragment is constructed; used for runOnUiThread, the
     * package manager, content resolver and app file directories.
     */
    private MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    private GlobalData globalData = GlobalData.getInstance();
    private LocalData localData = GlobalData.getInstance().localData;

    /**
     * textViewCategory shows the category in normal mode and the destination account in transfer
     * mode; onDoneClicked reads it back as categoryName.
     */
    private TextView textViewAccount, textViewCategory, textViewAmount, textViewAccountTitle, textViewCategoryTitle,
            textViewAccountListTitle, textViewCategoryListTitle, textViewTutorial;
    private EditText editTextRemark;
    private ConstraintLayout constraintLayoutAccount, constraintLayoutCategory, constraintLayoutRPType,
            constraintLayoutImage;
    private FrameLayout numberKeypadFrameLayout;
    private RelativeLayout relativeLayoutAccount, relativeLayoutCategory, relativeLayoutRPType, relativeLayoutImage;
    /**
     * accountName must be non-empty for onDoneClicked to save; categoryName and colorName are
     * copied into the stored record.
     */
    private String accountName = "", categoryName = "", colorName = "";
    /**
     * Amount as entered on the keypad; the insert and update methods pass it through
     * MyUtils.roundByDecimal with decimal before storing.
     */
    private double amount = 0;
    private String remark = "";
    /**
     * Digit count used for formatting and rounding; it is replaced by the decimal setting of the
     * chosen account, and stays 2 until one is picked.
     */
    private int decimal = 2;
    /**
     * Filled on a worker thread and read on the UI thread to build the category grid;
     * categoryIdMap maps id to category for the select and add tiles.
     */
    private List<Category> categoryList = new ArrayList<>();
    private Map<String, Category> categoryIdMap = new HashMap<>();
    /**
     * Display order of the repeat-type grid, filled by initRepeatTransactionType only in repeat
     * mode.
     */
    private List<String> repeatTransactionTypes = new ArrayList<>();
    private Button buttonDate, buttonRepeatTransaction;
    private ImageView imageViewCamera, imageViewClock;
    private Button buttonAuto, buttonImageClose;

    private View constraintLayoutTutorial;

    /**
     * One of "Expense", "Income" or "Transfer"; it filters the category grid and picks the save
     * path in onDoneClicked.
     */
    private String transactionType = "Expense";

    /**
     * One of EDIT_ACCOUNT, EDIT_CATEGORY, EDIT_AMOUNT or EDIT_MEMO, set by each panel switch so
     * restoreLastStep can reopen that panel after the image panel closes.
     */
    private String currentEditStep = "EDIT_ACCOUNT";

    /**
     * Holds both date and time of the entry: the date picker writes year, month and day, and the
     * time picker writes hour and minute.
     */
    private Calendar calendar = Calendar.getInstance();
    /**
     * autoSelectedAccountId is the preselected account (flagged auto-selected, or the one being
     * edited); selectedAccountId is the account the entry will be saved against.
     */
    private String autoSelectedAccountId = "";
    private String selectedAccountId = "";

    /**
     * Fill colour for the active field row and for the selected button in each grid.
     */
    private int highlightedColor = 0xFF80FFCC;

    /**
     * Marker strings used as uniqueId of the sub-category function tiles, and as the filename of
     * the add-image tile; they are compared with equals.
     */
    private String DEFAULT_BUTTON_ADD = "@DEFAULT_BUTTON_ADD@";
    private String DEFAULT_BUTTON_SELECT = "@DEFAULT_BUTTON_SELECT@";
    private String DEFAULT_BUTTON_BACK = "@DEFAULT_BUTTON_BACK@";

    /**
     * Request codes that onActivityResult uses to tell a camera result from a gallery pick.
     */
    private static final int REQUEST_TAKE_PHOTO = 3;
    private static final int PICK_IMAGE = 2;
    /**
     * Set by createImageFile before the camera starts and read by onCameraCallback afterwards; the
     * gallery path overwrites both.
     */
    private String currentPhotoPath = "";
    private String currentPhotoName = "";
    private String thumbnailImagePath = "";
    private int imageIndex = 0;

    private boolean isPhotoChanged;
    private ToggleButton buttonRepeatTransactionEnabled;
    /**
     * Images attached to the entry, serialized with Gson into the record's image JSON;
     * imageNameThumbnailMap caches decoded thumbnails by filename.
     */
    private List<ImageJson> imageJsonList = new ArrayList<>();
    private Map<String, Bitmap> imageNameThumbnailMap = new HashMap<>();
    /**
     * The last activity result intent, kept so onGalleryCallback can read it when it runs after
     * the storage permission check.
     */
    private Intent currentIntent = null;
    private MyMediaStore myMediaStore = null;
    private Transaction transaction = null;
    /**
     * Source and destination account ids of a transfer; the source also follows normal account
     * picks.
     */
    private String accountIdFrom = "";
    private String accountIdTo = "";

    /**
     * 0 while the account grid picks the transfer source, 1 while it picks the destination.
     */
    private int transferIndex = 0;
    /**
     * True when the edited transaction is one leg of a transfer; it blocks switching to expense or
     * income and routes saving to updateTransfer.
     */
    private boolean isEditTransfer = false;
    /**
     * The Expense leg (source) and Income leg (destination) of an edited transfer; either can be
     * null if its partner record was not found.
     */
    private Transaction transactionFrom = null;
    private Transaction transactionTo = null;
    private Bitmap bitmapThumbnailUserPhoto;
    /**
     * Parsed from the toAccountId JSON of a transfer leg or template; it supplies account names
     * when an account no longer resolves.
     */
    private TransferIds transferIds = null;

    /**
     * Category hierarchy rebuilt on each load: child id to parent id, and parent id to its
     * children in load order.
     */
    private Map<String, String> subCategoryIdParentIdMap = new HashMap<>();
    private Map<String, List<Category>> parentIdSubCategoryMap = new HashMap<>();
    /**
     * Selected repeat type name; "Nothing" is the first choice in the list.
     */
    private String repeatTransactionType = "Nothing";
    private boolean isRepeatTransactionInitiated = false;
    private RepeatTransaction repeatTransaction;
    private boolean isRepeatTransactionMode = false;
    private boolean isRepeatTransactionEnable = false;
    private LinearLayout linearLayoutSegment2, linearLayoutSegment3;
    /**
     * Date button label such as "5 Mar": day without padding and abbreviated month, in the default
     * locale.
     */
    SimpleDateFormat datePickerDisplayFormat = new SimpleDateFormat("d MMM");

    /**
     * Both pickers are created on first use and then reused.
     */
    DatePickerDialog datePickerDialog;
    TimePickerDialog timePickerDialog;

    private CategoryRepository categoryRepository = CategoryRepository.getInstance();
    private TransactionRepository transactionRepository = TransactionRepository.getInstance();
    private RepeatTransactionRepository repeatTransactionRepository = RepeatTransactionRepository.getInstance();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shows the fragment without a title bar, using the app dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_transaction_add, container, false);
        // Re-reads the singleton before init() uses it.
        globalData = GlobalData.getInstance();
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

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // After a rotation the grids must be rebuilt at the new width, because every cell width is
        // derived from globalData.screenWidth / 3.
        super.onConfigurationChanged(newConfig);
        // Rebuild the layout one second after the orientation change, if the dialog is still open
        new  Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (!isAdded()) return;
                        // The root view's measured size becomes the global screen size that the
                        // grid builders and keypad sizing read.
                        int width = rootView.getWidth();
                        int height = rootView.getHeight();
                        GlobalData.getInstance().screenWidth = width;
                        GlobalData.getInstance().screenHeight = height;
                        if (isRepeatTransactionMode) {
                            initRepeatTransactionTypeSelection();
                        }
                        initAccountSelection();
                        initCategorySelection();
                        initNumberKeypadView();

                        // The image grid is rebuilt only while it is shown, since its column count
                        // depends on landscape versus portrait.
                        if (constraintLayoutImage.getVisibility() == View.VISIBLE) {
                            initImageSelection();
                        }
                    }
                });
            }
        }, 1000);
    }

    /**
     * Order matters: views are bound first, then the segment bar and mode controls, then the
     * account grid (which may auto-select an account), labels, the first panel, and finally the
     * background load that fills categories and transfer data.
     */
    private void init() {

        // Registers this instance in the global data so code elsewhere can reach the open editor.
        globalData.transactionAddFragment = this;

        textViewAccount = rootView.findViewById(R.id.textViewAccount);
        textViewCategory = rootView.findViewById(R.id.textViewCategory);
        textViewAmount = rootView.findViewById(R.id.textViewAmount);
        editTextRemark = rootView.findViewById(R.id.editTextRemark);
        constraintLayoutAccount = rootView.findViewById(R.id.constraintLayoutAccount);
        constraintLayoutCategory = rootView.findViewById(R.id.constraintLayoutCategory);
        constraintLayoutRPType = rootView.findViewById(R.id.constraintLayoutRPType);
        constraintLayoutImage = rootView.findViewById(R.id.constraintLayoutImage);
        numberKeypadFrameLayout = rootView.findViewById(R.id.numberKeypadFrameLayout);
        relativeLayoutAccount = rootView.findViewById(R.id.relativeLayoutAccount);
        relativeLayoutCategory = rootView.findViewById(R.id.relativeLayoutCategory);
        relativeLayoutRPType = rootView.findViewById(R.id.relativeLayoutRPType);
        relativeLayoutImage = rootView.findViewById(R.id.relativeLayoutImage);
        buttonAuto = rootView.findViewById(R.id.buttonAuto);
        buttonDate = rootView.findViewById(R.id.buttonDate);
        buttonRepeatTransaction = rootView.findViewById(R.id.buttonRepeatTransaction);
        buttonRepeatTransactionEnabled = rootView.findViewById(R.id.buttonRepeatTransactionEnabled);
        linearLayoutSegment2 = rootView.findViewById(R.id.linearLayoutSegment2);
        linearLayoutSegment3 = rootView.findViewById(R.id.linearLayoutSegment3);
        textViewAccountTitle = rootView.findViewById(R.id.textViewAccountTitle);
        textViewCategoryTitle = rootView.findViewById(R.id.textViewCategoryTitle);
        textViewAccountListTitle = rootView.findViewById(R.id.textViewAccountListTitle);
        textViewCategoryListTitle = rootView.findViewById(R.id.textViewCategoryListTitle);
        imageViewCamera = rootView.findViewById(R.id.imageViewCamera);
        imageViewClock = rootView.findViewById(R.id.imageViewClock);

        constraintLayoutTutorial = rootView.findViewById(R.id.constraintLayoutTutorial);
        textViewTutorial = rootView.findViewById(R.id.textViewTutorial);

        // Gives initial focus to the segment bar rather than the remark field.
        linearLayoutSegment3.requestFocus();

        buttonDate.setText(datePickerDisplayFormat.format(calendar.getTime()));
        buttonRepeatTransactionEnabled.setChecked(isRepeatTransactionEnable);
        // The image panel starts hidden; the camera icon toggles it.
        constraintLayoutImage.setVisibility(View.INVISIBLE);

        // Editing an existing entry: a transfer leg (non-empty toAccountId) shows the three-way
        // bar with the transfer background, while a plain entry shows the two-way expense/income
        // bar, so it cannot become a transfer.
        if (transaction != null) {
            if (!transaction.getToAccountId().isEmpty()) {
                linearLayoutSegment2.setVisibility(View.INVISIBLE);
                linearLayoutSegment3.setVisibility(View.VISIBLE);
                linearLayoutSegment3.setBackgroundResource(R.drawable.segment3_transfer);
            } else {
                linearLayoutSegment2.setVisibility(View.VISIBLE);
                linearLayoutSegment3.setVisibility(View.INVISIBLE);
                if (transactionType.equals("Expense")) {
                    linearLayoutSegment2.setBackgroundResource(R.drawable.segment2_expense);
                    linearLayoutSegment3.setBackgroundResource(R.drawable.segment3_expense);
                } else {
                    linearLayoutSegment2.setBackgroundResource(R.drawable.segment2_income);
                    linearLayoutSegment3.setBackgroundResource(R.drawable.segment3_income);
                }
            }
        } else {
            // A new entry always shows the three-way bar, and the transfer source starts as the
            // preselected account.
            linearLayoutSegment2.setVisibility(View.INVISIBLE);
            linearLayoutSegment3.setVisibility(View.VISIBLE);
            accountIdFrom = selectedAccountId;

            if (transactionType.equals("Expense")) {
                linearLayoutSegment3.setBackgroundResource(R.drawable.segment3_expense);
            } else if (transactionType.equals("Income")) {
                linearLayoutSegment3.setBackgroundResource(R.drawable.segment3_income);
            } else {
                linearLayoutSegment3.setBackgroundResource(R.drawable.segment3_transfer);
            }
        }

        // The remark field is single-line text whose Done key triggers onDoneClicked through the
        // editor action listener.
        editTextRemark.setRawInputType(InputType.TYPE_CLASS_TEXT);
        editTextRemark.setImeOptions(EditorInfo.IME_ACTION_DONE);

        // Repeat mode shows the enabled toggle and the repeat-type button, and hides the camera
        // and clock icons, so templates carry no images or time changes from here.
        if (isRepeatTransactionMode) {
            buttonRepeatTransactionEnabled.setVisibility(View.VISIBLE);
            buttonRepeatTransaction.setVisibility(View.VISIBLE);
            // Caps the repeat button width at half the screen, minus half of 110 dp, minus 30 px.
            // For example, a 1080 px screen where 110 dp comes out as 330 px gives 540 - 165 - 30
            // = 345 px.
            buttonRepeatTransaction.setMaxWidth(globalData.screenWidth / 2 - (int)MyUtils.pxFromDp(mainActivity,110) / 2 - 30);
            // The stored type name is mapped to a key by RepeatTransactionType, and the key to a
            // string resource id in R.string.
            buttonRepeatTransaction.setText(MyUtils.getResId(RepeatTransactionType.getKeyByTypeName(repeatTransactionType), R.string.class));
            if (repeatTransactionType.isEmpty() || repeatTransactionType.equals("Nothing")) {

            } else {

            }
            imageViewCamera.setVisibility(View.INVISIBLE);
            imageViewClock.setVisibility(View.INVISIBLE);
            initRepeatTransactionType();
            initRepeatTransactionTypeSelection();
        } else {
            buttonRepeatTransactionEnabled.setVisibility(View.INVISIBLE);
            buttonRepeatTransaction.setVisibility(View.INVISIBLE);
            imageViewCamera.setVisibility(View.VISIBLE);
            imageViewClock.setVisibility(View.VISIBLE);
        }

        // Listeners first; initAccountSelection then runs before updateLabel, so an auto-selected
        // account's name and decimal are already set when the labels are drawn.
        initButtonCallBack();
        initAccountSelection();

        // Posted so the keypad is sized after the first layout pass; in landscape it reads the
        // account panel's height, which is 0 before layout.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                initNumberKeypadView();
            }
        });
        // Installs the same Done handler that initButtonCallBack already set on the remark field,
        // replacing it.
        initRemarkKeyboardCallBack();
        updateLabel();
        checkDisplaySequence();
        closeKeyboard();
        // Any edit (transaction, template or transfer leg) jumps to the amount panel.
        if (transaction != null || repeatTransaction != null || transactionFrom != null || transactionTo != null) {
            onButtonAmountClicked();
        }
        // Copies the account chosen so far (possibly auto-selected) into the transfer source.
        accountIdFrom = selectedAccountId;
        // Categories are loaded here asynchronously, so the category grid is first built when that
        // load finishes.
        runBackgroundTask();

        // Runs the edit jump again after initTutorialView would otherwise be the last step; the
        // background task repeats it once data arrives.
        initAllEditDisplaySequence();
        initTutorialView();
    }

    private void initButtonCallBack() {

        // Back saves an existing repeat template; a new template is dropped without asking.
        Button button = rootView.findViewById(R.id.buttonBack);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isRepeatTransactionMode) {
                    if (repeatTransaction != null) {
                        // The remark is read on the UI thread before the worker starts, because
                        // the update methods read the remark field rather than the view.
                        remark = editTextRemark.getText().toString();
                        remark = remark.trim();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    updateRepeatTransaction();
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                    }

                    // The dialog closes at once; the save keeps running on its own thread.
                    dismiss();
                    closeKeyboard();
                } else {
                    // Back saves an edited transaction, both legs for a transfer. A new entry with a
                    // category or a non-zero amount asks before discarding, and an untouched one
                    // closes directly.
                    if (transaction != null) {
                        remark = editTextRemark.getText().toString();
                        remark = remark.trim();
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (isEditTransfer) {
                                        updateTransfer();
                                    } else {
                                        updateTransaction();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                            }
                        }).start();
                        dismiss();
                        closeKeyboard();
                    } else if (!categoryName.isEmpty() || amount != 0) {
                        exitWithoutSave();
                    } else {
                        dismiss();
                        closeKeyboard();
                    }
                }
            }
        });

        buttonDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The picker is created once with the current calendar date and then reused.
                if (datePickerDialog == null) {
                    datePickerDialog = getDatePickerDialog(calendar);
                }
                datePickerDialog.show();
            }
        });

        buttonRepeatTransaction = rootView.findViewById(R.id.buttonRepeatTransaction);
        buttonRepeatTransaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonRepeatTransactionClicked();
            }
        });

        // The two-way bar (editing a plain entry) switches between income and expense: titles are
        // restored, the category grid is rebuilt for the new type, and the category panel opens.
        // The previously chosen category name is kept in the label.
        button = rootView.findViewById(R.id.buttonIncome2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSegment2.setBackgroundResource(R.drawable.segment2_income);
                transactionType = "Income";
                textViewAccountTitle.setText(R.string.account_title);
                textViewCategoryTitle.setText(R.string.categories_title);
                textViewCategory.setText(categoryName);
                initCategorySelection();
                onButtonCategoryClicked();
            }
        });

        button = rootView.findViewById(R.id.buttonExpense2);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSegment2.setBackgroundResource(R.drawable.segment2_expense);
                transactionType = "Expense";
                textViewAccountTitle.setText(R.string.account_title);
                textViewCategoryTitle.setText(R.string.categories_title);
                textViewCategory.setText(categoryName);
                initCategorySelection();
                onButtonCategoryClicked();
            }
        });

        // The three-way bar refuses expense or income while a transfer is being edited, because
        // the record is tied to its partner leg.
        button = rootView.findViewById(R.id.buttonIncome3);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditTransfer) {
                    displayMessage(getString(R.string.can_not_change_transaction_type), " ");
                    return;
                }
                linearLayoutSegment3.setBackgroundResource(R.drawable.segment3_income);
                transactionType = "Income";
                textViewAccountTitle.setText(R.string.account_title);
                textViewCategoryTitle.setText(R.string.categories_title);
                textViewCategory.setText(categoryName);
                initCategorySelection();
                onButtonCategoryClicked();
            }
        });

        button = rootView.findViewById(R.id.buttonExpense3);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditTransfer) {
                    displayMessage(getString(R.string.can_not_change_transaction_type), "");
                    return;
                }
                linearLayoutSegment3.setBackgroundResource(R.drawable.segment3_expense);
                transactionType = "Expense";
                textViewAccountTitle.setText(R.string.account_title);
                textViewCategoryTitle.setText(R.string.categories_title);
                textViewCategory.setText(categoryName);
                initCategorySelection();
                onButtonCategoryClicked();
            }
        });

        // Choosing Transfer resets transferIndex so the next account tap sets the source, relabels
        // the rows as From/To, and opens the account grid.
        button = rootView.findViewById(R.id.buttonTransfer3);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutSegment3.setBackgroundResource(R.drawable.segment3_transfer);
                transactionType = "Transfer";
                transferIndex = 0;

                textViewAccountListTitle.setText(R.string.transfer_from_account);
                showTransactionTransfer();
                onButtonAccountClicked();
            }
        });

        // The toggle only records the flag; it is saved into the template by the insert or update
        // method.
        buttonRepeatTransactionEnabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                isRepeatTransactionEnable = isChecked;
            }
        });

        button = rootView.findViewById(R.id.buttonAccount);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonAccountClicked();
            }
        });

        button = rootView.findViewById(R.id.buttonCategory);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonCategoryClicked();
            }
        });

        button = rootView.findViewById(R.id.buttonAmount);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonAmountClicked();
            }
        });

        // Operator precedence groups this as (Enter key event) or (Done action). Returning false
        // lets the editor keep its default handling.
        editTextRemark.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    onDoneClicked();
                }
                return false;
            }
        });

        editTextRemark.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onEditTextRemarkClicked();
            }
        });

        // The camera icon toggles the image panel. Opening it hides every other panel and clears
        // the field highlights; closing it reopens the panel recorded in currentEditStep.
        imageViewCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // MyMediaStore is created lazily here, and also in the preview click handler if
                // needed.
                if (myMediaStore == null) {
                    myMediaStore = new MyMediaStore();
                }

                if (constraintLayoutImage.getVisibility() == View.VISIBLE) {
                    constraintLayoutImage.setVisibility(View.INVISIBLE);
                    restoreLastStep();
                } else {
                    constraintLayoutAccount.setVisibility(View.INVISIBLE);
                    constraintLayoutCategory.setVisibility(View.INVISIBLE);
                    constraintLayoutRPType.setVisibility(View.INVISIBLE);
                    numberKeypadFrameLayout.setVisibility(View.INVISIBLE);
                    closeKeyboard();
                    resetTextViewBackgroundColor();

                    constraintLayoutImage.setVisibility(View.VISIBLE);
                    initImageSelection();
                }
            }
        });

        imageViewClock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The time picker is built once from the calendar's hour and minute and then
                // reused.
                if (timePickerDialog == null) {
                    timePickerDialog = getTimePickerDialog();
                }
                timePickerDialog.show();
                closeKeyboard();
            }
        });

        button = rootView.findViewById(R.id.buttonImageClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the image panel reopens whichever edit panel was active before.
                constraintLayoutImage.setVisibility(View.INVISIBLE);
                restoreLastStep();
            }
        });

        button = rootView.findViewById(R.id.buttonTutorialClose);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GONE, not INVISIBLE, so the tutorial overlay stops taking space until a later
                // step shows it again.
                constraintLayoutTutorial.setVisibility(View.GONE);
            }
        });
    }

    private void initRemarkKeyboardCallBack() {
        editTextRemark.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER || actionId == EditorInfo.IME_ACTION_DONE) {
                    onDoneClicked();
                }
                return false;
            }
        });
    }

    /**
     * Maps currentEditStep back to its panel; anything unrecognised falls back to the amount
     * keypad.
     */
    private void restoreLastStep() {
        switch (currentEditStep) {
            case "EDIT_ACCOUNT":
                onButtonAccountClicked();
                break;
            case "EDIT_CATEGORY":
                onButtonCategoryClicked();
                break;
            case "EDIT_AMOUNT":
                onButtonAmountClicked();
                break;
            case "EDIT_MEMO":
                onEditTextRemarkClicked();
                break;

            default:
                onButtonAmountClicked();
                break;
        }
    }

    /**
     * Writes the held values into the four rows; the remark cursor is moved to the end of the
     * text.
     */
    private void updateLabel() {
        textViewAccount.setText(accountName);
        textViewCategory.setText(categoryName);
        textViewAmount.setText(MyUtils.formatCurrency(amount, decimal));
        editTextRemark.setText(remark);
        editTextRemark.setSelection(remark.length());
    }

    /**
     * Chooses the first panel. Transfer starts on the source account. Repeat mode starts on the
     * repeat-type grid. Otherwise a known preselected account skips straight to category, and with
     * none the account grid opens. It runs from init and again after the background load.
     */
    private void checkDisplaySequence() {
        if (transactionType.equals("Transfer")) {
            selectedAccountId = accountIdFrom;
            onButtonAccountClicked();
        } else if (isRepeatTransactionMode) {
            onButtonRepeatTransactionClicked();
        } else {
            if (!autoSelectedAccountId.isEmpty()) {
                // If the preselected id no longer resolves to an account, no panel is switched
                // here.
                Account account = globalData.getAccountByAccountId(autoSelectedAccountId);
                if (account != null) {
                    accountName = account.getName();
                    selectedAccountId = account.getAccountId();
                    onButtonCategoryClicked();
                }
            } else {
                selectedAccountId = "";
                onButtonAccountClicked();
            }
        }
    }

    /**
     * Clears all four row highlights before a panel switch sets the new one.
     */
    private void resetTextViewBackgroundColor() {
        textViewAccount.setBackgroundColor(Color.WHITE);
        textViewCategory.setBackgroundColor(Color.WHITE);
        textViewAmount.setBackgroundColor(Color.WHITE);
        editTextRemark.setBackgroundColor(Color.WHITE);
    }

    /**
     * Called after checkDisplaySequence, both in init and after the background load, so edits
     * always end on the amount keypad whatever panel the sequence chose.
     */
    private void initAllEditDisplaySequence() {
        if (transaction != null || repeatTransaction != null || transactionFrom != null || transactionTo != null) {
            // Initiate edit transaction display sequence

            onButtonAmountClicked();
        }
    }

    /**
     * Asks before discarding a new entry that has a category or amount; Yes closes the editor
     * without saving anything.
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
     * Uses the 24-hour setting of the activity; the listener changes only hour and minute, leaving
     * the picked date intact.
     */
    private TimePickerDialog getTimePickerDialog() {
        return new TimePickerDialog(getLifecycleActivity(), new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), DateFormat.is24HourFormat(getLifecycleActivity()));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A camera result is processed only on RESULT_OK, because the photo was written to
        // currentPhotoPath beforehand. A gallery result is stored whatever its result code, and
        // onGalleryCallback returns early when the intent is null.
        if (requestCode == REQUEST_TAKE_PHOTO && resultCode == Activity.RESULT_OK) {
            currentIntent = data;
            MyPermissionManager myPermissionManager = new MyPermissionManager(mainActivity);
            // callbackString records which callback to resume; when the permission check returns
            // false, the callback is not run from here.
            globalData.callbackString = "CAMERA_CALLBACK";
            if (myPermissionManager.checkWriteExternalStorage()) {
                onCameraCallback();
            }
        } else if (requestCode == PICK_IMAGE) {
            currentIntent = data;
            MyPermissionManager myPermissionManager = new MyPermissionManager(mainActivity);
            globalData.callbackString = "GALLERY_CALLBACK";
            if (myPermissionManager.checkReadExternalStorage()) {
                onGalleryCallback();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Reads the full photo the camera wrote to currentPhotoPath, stores a thumbnail on disk and in
     * memory under the photo name, and records an ImageJson whose single sub-item links this
     * device id to the local path. Then it redraws the grid and asks the media scanner to index
     * the file.
     */
    public void onCameraCallback() {
        Bitmap bitmap = null;
        try {
            // decodeFile returns null rather than throwing when the file cannot be decoded; a null
            // bitmap then yields a null thumbnail, and the grid shows the placeholder icon.
            bitmap = BitmapFactory.decodeFile(currentPhotoPath);
        } catch (Exception ex) {
            ex.printStackTrace();
            return;
        }

        Bitmap thumbnail = createThumbnailBitmap(mainActivity, bitmap);
        saveThumbnailBitmap(thumbnail, currentPhotoName);
        imageNameThumbnailMap.put(currentPhotoName, thumbnail);

        ImageJson imageJson = new ImageJson();
        imageJson.setFilename(currentPhotoName);
        imageJson.setImageSubItemList(new ArrayList<ImageSubItem>());

        ImageSubItem imageSubItem = new ImageSubItem();
        imageSubItem.setDeviceId(localData.deviceId);
        imageSubItem.setImagePath(currentPhotoPath);

        imageJson.getImageSubItemList().add(imageSubItem);
        imageJsonList.add(imageJson);

        initImageSelection();
        galleryAddPic();
    }

    /**
     * Turns the picked URI into a path, decodes it (falling back to the content resolver), and
     * records it like a camera photo, minus the media-scan broadcast.
     */
    public void onGalleryCallback() {
        if (currentIntent == null) {
            return;
        }
        Uri uri = currentIntent.getData();

        if (uri != null) {
            try {

                currentPhotoPath = RealPathUtil.getRealPath(getContext(), uri);

                // When no file path can be resolved, the URI's last path segment stands in for the
                // path and name.
                if (currentPhotoPath.isEmpty()) {
                    currentPhotoPath = uri.getLastPathSegment();
                }

                Bitmap bitmap = BitmapFactory.decodeFile(currentPhotoPath);
                if (bitmap == null) {
                    try {
                        bitmap = MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), uri);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }

                // The name is the text after the last '/': "/sdcard/DCIM/a.jpg" gives "a.jpg". A
                // path with no slash gives -1 + 1 = 0 and keeps the whole string.
                currentPhotoName = currentPhotoPath.substring(currentPhotoPath.lastIndexOf('/') + 1);

                Bitmap thumbnail = createThumbnailBitmap(mainActivity, bitmap);
                saveThumbnailBitmap(thumbnail, currentPhotoName);
                imageNameThumbnailMap.put(currentPhotoName, thumbnail);

                ImageJson imageJson = new ImageJson();
                imageJson.setFilename(currentPhotoName);
                imageJson.setImageSubItemList(new ArrayList<ImageSubItem>());

                ImageSubItem imageSubItem = new ImageSubItem();
                imageSubItem.setDeviceId(localData.deviceId);
                imageSubItem.setImagePath(currentPhotoPath);

                imageJson.getImageSubItemList().add(imageSubItem);
                imageJsonList.add(imageJson);

                initImageSelection();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Starts the camera only if an app can handle the capture intent, storage write permission is
     * available, and the target file can be created.
     */
    public void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Ensure that there's a camera activity to handle the intent
        if (takePictureIntent.resolveActivity(mainActivity.getPackageManager()) != null) {
            // Create the File where the photo should go
            File photoFile = null;
            try {

                MyPermissionManager myPermissionManager = new MyPermissionManager(getLifecycleActivity());
                globalData.callbackString = "OPEN_CAMERA";
                if (!myPermissionManager.checkWriteExternalStorage()) {
                    return;
                }

                photoFile = createImageFile();
                if (photoFile == null) {
                    return;
                }
            } catch (IOException ex) {
                // Error occurred while creating the File
                ex.printStackTrace();
                return;
            }
            // Continue only if the File was successfully created
            Uri photoURI = FileProvider.getUriForFile(mainActivity,
                    mainActivity.getApplicationContext().getPackageName() + ".provider",
                    photoFile);
            // With EXTRA_OUTPUT the camera writes the full image to the file, which is why
            // onCameraCallback decodes currentPhotoPath instead of reading the result intent.
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
            startActivityForResult(takePictureIntent, REQUEST_TAKE_PHOTO);

            globalData.cameraCoolDownTime = 180000;//3 minutes in milli seconds
        }
    }

    /**
     * Creates an empty JPEG under DCIM/Camera and records its path and name for onCameraCallback.
     */
    private File createImageFile() throws IOException {
        // Create an image file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date());
        String imageFileName = "MM365_" + timeStamp + "_";
        File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // Falls back to the app-specific DCIM directory when the public one is missing or not
        // writable.
        if (!storageDir.exists() || !storageDir.canWrite() == true) {
            storageDir = mainActivity.getExternalFilesDir(Environment.DIRECTORY_DCIM);
        }

        String fullPath = storageDir.getAbsolutePath() + File.separator + "Camera";
        File photoFolder = new File(fullPath);
        // mkdir's result is ignored; an existing folder is fine, and createTempFile fails with
        // IOException if the folder cannot be used.
        photoFolder.mkdir();

        // createTempFile inserts a generated number between the timestamp prefix and ".jpg", so
        // two photos in the same second still get distinct names.
        File image = File.createTempFile(
                imageFileName,
                ".jpg",
                photoFolder
        );

        currentPhotoPath = image.getAbsolutePath();
        currentPhotoName = image.getName();

        return image;
    }

    /**
     * Builds a name from the current milliseconds: a value of 1234 gives
     * "mm365_1234_thumbnail.jpg".
     */
    private String getThumbnailImageName() {
        String timeStamp = String.valueOf(System.currentTimeMillis());

        String imageFileName = "mm365_" + timeStamp + "_thumbnail.jpg";
        return imageFileName;
    }

    /**
     * Same scheme without the suffix: 1234 gives "mm365_1234.jpg".
     */
    private String getImageName() {
        String timeStamp = String.valueOf(System.currentTimeMillis());

        String imageFileName = "mm365_" + timeStamp + ".jpg";
        return imageFileName;
    }

    /**
     * Scales to a fixed 128 x 128 with filtering, so aspect ratio is not kept; returns null when
     * scaling throws, for example on a null bitmap.
     */
    public Bitmap createThumbnailBitmap(Context inContext, Bitmap inImage) {
        Bitmap bm = null;
        try {
            bm = Bitmap.createScaledBitmap(inImage, 128, 128, true);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return bm;
    }

    /**
     * Thumbnails live in files/thumbnails under the original image's filename; decodeFile yields
     * null when none is stored.
     */
    public Bitmap getThumbnail(String filename) {
        Bitmap bitmapThumbnail = null;
        try {
            String filePath = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "thumbnails";
            filePath = filePath + File.separator + filename;
            bitmapThumbnail = BitmapFactory.decodeFile(filePath);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return bitmapThumbnail;
    }

    /**
     * Writes JPEG at quality 80 into files/thumbnails, replacing any file of the same name.
     * Returns the full path, or "" when anything fails, including a null bitmap.
     */
    public String saveThumbnailBitmap(Bitmap bitmapThumbnail, String filename) {
        String filePath = "";
        try {
            filePath = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "thumbnails";
            File file = new File(filePath);
            file.mkdir();
            filePath = filePath + File.separator + filename;
            OutputStream fOut = null;
            file = new File(filePath);
            fOut = new FileOutputStream(file);
            bitmapThumbnail.compress(Bitmap.CompressFormat.JPEG, 80, fOut);
            fOut.flush();
            fOut.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            return "";
        }
        return filePath;
    }

    /**
     * Removes the stored thumbnail for one image name; a missing file is not an error.
     */
    private void deleteThumbnail(String filename) {
        try {
            String filePath = mainActivity.getFilesDir().getAbsolutePath() + File.separator + "thumbnails";
            filePath = filePath + File.separator + filename;
            File file = new File(filePath);
            file.delete();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Broadcasts a media-scan request for the new photo so gallery apps can list it.
     */
    private void galleryAddPic() {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        mainActivity.sendBroadcast(mediaScanIntent);
    }

    /**
     * Opens a chooser for any openable image content; the result arrives in onActivityResult under
     * PICK_IMAGE.
     */
    public void openImageFolder() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);

        Intent intentChooser = Intent.createChooser(intent, getResources().getString(R.string.add_photo));
        startActivityForResult(intentChooser, PICK_IMAGE);

        globalData.cameraCoolDownTime = 180000;//3 minutes in milli seconds
    }

    /**
     * In transfer mode, the account row shows the source and the category row the destination. An
     * id that no longer resolves shows blank. accountName follows the source because onDoneClicked
     * checks it.
     */
    private void showTransactionTransfer() {
        // Does nothing outside transfer mode, so the normal account and category labels are left
        // alone.
        if (!transactionType.equals("Transfer")) {
            return;
        }

        textViewAccountTitle.setText(R.string.from);
        textViewCategoryTitle.setText(R.string.to);
        textViewAccountListTitle.setText(R.string.transfer_from_account);

        if (!accountIdFrom.isEmpty()) {
            Account account = globalData.getAccountByAccountId(accountIdFrom);
            if (account != null) {
                accountName = account.getName();
                textViewAccount.setText(account.getName());
            } else {
                accountName = "";
                textViewAccount.setText("");
            }
        } else {
            textViewAccount.setText("");
        }

        if (!accountIdTo.isEmpty()) {
            Account account = globalData.getAccountByAccountId(accountIdTo);
            if (account != null) {
                textViewCategory.setText(account.getName());
            } else {
                textViewCategory.setText("");
            }
        } else {
            textViewCategory.setText("");
        }
    }

    /**
     * Loads an existing entry for editing; call before the view is created. The account id must
     * resolve, since its name and decimal are read directly. autoSelectedAccountId is set so the
     * display sequence skips the account step.
     */
    public void setTransaction(Transaction transaction) {
        this.transaction = transaction;
        Account account = globalData.getAccountByAccountId(this.transaction.getAccountId());
        selectedAccountId = account.getAccountId();
        accountName = account.getName();
        categoryName = this.transaction.getCategory();
        amount = this.transaction.getAmount();
        decimal = account.getDecimal();
        remark = this.transaction.getRemark();
        colorName = transaction.getCategoryColor();
        autoSelectedAccountId = selectedAccountId;
        transactionType = transaction.getType();
        Gson gson = globalData.gson;
        Type type = new TypeToken<List<ImageJson>>() {
        }.getType();
        // Gson returns null for a null or empty JSON string; in that case the current empty image
        // list is kept.
        List<ImageJson> imageJsonList = gson.fromJson(transaction.getImageJson(), type);
        calendar.setTime(transaction.getTransactionDate());
        if (imageJsonList != null) {
            this.imageJsonList = imageJsonList;
        }
    }

    /**
     * Runs on the background thread because it queries the repository for the partner leg. Only
     * entries with a non-empty toAccountId are treated as transfers.
     */
    private void initTransferTransaction(Transaction transaction) {
        if (transaction == null) {
            return;
        }
        if (transaction.getToAccountId().isEmpty()) {
            return;
        }

        isEditTransfer = true;
        Transaction associatedTransaction = getAnotherTransaction(transaction);
        // The Expense leg is the source and the Income leg the destination, whichever of the two
        // was opened.
        if (transaction.getType().equals("Expense")) {
            transactionFrom = transaction;
            transactionTo = associatedTransaction;
        } else {
            transactionFrom = associatedTransaction;
            transactionTo = transaction;
        }
        transactionType = "Transfer";

        // Images come from the source leg, or from the destination leg when the source could not
        // be loaded.
        if (transactionFrom != null) {
            Gson gson = globalData.gson;
            Type type = new TypeToken<List<ImageJson>>() {
            }.getType();
            List<ImageJson> imageJsonList = gson.fromJson(transactionFrom.getImageJson(), type);
            if (imageJsonList != null) {
                this.imageJsonList = imageJsonList;
            }
        } else {
            if (transactionTo != null) {
                Gson gson = globalData.gson;
                Type type = new TypeToken<List<ImageJson>>() {
                }.getType();
                List<ImageJson> imageJsonList = gson.fromJson(transactionTo.getImageJson(), type);
                if (imageJsonList != null) {
                    this.imageJsonList = imageJsonList;
                }
            }
        }
    }

    /**
     * Fills the From/To rows and the transfer account ids from the loaded legs, and falls back to
     * the ids and names saved in transferIds for a leg that is null.
     */
    private void initTransferTransactionUI() {
        showTransactionTransfer();
        if (transactionFrom != null) {
            Account account = globalData.getAccountByAccountId(transactionFrom.getAccountId());
            if (account != null) {
                textViewAccount.setText(account.getName());
                accountIdFrom = account.getAccountId();
            }
        } else {
            if (transferIds != null) {
                accountIdFrom = transferIds.accountIdFrom;
                textViewAccount.setText(transferIds.accountNameFrom);
            }
        }

        if (transactionTo != null) {
            Account account = globalData.getAccountByAccountId(transactionTo.getAccountId());
            if (account != null) {
                textViewCategory.setText(account.getName());
                accountIdTo = account.getAccountId();
            }
        } else {
            if (transferIds != null) {
                accountIdTo = transferIds.accountIdTo;
                textViewCategory.setText(transferIds.accountNameTo);
            }
        }

        // With a preselected account (always true for an edit loaded by setTransaction) the next
        // grid tap sets the destination; otherwise it sets the source.
        if (!autoSelectedAccountId.isEmpty()) {
            transferIndex = 1;
            textViewAccountListTitle.setText(R.string.transfer_to_account);
        } else {
            transferIndex = 0;
            textViewAccountListTitle.setText(R.string.transfer_from_account);
        }
    }

    /**
     * Parses the transfer JSON stored in toAccountId, keeps it in the transferIds field for later
     * name fallbacks, and loads the opposite leg by its stored id.
     */
    private Transaction getAnotherTransaction(Transaction transaction) {
        transferIds = globalData.gson.fromJson(transaction.getToAccountId(), TransferIds.class);
        if (transferIds != null) {
            if (transaction.getType().equals("Expense")) {
                return TransactionRepository.getInstance().find(transferIds.transactionIdTo);
            } else {
                return TransactionRepository.getInstance().find(transferIds.transactionIdFrom);
            }
        }
        return null;
    }

    /**
     * Loads categories and transfer partners off the UI thread, then on the UI thread rebuilds the
     * category grid and reruns the display and edit sequences.
     */
    private void runBackgroundTask() {

        // Local runnable class whose start() creates its thread only once per instance.
        class MyThread implements Runnable {
            private Thread t;
            public void run() {
                List<Category> categoryList = CategoryRepository.getInstance().allSortBySequence();
                // The shared list is cleared and refilled in place, so the grid builders keep
                // reading the same list object.
                transactionAddFragment.categoryList.clear();
                transactionAddFragment.categoryList.addAll(categoryList);

                parentIdSubCategoryMap.clear();
                subCategoryIdParentIdMap.clear();
                for (Category category : categoryList) {
                    // categoryIdMap is only added to, never cleared, so ids from earlier loads
                    // stay mapped.
                    categoryIdMap.put(category.getCategoryId(), category);
                    assignSubCategory(category);
                }

                try {
                    // A failure while loading the transfer partner is printed and the UI update
                    // still runs.
                    initTransferTransaction(transaction);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            // Transfer labels are set before the display sequence so the From/To
                            // rows are filled when the panel opens.
                            if (transactionType.equals("Transfer")) {
                                initTransferTransactionUI();
                            }
                            initCategorySelection();
                            checkDisplaySequence();
                            initAllEditDisplaySequence();
                        } catch (Exception ex) {}
                    }
                });
            }

            public void start () {
                if (t == null) {
                    t = new Thread (this, "");
                    t.start ();
                }
            }
        }
        MyThread myThread = new MyThread();
        myThread.start();
    }

    /**
     * Performs the same load and UI refresh as runBackgroundTask with an anonymous thread, with
     * the whole load wrapped in one try.
     */
    private void runBackgroundTaskBackup() {
        // Initiate thread to update ui
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Category> categoryList = CategoryRepository.getInstance().allSortBySequence();
                    transactionAddFragment.categoryList.clear();
                    transactionAddFragment.categoryList.addAll(categoryList);

                    parentIdSubCategoryMap.clear();
                    subCategoryIdParentIdMap.clear();
                    for (Category category : categoryList) {
                        categoryIdMap.put(category.getCategoryId(), category);
                        assignSubCategory(category);
                    }

                    try {
                        initTransferTransaction(transaction);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }

                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                if (transactionType.equals("Transfer")) {
                                    initTransferTransactionUI();
                                }
                                initCategorySelection();
                                checkDisplaySequence();
                                initAllEditDisplaySequence();
                            } catch (Exception ex) {}
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Checks before saving: an account or transfer source, then a category or transfer
     * destination, then that a transfer's two accounts differ. Each failure shows a message and
     * reopens the panel that needs input.
     */
    private void onDoneClicked() {
        // Re-read from the label, because in transfer mode the category row holds the destination
        // account name.
        categoryName = textViewCategory.getText().toString().trim();
        if (accountName.isEmpty()) {
            if (transactionType.equals("Transfer")) {
                displayMessage(getString(R.string.missing_transfer_from_account), "");
                onButtonAccountClicked();
            } else {
                displayMessage(getString(R.string.missing_account), "");
                onButtonAccountClicked();
            }
            return;
        }
        if (categoryName.isEmpty()) {
            if (transactionType.equals("Transfer")) {
                displayMessage(getString(R.string.missing_transfer_to_account), "");
                onButtonCategoryClicked();
            } else {
                displayMessage(getString(R.string.missing_category), "");
                onButtonCategoryClicked();
            }
            return;
        }

        if (transactionType.equals("Transfer")) {
            if (accountIdFrom.equals(accountIdTo)) {
                displayMessage(getString(R.string.can_not_transafer_to_the_same_account), "");
                onButtonAccountClicked();
                return;
            }
        }
        // The remark is captured on the UI thread before the worker thread reads it.
        remark = editTextRemark.getText().toString();
        remark = remark.trim();

        // Chooses among six writes: create or update a transfer, a plain entry, or a repeat
        // template. The dialog is dismissed without waiting for it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!isRepeatTransactionMode) {
                        if (transactionType == "Transfer") {
                            if (!isEditTransfer) {
                                createTransfer();
                            } else {
                                updateTransfer();
                            }
                        } else {

                            if (transaction == null) {
                                insertTransaction();
                            } else {
                                updateTransaction();
                            }
                        }
                    } else {
                        if (repeatTransaction == null) {
                            insertRepeatTransaction();
                        } else {
                            updateRepeatTransaction();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();

        closeKeyboard();
        dismiss();
    }

    /**
     * Creates a new plain entry. The amount is passed through MyUtils.roundByDecimal with the
     * account decimal and stored back, so the record and the balance change use the same value.
     */
    private void insertTransaction() {
        int amountDecimal = decimal;
        amount = MyUtils.roundByDecimal(amount, amountDecimal);

        Date createDate = new Date();
        Transaction transaction = new Transaction();

        transaction.setAccountId(selectedAccountId);
        transaction.setAmount(amount);
        transaction.setCategory(categoryName);
        transaction.setCategoryColor(colorName);
        transaction.setCreatedAt(createDate);
        transaction.setCreatedBy(localData.email);
        transaction.setRemark(remark);
        transaction.setToAccountId("");
        transaction.setTransactionDate(calendar.getTime());
        transaction.setTransactionId(MyDatabase.generateId());
        transaction.setType(transactionType);
        transaction.setUpdatedAt(createDate);
        transaction.setUpdatedBy(localData.email);
        transaction.setImageJson(globalData.gson.toJson(imageJsonList));

        transactionRepository.insert(transaction);
        // Queues a CREATE sync record for the new id, then adds the amount to the balance keyed by
        // the transaction day number.
        DataSyncRepository.getInstance().insert("Transaction", transaction.getTransactionId(), DataAction.CREATE);
        int transactionNumber = MyDateUtils.getInstance().getDateNumber(transaction.getTransactionDate());

        // Update balance - add
        try {
            // The balance is adjusted only if the account still resolves; failures are printed and
            // do not undo the insert.
            if (globalData.getAccountByAccountId(selectedAccountId) != null) {
                BalanceRepository.getInstance().updateAfterBalance(transactionType, globalData.getAccountByAccountId(selectedAccountId), transactionNumber, amount);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // The created listener is called on this worker thread, not the UI thread.
        if (onCreatedListener != null) {
            onCreatedListener.onCreated();
        }
    }

    /**
     * Overwrites the loaded transaction in place, so its id stays the same and an UPDATE sync
     * record is queued for it.
     */
    private void updateTransaction() {
        int amountDecimal = decimal;
        amount = MyUtils.roundByDecimal(amount, amountDecimal);

        Date updateDate = new Date();

        // Balances are keyed by the transaction day as an int built from its yyyyMMdd form. The
        // reversal uses the stored date's number, taken before the calendar date is written back;
        // the new amount goes on the chosen date.
        int transactionNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(transaction.getTransactionDate()));
        BalanceRepository.getInstance().updateBeforeBalance(transaction.getType(), globalData.getAccountByAccountId(transaction.getAccountId()), transactionNumber, transaction.getAmount());
        BalanceRepository.getInstance().updateAfterBalance(transactionType, globalData.getAccountByAccountId(selectedAccountId), MyDateUtils.getInstance().getDateNumber(calendar.getTime()), amount);

        transaction.setUpdatedBy(localData.email);
        transaction.setUpdatedAt(updateDate);
        transaction.setTransactionDate(calendar.getTime());
        transaction.setAmount(amount);
        transaction.setType(transactionType);
        transaction.setCategory(categoryName);
        transaction.setCategoryColor(colorName);
        transaction.setRemark(remark);
        transaction.setAccountId(selectedAccountId);
        transaction.setImageJson(globalData.gson.toJson(imageJsonList));

        transactionRepository.update(transaction);
        DataSyncRepository.getInstance().insert("Transaction", this.transaction.getTransactionId(), DataAction.UPDATE);

        if (onUpdatedListener != null) {
            onUpdatedListener.onUpdated();
        }
    }

    /**
     * Creates both legs of a new transfer: an Expense on the source and an Income on the
     * destination. They share amount, date, remark, images, the label "From -> To" (for example
     * "Cash -> Bank") and the light-blue colour.
     */
    private void createTransfer() {
        Account accountFrom = globalData.getAccountByAccountId(accountIdFrom);
        Account accountTo = globalData.getAccountByAccountId(accountIdTo);

        int amountDecimal = decimal;
        amount = MyUtils.roundByDecimal(amount, amountDecimal);

        Date createDate = new Date();

        Transaction transaction = new Transaction();

        transaction.setAccountId(accountIdFrom);
        transaction.setAmount(amount);
        transaction.setCategory(accountFrom.getName() + " -> " + accountTo.getName());
        transaction.setCategoryColor(ColorName.LIGHT_BLUE);
        transaction.setCreatedAt(createDate);
        transaction.setCreatedBy(localData.email);
        transaction.setRemark(remark);
        transaction.setToAccountId("");
        transaction.setTransactionDate(calendar.getTime());
        transaction.setTransactionId(MyDatabase.generateId());
        transaction.setType("Expense");
        transaction.setUpdatedAt(createDate);
        transaction.setUpdatedBy(localData.email);
        transaction.setImageJson(globalData.gson.toJson(imageJsonList));

        // Sync entries and balance changes are queued for each leg, using the same day number for
        // both.
        DataSyncRepository.getInstance().insert("Transaction", transaction.getTransactionId(), DataAction.CREATE);
        int transactionNumber = MyDateUtils.getInstance().getDateNumber(transaction.getTransactionDate());
        BalanceRepository.getInstance().updateAfterBalance("Expense", accountFrom, transactionNumber, amount);

        amount = MyUtils.roundByDecimal(amount, amountDecimal);

        Transaction transaction2 = new Transaction();

        transaction2.setAccountId(accountIdTo);
        transaction2.setAmount(amount);
        transaction2.setCategory(accountFrom.getName() + " -> " + accountTo.getName());
        transaction2.setCategoryColor(ColorName.LIGHT_BLUE);
        transaction2.setCreatedAt(createDate);
        transaction2.setCreatedBy(localData.email);
        transaction2.setRemark(remark);
        transaction2.setToAccountId("");
        transaction2.setTransactionDate(calendar.getTime());
        transaction2.setTransactionId(MyDatabase.generateId());
        transaction2.setType("Income");
        transaction2.setUpdatedAt(createDate);
        transaction2.setUpdatedBy(localData.email);
        transaction2.setImageJson(globalData.gson.toJson(imageJsonList));

        DataSyncRepository.getInstance().insert("Transaction", transaction2.getTransactionId(), DataAction.CREATE);
        BalanceRepository.getInstance().updateAfterBalance("Income", accountTo, transactionNumber, amount);

        // Once both ids exist, the same TransferIds JSON is written into each leg's toAccountId,
        // so either leg can find its partner; only then are the two rows inserted.
        TransferIds transferIds = new TransferIds();
        transferIds.accountIdFrom = accountFrom.getAccountId();
        transferIds.accountIdTo = accountTo.getAccountId();
        transferIds.accountNameFrom = accountFrom.getName();
        transferIds.accountNameTo = accountTo.getName();
        transferIds.transactionIdFrom = transaction.getTransactionId();
        transferIds.transactionIdTo = transaction2.getTransactionId();

        String toFromAccountId = globalData.gson.toJson(transferIds);
        transaction.setToAccountId(toFromAccountId);
        transaction2.setToAccountId(toFromAccountId);

        transactionRepository.insert(transaction);
        transactionRepository.insert(transaction2);
        if (onCreatedListener != null) {
            onCreatedListener.onCreated();
        }
    }

    /**
     * Rewrites an edited transfer. Each existing leg is updated in place; a missing leg is
     * recreated when its account exists. Both legs then get the refreshed TransferIds JSON and are
     * saved. Finally the balances of both accounts are fully recalculated instead of being
     * adjusted by the difference.
     */
    private void updateTransfer() {
        int amountDecimal = decimal;
        amount = MyUtils.roundByDecimal(amount, amountDecimal);

        Date updateDate = new Date();

        // Check and handle transaction from
        Account accountFrom = globalData.getAccountByAccountId(accountIdFrom);
        Account accountTo = globalData.getAccountByAccountId(accountIdTo);
        int transactionFromNumber;
        int transactionToNumber;
        if (transactionFrom != null) {
            // When the destination account no longer resolves, the name saved in transferIds keeps
            // the "From -> To" label readable.
            String accountNameTo = (accountTo == null) ? transferIds.accountNameTo : accountTo.getName();
            transactionFromNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(transactionFrom.getTransactionDate()));
            transactionToNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(calendar.getTime()));

            transactionFrom.setUpdatedAt(updateDate);
            transactionFrom.setUpdatedBy(globalData.localData.email);
            transactionFrom.setAccountId(accountIdFrom);
            transactionFrom.setCategory(accountFrom.getName() + " -> " + accountNameTo);
            transactionFrom.setRemark(remark);
            transactionFrom.setAmount(amount);
            transactionFrom.setType("Expense");
            transactionFrom.setCategoryColor(ColorName.LIGHT_BLUE);
            transactionFrom.setTransactionDate(calendar.getTime());
            transactionFrom.setImageJson(globalData.gson.toJson(imageJsonList));
            DataSyncRepository.getInstance().insert("Transaction", transactionFrom.getTransactionId(), DataAction.UPDATE);
        } else {
            if (accountFrom != null) {
                updateTransferCreateTransactionFrom(accountFrom, accountTo);
            }
        }

        // Check and handle transaction to
        if (transactionTo != null) {
            // Same fallback for the source name on the Income leg.
            String accountNameFrom = (accountFrom == null) ? transferIds.accountNameFrom : accountFrom.getName();
            transactionFromNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(transactionTo.getTransactionDate()));
            transactionToNumber = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(calendar.getTime()));

            transactionTo.setUpdatedAt(updateDate);
            transactionTo.setUpdatedBy(globalData.localData.email);
            transactionTo.setAccountId(accountIdTo);
            transactionTo.setCategory(accountNameFrom + " -> " + accountTo.getName());
            transactionTo.setRemark(remark);
            transactionTo.setAmount(amount);
            transactionTo.setType("Income");
            transactionTo.setCategoryColor(ColorName.LIGHT_BLUE);
            transactionTo.setTransactionDate(calendar.getTime());
            transactionTo.setImageJson(globalData.gson.toJson(imageJsonList));
            DataSyncRepository.getInstance().insert("Transaction", transactionTo.getTransactionId(), DataAction.UPDATE);
        } else {
            if (accountTo != null) {
                updateTransferCreateTransactionTo(accountFrom, accountTo);
            }
        }

        // transferIds keeps the last known ids and names for any account that no longer resolves.
        if (accountFrom != null) {
            transferIds.accountIdFrom = accountFrom.getAccountId();
            transferIds.accountNameFrom = accountFrom.getName();
        }

        if (accountTo != null) {
            transferIds.accountIdTo = accountTo.getAccountId();
            transferIds.accountNameTo = accountTo.getName();
        }

        if (transactionFrom != null) {
            transferIds.transactionIdFrom = transactionFrom.getTransactionId();
        }

        if (transactionTo != null) {
            transferIds.transactionIdTo = transactionTo.getTransactionId();
        }

        String toFromAccountId = globalData.gson.toJson(transferIds);
        if (transactionFrom != null) {
            transactionFrom.setToAccountId(toFromAccountId);
        }
        if (transactionTo != null) {
            transactionTo.setToAccountId(toFromAccountId);
        }

        if (transactionFrom != null) {
            TransactionRepository.getInstance().update(transactionFrom);
        }

        if (transactionTo != null) {
            TransactionRepository.getInstance().update(transactionTo);
        }

        if (accountFrom != null) {
            DbSyncUtils.reCalculateAccountAndBalance(accountFrom.getAccountId());
        }

        if (accountTo != null) {
            DbSyncUtils.reCalculateAccountAndBalance(accountTo.getAccountId());
        }

        if (onUpdatedListener != null) {
            onUpdatedListener.onUpdated();
        }
    }

    /**
     * Recreates a missing source leg as a new Expense with a new id, rounded with the source
     * account's own decimal, and inserts it right away; the caller then records its id in
     * transferIds.
     */
    private void updateTransferCreateTransactionFrom(Account accountFrom, Account accountTo) {
        Date updateDate = new Date();
        transactionFrom = new Transaction();
        transactionFrom.setTransactionId(MyDatabase.generateId());
        transactionFrom.setUpdatedAt(updateDate);
        transactionFrom.setCreatedAt(updateDate);
        transactionFrom.setToAccountId("");
        transactionFrom.setCreatedBy(globalData.localData.email);
        transactionFrom.setUpdatedBy(globalData.localData.email);
        transactionFrom.setAccountId(accountIdFrom);
        transactionFrom.setCategory(accountFrom.getName() + " -> " + accountTo.getName());
        transactionFrom.setRemark(remark);
        transactionFrom.setAmount(MyUtils.roundByDecimal(amount, accountFrom.getDecimal()));
        transactionFrom.setType("Expense");
        transactionFrom.setCategoryColor(ColorName.LIGHT_BLUE);
        transactionFrom.setTransactionDate(calendar.getTime());
        transactionFrom.setImageJson(globalData.gson.toJson(imageJsonList));

        DataSyncRepository.getInstance().insert("Transaction", transactionFrom.getTransactionId(), DataAction.CREATE);
        TransactionRepository.getInstance().insert(transactionFrom);
    }

    /**
     * Recreates a missing destination leg as a new Income, rounded with the destination account's
     * decimal, and inserts it.
     */
    private void updateTransferCreateTransactionTo(Account accountFrom, Account accountTo) {
        Date updateDate = new Date();
        transactionTo = new Transaction();
        transactionTo.setTransactionId(MyDatabase.generateId());
        transactionTo.setUpdatedAt(updateDate);
        transactionTo.setCreatedAt(updateDate);
        transactionTo.setToAccountId("");
        transactionTo.setCreatedBy(globalData.localData.email);
        transactionTo.setUpdatedBy(globalData.localData.email);
        transactionTo.setAccountId(accountIdTo);
        transactionTo.setCategory(accountFrom.getName() + " -> " + accountTo.getName());
        transactionTo.setRemark(remark);
        transactionTo.setAmount(MyUtils.roundByDecimal(amount, accountTo.getDecimal()));
        transactionTo.setType("Income");
        transactionTo.setCategoryColor(ColorName.LIGHT_BLUE);
        transactionTo.setTransactionDate(calendar.getTime());
        transactionTo.setImageJson(globalData.gson.toJson(imageJsonList));

        DataSyncRepository.getInstance().insert("Transaction", transactionTo.getTransactionId(), DataAction.CREATE);
        TransactionRepository.getInstance().insert(transactionTo);
    }

    /**
     * Shows the first tutorial text when tutorial mode is on; picking a category later switches to
     * the second.
     */
    private void initTutorialView() {
        if (globalData.isTutorialOn) {
            constraintLayoutTutorial.setVisibility(View.VISIBLE);
            textViewTutorial.setText(R.string.tutorial_1);
        }
    }

    /**
     * The names must match those RepeatTransactionType maps to string keys; list order is the grid
     * order.
     */
    private void initRepeatTransactionType() {
        // RP = Repeat Payment
        repeatTransactionTypes.clear();
        repeatTransactionTypes.add("Nothing");
        repeatTransactionTypes.add("Every Day");
        repeatTransactionTypes.add("Every Week");
        repeatTransactionTypes.add("Every 2 Weeks");
        repeatTransactionTypes.add("Every 4 Weeks");
        repeatTransactionTypes.add("Every Month");
        repeatTransactionTypes.add("The end of the month");
        repeatTransactionTypes.add("Every 2 Months");
        repeatTransactionTypes.add("Every 3 Months");
        repeatTransactionTypes.add("Every 4 Months");
        repeatTransactionTypes.add("Every 6 Months");
        repeatTransactionTypes.add("Annually");
    }

    /**
     * Lays the repeat types out three per row at absolute positions. The 12 types end with row
     * count 4 and column 0, so the height covers 5 rows of 80 dp. The stored type starts cyan;
     * taps switch the highlight colour.
     */
    private void initRepeatTransactionTypeSelection() {
        int relativeWidth = globalData.screenWidth / 3;
        int relativeHeight = (int)MyUtils.pxFromDp(getContext(), 80);
        int offSetPixel = (int)MyUtils.pxFromDp(getContext(), 1);

        relativeLayoutRPType.removeAllViews();
        int relativeTopCount = 0;
        int relativeLeftCount = 0;
        for (String type : repeatTransactionTypes) {
            final MyButton button = new MyButton(getContext());
            button.setX(relativeWidth * relativeLeftCount);
            button.setY(relativeHeight * relativeTopCount);
            button.setWidth(relativeWidth - offSetPixel);
            button.setHeight(relativeHeight - offSetPixel);
            button.setBackgroundColor(Color.WHITE);
            button.setRepeatTransactionType(type);
            button.setAllCaps(false);
            button.setTextColor(Color.BLACK);
            button.setText(MyUtils.getResId(RepeatTransactionType.getKeyByTypeName(type), R.string.class));
            button.setGravity(Gravity.CENTER);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRPTypeSelected(button);
                }
            });

            if (type.equals(repeatTransactionType)) {
                button.setBackgroundColor(Color.CYAN);
            }
            relativeLayoutRPType.addView(button);

            relativeLeftCount++;
            if (relativeLeftCount >= 3) {
                relativeTopCount++;
                relativeLeftCount = 0;
            }
        }

        int screenWidth = globalData.screenWidth;
        relativeLayoutRPType.getLayoutParams().height = relativeHeight * (relativeTopCount + 1);
        relativeLayoutRPType.getLayoutParams().width = screenWidth;
    }

    /**
     * Stores the tapped type, relabels the repeat button, highlights only that button, and moves
     * on to the account step.
     */
    private void onRPTypeSelected(MyButton currentButton) {
        repeatTransactionType = currentButton.getRepeatTransactionType();
        buttonRepeatTransaction.setText(MyUtils.getResId(RepeatTransactionType.getKeyByTypeName(repeatTransactionType), R.string.class));
        if (repeatTransactionType.isEmpty() || repeatTransactionType.equals("Nothing")) {

        } else {

        }

        onButtonAccountClicked();

        int childSize = relativeLayoutRPType.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = relativeLayoutRPType.getChildAt(i);
            if (child instanceof MyButton) {
                MyButton targetButton = (MyButton) child;
                if (currentButton.equals(targetButton)) {
                    targetButton.setBackgroundColor(highlightedColor);
                } else {
                    targetButton.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Creates a new template from the current fields. lastDisburseAt is the chosen date's yyyyMMdd
     * digits parsed as an int, so later days compare as larger numbers.
     */
    private void insertRepeatTransaction() {
        int amountDecimal = decimal;
        amount = MyUtils.roundByDecimal(amount, amountDecimal);

        Date createDate = new Date();
        RepeatTransaction repeatTransaction = new RepeatTransaction();

        repeatTransaction.setAccountId(selectedAccountId);
        repeatTransaction.setAmount(amount);
        repeatTransaction.setCategory(categoryName);
        repeatTransaction.setCategoryColor(colorName);
        repeatTransaction.setCreatedAt(createDate);
        repeatTransaction.setRemark(remark);
        repeatTransaction.setToAccountId("");
        repeatTransaction.setTransactionDate(calendar.getTime());
        repeatTransaction.setRepeatTransactionId(MyDatabase.generateId());
        repeatTransaction.setType(transactionType);
        repeatTransaction.setUpdatedAt(createDate);
        repeatTransaction.setEnabled(isRepeatTransactionEnable);

        int nextTransactionDate = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(calendar.getTime()));
        repeatTransaction.setLastDisburseAt(nextTransactionDate);
        repeatTransaction.setRepeatType(repeatTransactionType);

        // A transfer template stores TransferIds JSON and a "From -> To" category in place of a
        // category name.
        if (transactionType.equals("Transfer")) {
            updateRPTransferString(repeatTransaction);
            repeatTransaction.setCategoryColor(ColorName.LIGHT_BLUE);
        }

        repeatTransactionRepository.insert(repeatTransaction);
        DataSyncRepository.getInstance().insert("RepeatTransaction", repeatTransaction.getRepeatTransactionId(), DataAction.CREATE);
        // Unlike the plain-entry methods, template listeners are posted to the UI thread.
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onCreatedListener != null) {
                    onCreatedListener.onCreated();
                }
            }
        });
    }

    /**
     * Overwrites the loaded template, resets lastDisburseAt to the chosen date, and saves it with
     * updateMultiple.
     */
    private void updateRepeatTransaction() {
        int amountDecimal = decimal;
        amount = MyUtils.roundByDecimal(amount, amountDecimal);

        Date updateDate = new Date();
        repeatTransaction.setAccountId(selectedAccountId);
        repeatTransaction.setAmount(amount);
        repeatTransaction.setCategory(categoryName);
        repeatTransaction.setCategoryColor(colorName);
        repeatTransaction.setRemark(remark);
        repeatTransaction.setTransactionDate(calendar.getTime());
        repeatTransaction.setType(transactionType);
        repeatTransaction.setUpdatedAt(updateDate);
        repeatTransaction.setEnabled(isRepeatTransactionEnable);

        int nextTransactionDate = Integer.parseInt(MyDateUtils.getInstance().yyyyMMddDateFormatter.format(calendar.getTime()));
        repeatTransaction.setLastDisburseAt(nextTransactionDate);
        repeatTransaction.setRepeatType(repeatTransactionType);

        if (transactionType.equals("Transfer")) {
            updateRPTransferString(repeatTransaction);
            repeatTransaction.setCategoryColor(ColorName.LIGHT_BLUE);
        }

        repeatTransactionRepository.updateMultiple(repeatTransaction);
        DataSyncRepository.getInstance().insert("RepeatTransaction", repeatTransaction.getRepeatTransactionId(), DataAction.UPDATE);
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (onUpdatedListener != null) {
                    onUpdatedListener.onUpdated();
                }
            }
        });
    }

    /**
     * Builds the transfer JSON for a template from the stored value, or a fresh object when none
     * is stored. Unparseable JSON becomes an all-empty object. A destination that no longer
     * resolves keeps the id and name from the transferIds field. Transaction ids are blanked
     * because a template has no legs.
     */
    private void updateRPTransferString(RepeatTransaction repeatTransaction) {
        Account accountFrom = globalData.getAccountByAccountId(accountIdFrom);
        Account accountTo = globalData.getAccountByAccountId(accountIdTo);

        TransferIds transferIds = null;
        if (repeatTransaction.getToAccountId().isEmpty()) {
            transferIds = new TransferIds();
        } else {
            try {
                transferIds = globalData.gson.fromJson(repeatTransaction.getToAccountId(), TransferIds.class);
            } catch (Exception ex) {
                ex.printStackTrace();
                transferIds = new TransferIds();
                transferIds.accountIdFrom = "";
                transferIds.accountIdTo = "";
                transferIds.accountNameFrom = "";
                transferIds.accountNameTo = "";
                transferIds.transactionIdFrom = "";
                transferIds.transactionIdTo = "";
            }
        }

        if (accountFrom != null) {
            transferIds.accountIdFrom = accountIdFrom;
            transferIds.accountNameFrom = accountFrom.getName();
        }

        if (accountTo != null) {
            transferIds.accountIdTo = accountIdTo;
            transferIds.accountNameTo = accountTo.getName();
        } else {
            transferIds.accountIdTo = this.transferIds.accountIdTo;
            transferIds.accountNameTo = this.transferIds.accountNameTo;
        }

        transferIds.transactionIdFrom = "";
        transferIds.transactionIdTo = "";

        repeatTransaction.setToAccountId(globalData.gson.toJson(transferIds));
        repeatTransaction.setCategory(transferIds.accountNameFrom + " -> " + transferIds.accountNameTo);
    }

    /**
     * Restores the transfer source and destination ids from a template's JSON; a template without
     * transfer data is left alone.
     */
    private void initTransferRT(RepeatTransaction repeatTransaction) {
        if (repeatTransaction.getToAccountId().isEmpty()) {
            return;
        }

        TransferIds transferIds = globalData.gson.fromJson(repeatTransaction.getToAccountId(), TransferIds.class);
        this.transferIds = transferIds;
        if (transferIds != null) {
            accountIdFrom = transferIds.accountIdFrom;
            accountIdTo = this.transferIds.accountIdTo;
        }
    }

    /**
     * Loads a template for editing and turns on repeat mode; call before the view is created. The
     * account must resolve, since its name and decimal are read directly.
     */
    public void setRepeatTransaction(RepeatTransaction repeatTransaction) {
        this.repeatTransaction = repeatTransaction;
        isRepeatTransactionMode = true;

        Account account = globalData.getAccountByAccountId(repeatTransaction.getAccountId());
        selectedAccountId = account.getAccountId();
        accountName = account.getName();
        categoryName = repeatTransaction.getCategory();
        amount = repeatTransaction.getAmount();
        decimal = account.getDecimal();
        remark = repeatTransaction.getRemark();
        colorName = repeatTransaction.getCategoryColor();
        autoSelectedAccountId = selectedAccountId;
        repeatTransactionType = repeatTransaction.getRepeatType();
        isRepeatTransactionEnable = repeatTransaction.isEnabled();
        transactionType = repeatTransaction.getType();
        calendar.setTime(repeatTransaction.getTransactionDate());

        initTransferRT(repeatTransaction);
    }

    /**
     * Starts a new template in repeat mode; new templates default to enabled.
     */
    public void setRepeatTransactionMode(boolean isRepeatTransactionMode) {
        this.isRepeatTransactionMode = isRepeatTransactionMode;
        isRepeatTransactionEnable = true;
    }

    /**
     * Rebuilds the account grid three per row, followed by an add tile. For a new entry with
     * nothing selected, the first account flagged auto-selected is chosen, since selectedAccountId
     * is then non-empty. With 5 accounts the tile sits in column 2 of row 1 and the height is 2
     * rows; with 6 it starts row 2, giving 3 rows.
     */
    private void initAccountSelection() {
        int relativeWidth = globalData.screenWidth / 3;
        int relativeHeight = (int)MyUtils.pxFromDp(getContext(), 80);
        int offSetPixel = (int)MyUtils.pxFromDp(getContext(), 1);

        relativeLayoutAccount.removeAllViews();

        int relativeTopCount = 0;
        int relativeLeftCount = 0;
        for (final Account account : globalData.accounts) {
            if (selectedAccountId.isEmpty() && transaction == null && repeatTransaction == null) {
                if (account.isAutoSelected()) {
                    decimal = account.getDecimal();
                    autoSelectedAccountId = account.getAccountId();
                    accountName = account.getName();
                    selectedAccountId = autoSelectedAccountId;
                }
            }

            final MyButton button = new MyButton(getContext());
            button.setX(relativeWidth * relativeLeftCount);
            button.setY(relativeHeight * relativeTopCount);
            button.setWidth(relativeWidth - offSetPixel);
            button.setHeight(relativeHeight - offSetPixel);
            button.setBackgroundColor(Color.WHITE);
            button.setAccount(account);
            button.setAllCaps(false);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.BLACK);
            button.setText(account.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onAccountSelected(button);
                }
            });

            // In transfer mode the highlight follows the account being picked: the source while
            // transferIndex is 0, the destination otherwise.
            if (transactionType.equals("Transfer")) {
                if (transferIndex == 0) {
                    if (accountIdFrom.equals(account.getAccountId())) {
                        button.setBackgroundColor(highlightedColor);
                    }
                } else {
                    if (accountIdTo.equals(account.getAccountId())) {
                        button.setBackgroundColor(highlightedColor);
                    }
                }
            } else {
                if (selectedAccountId.equals(account.getAccountId())) {
                    button.setBackgroundColor(highlightedColor);
                }
            }

            relativeLayoutAccount.addView(button);

            relativeLeftCount++;
            if (relativeLeftCount >= 3) {
                relativeTopCount++;
                relativeLeftCount = 0;
            }
        }

        MyImageButton addImageButton = new MyImageButton(getContext());
        addImageButton.setX(relativeWidth * relativeLeftCount);
        addImageButton.setY(relativeHeight * relativeTopCount);
        addImageButton.setMinimumWidth(relativeWidth - offSetPixel);
        addImageButton.setMinimumHeight(relativeHeight - offSetPixel);
        addImageButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
        addImageButton.setImageResource(R.drawable.icon_plus);
        addImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onAccountAddClicked();
            }
        });
        relativeLayoutAccount.addView(addImageButton);
        // The Auto button shows only when a preselected account exists.
        if (autoSelectedAccountId.isEmpty()) {
            buttonAuto.setVisibility(View.GONE);
        } else {
            buttonAuto.setVisibility(View.VISIBLE);
        }

        int screenWidth = globalData.screenWidth;
        relativeLayoutAccount.getLayoutParams().height = relativeHeight * (relativeTopCount + 1);
        relativeLayoutAccount.getLayoutParams().width = screenWidth;
    }

    /**
     * Highlights one account button and clears the rest; the add tile is a MyImageButton and keeps
     * its grey.
     */
    void selectAccountButton(MyButton currentButton) {
        int childSize = relativeLayoutAccount.getChildCount();
        for (int i = 0; i < childSize; i++) {
            View child = relativeLayoutAccount.getChildAt(i);
            if (child instanceof MyButton) {
                MyButton targetButton = (MyButton) child;
                if (currentButton.equals(targetButton)) {
                    targetButton.setBackgroundColor(highlightedColor);
                } else {
                    targetButton.setBackgroundColor(Color.WHITE);
                }
            }
        }
    }

    /**
     * Transfer picks take two taps. The first sets the source (with its decimal and name),
     * rebuilds the grid for the destination, and highlights the To row. The second sets the
     * destination and opens the keypad. A normal pick sets the account and the transfer source and
     * then opens categories.
     */
    private void onAccountSelected(MyButton button) {
        Account account = button.getAccount();
        selectAccountButton(button);

        if (transactionType.equals("Transfer")) {
            if (transferIndex == 0) {
                textViewAccountListTitle.setText(R.string.transfer_to_account);
                resetTextViewBackgroundColor();

                transferIndex++;
                decimal = account.getDecimal();
                accountName = account.getName();

                accountIdFrom = account.getAccountId();
                textViewAccount.setText(account.getName());
                initAccountSelection();
                textViewCategory.setBackgroundColor(highlightedColor);
                selectedAccountId = account.getAccountId();
            } else {
                accountIdTo = account.getAccountId();
                textViewCategory.setText(account.getName());
                onButtonAmountClicked();
            }
        } else {
            decimal = account.getDecimal();
            selectedAccountId = account.getAccountId();
            accountIdFrom = selectedAccountId;
            accountName = account.getName();
            textViewAccount.setText(account.getName());
            onButtonCategoryClicked();
        }
    }

    /**
     * Opens the account editor and reloads the global account list when it completes.
     */
    private void onAccountAddClicked() {
        AccountViewFragment accountViewFragment = new AccountViewFragment();
        accountViewFragment.setOnCompletedListener(new AccountViewFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
                readAccountList();
            }
        });
        accountViewFragment.show();
    }

    /**
     * Reloads accounts into the global list off the UI thread, then rebuilds the grid on the UI
     * thread.
     */
    private void readAccountList() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Account> accountList = AccountRepository.getInstance().allSortBySequence();
                    GlobalData.getInstance().initGlobalAccounts(accountList);

                    // Initiate thread to update ui
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                initAccountSelection();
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
     * Reloads categories after the category editor closes, then rebuilds the grid and reruns the
     * display sequence.
     */
    private void readCategory() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Category> categoryList = categoryRepository.allSortBySequence();


                    transactionAddFragment.categoryList.clear();
                    transactionAddFragment.categoryList.addAll(categoryList);

                    parentIdSubCategoryMap.clear();
                    subCategoryIdParentIdMap.clear();
                    for (Category category : categoryList) {
                        categoryIdMap.put(category.getCategoryId(), category);
                        assignSubCategory(category);
                    }

                    // Initiate thread to update ui
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                initCategorySelection();
                                checkDisplaySequence();
                            } catch (Exception ex) {}
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Indexes one category into the hierarchy maps. A null parent id is normalised to "" and
     * persisted on its own thread. A non-empty parent appends the category to that parent's list,
     * keeping load order.
     */
    private void assignSubCategory(final Category category) {
        if (category.getParentId() == null) {
            category.setParentId("");
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        CategoryRepository.getInstance().update(category);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }).start();
        }
        if (!category.getParentId().isEmpty()) {
            List<Category> subCategoryList = parentIdSubCategoryMap.get(category.getParentId());
            if (subCategoryList == null) {
                subCategoryList = new ArrayList<Category>();
                parentIdSubCategoryMap.put(category.getParentId(), subCategoryList);
            }
            subCategoryList.add(category);
            subCategoryIdParentIdMap.put(category.getCategoryId(), category.getParentId());
        }
    }

    /**
     * Shows only top-level categories of the current transaction type, three per row with their
     * own colours, plus an add tile. Color.parseColor throws on a malformed colour string.
     */
    private void initCategorySelection() {
        int relativeWidth = globalData.screenWidth / 3;
        int relativeHeight = (int)MyUtils.pxFromDp(getContext(), 80);
        int offSetPixel = (int)MyUtils.pxFromDp(getContext(), 1);

        relativeLayoutCategory.removeAllViews();

        int relativeTopCount = 0;
        int relativeLeftCount = 0;
        for (final Category category : transactionAddFragment.categoryList) {
            if (category.getTransactionType().equals(transactionType) && category.getParentId().isEmpty()) {
                // Good. continue
            } else {
                continue;
            }
            final MyButton button = new MyButton(getContext());
            button.setX(relativeWidth * relativeLeftCount);
            button.setY(relativeHeight * relativeTopCount);
            button.setWidth(relativeWidth - offSetPixel);
            button.setHeight(relativeHeight - offSetPixel);
            String hexColor = category.getColor();
            button.setBackgroundColor(Color.parseColor(hexColor));
            button.setCategory(category);
            button.setAllCaps(false);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.BLACK);
            button.setText(category.getName());
            button.setPadding(5, 0, 5, 0);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategorySelected(button);
                }
            });

            relativeLayoutCategory.addView(button);
            // Parents get an expand icon, and tapping them drills down instead of selecting.
            addSubCategoryIndicator(category, relativeLayoutCategory, button, relativeWidth, relativeHeight);

            relativeLeftCount++;
            if (relativeLeftCount >= 3) {
                relativeTopCount++;
                relativeLeftCount = 0;
            }
        }

        MyImageButton addImageButton = new MyImageButton(getContext());
        addImageButton.setX(relativeWidth * relativeLeftCount);
        addImageButton.setY(relativeHeight * relativeTopCount);
        addImageButton.setMinimumWidth(relativeWidth - offSetPixel);
        addImageButton.setMinimumHeight(relativeHeight - offSetPixel);
        addImageButton.setBackgroundColor(Color.parseColor("#DDDDDD"));
        addImageButton.setImageResource(R.drawable.icon_plus);
        addImageButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        addImageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategoryAddClicked();
            }
        });
        relativeLayoutCategory.addView(addImageButton);

        int screenWidth = globalData.screenWidth;
        relativeLayoutCategory.getLayoutParams().height = relativeHeight * (relativeTopCount + 1);
        relativeLayoutCategory.getLayoutParams().width = screenWidth;
    }

    /**
     * The first row holds three function tiles (back, select the parent itself, add a child); the
     * children of the current type fill the rows from row 1 down.
     */
    private void initSubCategoryScrollView(List<Category> subCategoryList, String parentId) {
        int relativeWidth = globalData.screenWidth / 3;
        int relativeHeight = (int)MyUtils.pxFromDp(getContext(), 80);
        int offSetPixel = (int)MyUtils.pxFromDp(getContext(), 1);

        relativeLayoutCategory.removeAllViews();

        addTopButton(DEFAULT_BUTTON_BACK, relativeWidth, relativeHeight, 0, 0, offSetPixel, parentId);
        addTopButton(DEFAULT_BUTTON_SELECT, relativeWidth, relativeHeight, 1, 0, offSetPixel, parentId);
        addTopButton(DEFAULT_BUTTON_ADD, relativeWidth, relativeHeight, 2, 0, offSetPixel, parentId);

        int relativeTopCount = 1;
        int relativeLeftCount = 0;
        for (final Category category : subCategoryList) {
            if (category.getTransactionType().equals(transactionType)) {

            } else {
                continue;
            }

            final MyButton button = new MyButton(getContext());
            button.setParentId(parentId);
            button.setX(relativeWidth * relativeLeftCount);
            button.setY(relativeHeight * relativeTopCount);
            button.setWidth(relativeWidth - offSetPixel);
            button.setHeight(relativeHeight - offSetPixel);
            String hexColor = category.getColor();
            button.setBackgroundColor(Color.parseColor(hexColor));
            button.setCategory(category);
            button.setAllCaps(false);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.BLACK);
            button.setText(category.getName());
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onCategorySelected(button);
                }
            });

            relativeLayoutCategory.addView(button);
            addSubCategoryIndicator(category, relativeLayoutCategory, button, relativeWidth, relativeHeight);

            relativeLeftCount++;
            if (relativeLeftCount >= 3) {
                relativeTopCount++;
                relativeLeftCount = 0;
            }
        }

        int screenWidth = globalData.screenWidth;
        relativeLayoutCategory.getLayoutParams().height = relativeHeight * (relativeTopCount + 1);
        relativeLayoutCategory.getLayoutParams().width = screenWidth;
    }

    /**
     * Builds one grey function tile at a column and row. Horizontal padding squares the icon area:
     * a 360 x 240 cell with a 1 px gap gives (359 - 239) / 2 = 60 px each side.
     */
    private void addTopButton(String uniqueId, int buttonWidth, int buttonHeight, int col, int row, int px, String parentId) {
        final MyImageButton button = new MyImageButton(getContext());
        // Assign 2 value
        button.setParentId(parentId);
        button.setUniqueId(uniqueId);

        button.setX(col * buttonWidth);
        button.setY(row * buttonHeight);
        int imageBtnWidth = buttonWidth - px;
        int imageBtnHeight = buttonHeight - px;
        int paddingH = (imageBtnWidth - imageBtnHeight) / 2;
        button.setPadding(paddingH, 0, paddingH, 0);
        button.setMinimumWidth(buttonWidth - px);
        button.setMinimumHeight(buttonHeight - px);
        button.setMaxHeight(buttonHeight - px);
        button.setBackgroundColor(Color.parseColor("#DDDDDD"));

        if (uniqueId.equals(DEFAULT_BUTTON_BACK)) {
            button.setImageResource(R.drawable.icon_sub_item_back);
        } else if (uniqueId.equals(DEFAULT_BUTTON_SELECT)) {
            button.setImageResource(R.drawable.icon_sub_item_select);
        } else {
            button.setImageResource(R.drawable.icon_sub_item_add);
        }
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setAdjustViewBounds(true);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCategoryFunctionSelect(button);
            }
        });
        relativeLayoutCategory.addView(button);
    }

    /**
     * Puts a 24 dp expand icon in the bottom-right corner of a category that has children, and
     * brings it in front of the button.
     */
    private void addSubCategoryIndicator(Category currentCategory, RelativeLayout layout, MyButton button, int buttonWidth, int buttonHeight) {
        List<Category> subCategoryList = parentIdSubCategoryMap.get(currentCategory.getCategoryId());
        if (subCategoryList == null) {
            return;
        }

        int iconWidth = (int)MyUtils.pxFromDp(getContext(), 24);
        int iconHeight = (int)MyUtils.pxFromDp(getContext(), 24);
        // Add icon indicator
        ImageView imageView = new ImageView(getContext());
        imageView.setImageResource(R.drawable.icon_expand);

        imageView.setX(button.getX() + buttonWidth - iconWidth);
        imageView.setY(button.getY() + buttonHeight - iconHeight);
        imageView.setMaxWidth(iconWidth);
        imageView.setMaxHeight(iconHeight);
        imageView.setAdjustViewBounds(true);

        layout.addView(imageView);
        layout.bringChildToFront(imageView);
    }

    /**
     * A category with children opens its sub-grid; a leaf becomes the selection, sets its colour,
     * and opens the keypad.
     */
    private void onCategorySelected(MyButton button) {
        if (globalData.isTutorialOn) {
            constraintLayoutTutorial.setVisibility(View.VISIBLE);
            textViewTutorial.setText(R.string.tutorial_2);
        }

        Category category = button.getCategory();
        List<Category> subCategoryList = parentIdSubCategoryMap.get(category.getCategoryId());
        if (subCategoryList != null) {
            initSubCategoryScrollView(subCategoryList, category.getCategoryId());
        } else {
            categoryName = category.getName();
            colorName = category.getColor();
            textViewCategory.setText(categoryName);
            onButtonAmountClicked();
        }
    }

    /**
     * Back goes to the current parent's own parent, or to the top-level grid when the parent has
     * none. Select uses the parent category itself. Add opens the category editor preset with the
     * parent's id, colour and type, and redraws this sub-grid when it completes.
     */
    private void onCategoryFunctionSelect(MyImageButton myImageBtn) {
        if (myImageBtn.getUniqueId().equals(DEFAULT_BUTTON_BACK)) {
            String parentId = subCategoryIdParentIdMap.get(myImageBtn.getParentId());
            if (parentId == null) {
                initCategorySelection();
            } else {
                List<Category> subCategoryList = parentIdSubCategoryMap.get(parentId);
                if (subCategoryList != null) {
                    initSubCategoryScrollView(subCategoryList, parentId);
                }
            }
        } else if (myImageBtn.getUniqueId().equals(DEFAULT_BUTTON_SELECT)) {
            Category category = categoryIdMap.get(myImageBtn.getParentId());
            if (category != null) {
                categoryName = category.getName();
                colorName = category.getColor();
                textViewCategory.setText(categoryName);
                onButtonAmountClicked();
            }
        } else {
            final String parentId = myImageBtn.getParentId();
            final Category category = categoryIdMap.get(myImageBtn.getParentId());

            CategoryViewFragment categoryViewFragment = new CategoryViewFragment();
            categoryViewFragment.setCategoryList(categoryList);
            categoryViewFragment.parentId = category.getCategoryId();
            categoryViewFragment.parentColor = category.getColor();
            categoryViewFragment.parentTransactionType = category.getTransactionType();
            categoryViewFragment.setOnCompletedListener(new CategoryViewFragment.OnCompletedListener() {
                @Override
                public void onCompleted() {
                    initSubCategoryList(parentId);
                }
            });
            categoryViewFragment.show();
        }
    }

    /**
     * Reloads all categories after a child is added and redraws the sub-grid of the given parent.
     */
    private void initSubCategoryList(final String parentId) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    List<Category> categoryList = categoryRepository.allSortBySequence();

                    transactionAddFragment.categoryList.clear();
                    transactionAddFragment.categoryList.addAll(categoryList);

                    parentIdSubCategoryMap.clear();
                    subCategoryIdParentIdMap.clear();
                    for (Category category : categoryList) {
                        categoryIdMap.put(category.getCategoryId(), category);
                        assignSubCategory(category);
                    }

                    // Initiate thread to update ui
                    mainActivity.runOnUiThread(new Runnable() {
                        public void run() {
                            try {
                                List<Category> subCategoryList;
                                subCategoryList = parentIdSubCategoryMap.get(parentId);
                                initSubCategoryScrollView(subCategoryList, parentId);
                            } catch (Exception ex) {}
                        }
                    });
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Opens the category editor for a top-level category and reloads the grid when it completes.
     */
    private void onCategoryAddClicked() {
        CategoryViewFragment categoryViewFragment = new CategoryViewFragment();
        categoryViewFragment.setOnCompletedListener(new CategoryViewFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
                readCategory();
            }
        });
        categoryViewFragment.show();
    }

    /**
     * Replaces the keypad fragment with a new one seeded with the current amount and decimal.
     * Calculation results update the label and the held amount; the remark key moves to the memo;
     * Done stores the amount and saves.
     */
    private void initNumberKeypadView() {
        NumberKeypadFragment fragment = new NumberKeypadFragment();
        fragment.setAmount(amount);
        fragment.setDecimal(decimal);

        fragment.setOnCalculationResultListener(new NumberKeypadFragment.OnCalculationResultListener() {
            @Override
            public void onCalculationResult(double result) {
                String formattedResult = MyUtils.formatCurrency(result, decimal);
                textViewAmount.setText(formattedResult);
                transactionAddFragment.amount = MyUtils.roundByDecimal(result, decimal);
            }
        });

        fragment.setOnRemarkClickedListener(new NumberKeypadFragment.OnRemarkClickedListener() {
            @Override
            public void onRemarkClickedResult(String finalResult) {
                textViewAmount.setText(finalResult);
                onEditTextRemarkClicked();
            }
        });

        fragment.setOnDoneClickedListener(new NumberKeypadFragment.OnDoneClickedListener() {
            @Override
            public void onDoneClickedResult(double finalResult) {
                amount = finalResult;
                onDoneClicked();
            }
        });

        GlobalData globalData = GlobalData.getInstance();

        // In portrait the keypad height is 10/12 of the width, so 1080 px gives 900 px. In
        // landscape it matches the account panel's height, but not less than 360 px.
        if (globalData.screenHeight > globalData.screenWidth) {
            int relativeHeight = globalData.screenWidth * 10 / 12;
            numberKeypadFrameLayout.getLayoutParams().height = relativeHeight;
        } else {
            int constraintLayoutHeight = constraintLayoutAccount.getHeight();
            if (constraintLayoutHeight < 360) {
                constraintLayoutHeight = 360;
            }
            numberKeypadFrameLayout.getLayoutParams().height = constraintLayoutHeight;
        }

        getChildFragmentManager().beginTransaction().replace(R.id.numberKeypadFrameLayout, fragment).commit();
    }

    /**
     * Lays attached images out as square cells, five columns in landscape and three in portrait,
     * each inset by 10% of a cell, and ends with an add tile. The minimum height is (count / 3 +
     * 2) cells, so 7 images give 4 rows.
     */
    private void initImageSelection() {

        if (imageJsonList == null) {
            imageJsonList = new ArrayList<>();
        }

        relativeLayoutImage.removeAllViews();

        boolean isLandscapeMode = false;
        if (rootView.getWidth() > rootView.getHeight()) {
            isLandscapeMode = true;
        } else {
            isLandscapeMode = false;
        }

        int columnSize;
        if (isLandscapeMode) {
            columnSize = 5;
        } else {
            columnSize = 3;
        }
        int relativeWidth = rootView.getWidth() / columnSize;
        int relativeHeight = relativeWidth;

        int defaultSpace = (int)(relativeWidth * 0.1);
        int relativeHeightReal = ((imageJsonList.size() / 3) + 2) * relativeHeight;
        relativeLayoutImage.setMinimumHeight(relativeHeightReal);
        int relativeTop = 0;
        int relativeLeft = 0;

        Context context = getContext();
        for (final ImageJson imageJson : imageJsonList) {
            final MyImageView imageView = new MyImageView(context);
            imageView.setImageJson(imageJson);
            imageView.setUniqueId(imageJson.getFilename());
            imageView.setBackgroundResource(R.drawable.background_item);
            imageView.setPadding(defaultSpace, defaultSpace, defaultSpace, defaultSpace);
            imageView.setX((relativeLeft * relativeWidth) + defaultSpace);
            imageView.setY((relativeTop * relativeHeight) + defaultSpace);
            imageView.setMaxWidth(relativeWidth);
            imageView.setMaxHeight(relativeHeight);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setAdjustViewBounds(true);

            final String imagePath = getImagePath(imageJson);

            // Thumbnail lookup order: memory cache, then the stored thumbnail file, then the
            // original image decoded and thumbnailed again.
            Bitmap bitmapThumbnail = imageNameThumbnailMap.get(imageJson.getFilename());
            if (bitmapThumbnail == null) {
                bitmapThumbnail = getThumbnail(imageJson.getFilename());
                if (bitmapThumbnail == null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
                    bitmapThumbnail = createThumbnailBitmap(mainActivity, bitmap);
                    saveThumbnailBitmap(bitmapThumbnail, imageJson.getFilename());
                }

                if (bitmapThumbnail != null) {
                    imageNameThumbnailMap.put(imageJson.getFilename(), bitmapThumbnail);
                }
            }

            if (bitmapThumbnail == null) {
                imageView.setImageResource(R.drawable.icon_thumbnail);
            } else {
                imageView.setImageBitmap(bitmapThumbnail);
            }

            ConstraintLayout.LayoutParams layoutParams = new ConstraintLayout.LayoutParams(relativeWidth - (defaultSpace * 2), relativeHeight - (defaultSpace * 2));
            imageView.setLayoutParams(layoutParams);

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ImagePreviewFragment imagePreviewFragment = new ImagePreviewFragment();
                    // Strips a "raw:" prefix before decoding. If that fails, it loads the image
                    // from the media store by file name, then caps its size through
                    // MyUtils.resizeBitmapRatio before the preview.
                    Bitmap bitmap = BitmapFactory.decodeFile(imagePath.replace("raw:", ""));
                    if (bitmap == null) {
                        try {
                            if (myMediaStore == null) {
                                myMediaStore = new MyMediaStore();
                            }

                            File mediaStoreFile = new File(imagePath);
                            Uri uri = myMediaStore.getImageUri(mainActivity, mediaStoreFile.getName());
                            bitmap = MediaStore.Images.Media.getBitmap(mainActivity.getContentResolver(), uri);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    // Scaled by MyUtils.resizeBitmapRatio with 2400 as the bound before the
                    // preview is shown.
                    bitmap = MyUtils.resizeBitmapRatio(bitmap, 2400);

                    imagePreviewFragment.setImagePreview(bitmap);
                    imagePreviewFragment.setOnDeletedListener(new OnDeletedListener() {
                        @Override
                        public void Deleted() {
                            // Deleting in the preview removes the entry and its stored thumbnail,
                            // then redraws the grid.
                            removeImageJson(imageJson);
                            initImageSelection();
                        }
                    });
                    imagePreviewFragment.show();
                }
            });

            relativeLayoutImage.addView(imageView);
            relativeLeft++;
            if (relativeLeft >= columnSize) {
                relativeTop++;
                relativeLeft = 0;
            }
        }

        // The add tile carries DEFAULT_BUTTON_ADD as its filename and id, and is placed in the
        // slot after the last image.
        ImageJson imageJson = new ImageJson();
        imageJson.setFilename(DEFAULT_BUTTON_ADD);
        MyImageView imageView = new MyImageView(context);
        imageView.setUniqueId(DEFAULT_BUTTON_ADD);
        imageView.setImageJson(imageJson);
        imageView.setX(relativeLeft * relativeWidth);
        imageView.setY(relativeTop * relativeHeight);
        imageView.setMinimumWidth(relativeWidth);
        imageView.setMinimumHeight(relativeHeight);
        imageView.setMaxWidth(relativeWidth);
        imageView.setMaxHeight(relativeHeight);
        imageView.setImageResource(R.drawable.icon_image_add);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        imageView.setAdjustViewBounds(true);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAddImageOption();
            }
        });
        relativeLayoutImage.addView(imageView);
    }


    /**
     * Returns this device's stored path for an image. If other devices have paths but this one has
     * none, an empty-path sub-item for this device is appended and "" is returned; an empty
     * sub-item list returns "" without adding one.
     */
    private String getImagePath(ImageJson imageJson) {
        if (imageJson.getImageSubItemList().size() > 0) {
            for (ImageSubItem imageSubItem : imageJson.getImageSubItemList()) {
                if (imageSubItem.getDeviceId().equals(localData.deviceId)) {
                    return imageSubItem.getImagePath();
                }
            }
            ImageSubItem imageSubItem = createImageSubItem();
            imageJson.getImageSubItemList().add(imageSubItem);
        }
        return "";
    }

    private ImageSubItem createImageSubItem() {
        ImageSubItem imageSubItem = new ImageSubItem();
        imageSubItem.setImagePath("");
        imageSubItem.setDeviceId(localData.deviceId);
        return imageSubItem;
    }

    /**
     * Image button that carries the id, parent id and related record it stands for; used for add
     * tiles and sub-category function tiles.
     */
    class MyImageButton extends AppCompatImageButton {

        private String uniqueId;
        private Category category;
        private Account account;
        private String repeatTransactionType;
        private String parentId;

        public MyImageButton(Context context) {
            super(context);
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public String getRepeatTransactionType() {
            return repeatTransactionType;
        }

        public void setRepeatTransactionType(String repeatTransactionType) {
            this.repeatTransactionType = repeatTransactionType;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }
    }

    /**
     * Text view used as a grid button, tagged with the account, category, repeat type or parent id
     * its click handler needs.
     */
    class MyButton extends AppCompatTextView {

        private String uniqueId;
        private Category category;
        private Account account;
        private String repeatTransactionType;
        private String parentId;

        public MyButton(Context context) {
            super(context);
        }

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public Category getCategory() {
            return category;
        }

        public void setCategory(Category category) {
            this.category = category;
        }

        public Account getAccount() {
            return account;
        }

        public void setAccount(Account account) {
            this.account = account;
        }

        public String getRepeatTransactionType() {
            return repeatTransactionType;
        }

        public void setRepeatTransactionType(String repeatTransactionType) {
            this.repeatTransactionType = repeatTransactionType;
        }

        public String getParentId() {
            return parentId;
        }

        public void setParentId(String parentId) {
            this.parentId = parentId;
        }
    }

    /**
     * Image cell in the attachment grid, tagged with its ImageJson and filename.
     */
    class MyImageView extends AppCompatImageView {

        public MyImageView(Context context) {
            super(context);
        }

        private String uniqueId = "";
        private ImageJson imageJson;

        public String getUniqueId() {
            return uniqueId;
        }

        public void setUniqueId(String uniqueId) {
            this.uniqueId = uniqueId;
        }

        public ImageJson getImageJson() {
            return imageJson;
        }

        public void setImageJson(ImageJson imageJson) {
            this.imageJson = imageJson;
        }
    }

    /**
     * Removes the first entry whose filename matches and deletes its stored thumbnail; the
     * in-memory thumbnail cache keeps its entry.
     */
    private void removeImageJson(ImageJson imageJson) {

        ImageJson targetImageJson = null;
        for (ImageJson json : this.imageJsonList) {
            if (json.getFilename().equals(imageJson.getFilename())) {
                targetImageJson = json;
                break;
            }
        }

        if (targetImageJson != null) {
            deleteThumbnail(targetImageJson.getFilename());
            this.imageJsonList.remove(targetImageJson);
        }
    }

    /**
     * Offers camera or gallery through an action sheet keyed by "camera" and "gallery".
     */
    private void displayAddImageOption() {
        ActionSheetFragment actionSheetFragment = new ActionSheetFragment();
        actionSheetFragment.setTitle(getString(R.string.image_title));
        actionSheetFragment.setMessage(getString(R.string.add_image_from));
        actionSheetFragment.getNameObjectMap().put("camera",getString(R.string.camera));
        actionSheetFragment.getNameObjectMap().put("gallery",getString(R.string.gallery));
        actionSheetFragment.setOnSelectedListener(new ActionSheetFragment.OnSelectedListener() {
            @Override
            public void onSelected(String result) {
                if (result.equals("camera")) {
                    openCamera();
                } else if (result.equals("gallery")) {
                    openImageFolder();
                }
            }
        });
        actionSheetFragment.showInstantly();
    }

    /**
     * Shows only the repeat-type grid; currentEditStep is not changed.
     */
    private void onButtonRepeatTransactionClicked() {
        constraintLayoutAccount.setVisibility(View.INVISIBLE);
        constraintLayoutCategory.setVisibility(View.INVISIBLE);
        constraintLayoutRPType.setVisibility(View.VISIBLE);
        numberKeypadFrameLayout.setVisibility(View.INVISIBLE);
        resetTextViewBackgroundColor();
        closeKeyboard();
    }

    /**
     * Shows the account grid with the Account row highlighted; in transfer mode it resets to
     * picking the source and rebuilds the grid for that highlight.
     */
    private void onButtonAccountClicked() {
        currentEditStep = "EDIT_ACCOUNT";
        constraintLayoutAccount.setVisibility(View.VISIBLE);
        constraintLayoutCategory.setVisibility(View.INVISIBLE);
        constraintLayoutRPType.setVisibility(View.INVISIBLE);
        numberKeypadFrameLayout.setVisibility(View.INVISIBLE);
        closeKeyboard();
        resetTextViewBackgroundColor();
        textViewAccount.setBackgroundColor(highlightedColor);
        if (transactionType.equals("Transfer")) {
            transferIndex = 0;
            initAccountSelection();
            textViewAccountListTitle.setText(R.string.transfer_from_account);
        } else {
            textViewAccountListTitle.setText(R.string.account_title);
        }
    }

    /**
     * In transfer mode the category row picks the destination, so the account grid opens with
     * transferIndex 1; otherwise the category grid opens.
     */
    private void onButtonCategoryClicked() {
        currentEditStep = "EDIT_CATEGORY";
        if (transactionType.equals("Transfer")) {

            constraintLayoutAccount.setVisibility(View.VISIBLE);
            constraintLayoutCategory.setVisibility(View.INVISIBLE);
            constraintLayoutRPType.setVisibility(View.INVISIBLE);
            numberKeypadFrameLayout.setVisibility(View.INVISIBLE);
            closeKeyboard();
            resetTextViewBackgroundColor();
            textViewCategory.setBackgroundColor(highlightedColor);

            transferIndex = 1;
            initAccountSelection();
            textViewAccountListTitle.setText(R.string.transfer_to_account);
        } else {
            constraintLayoutAccount.setVisibility(View.INVISIBLE);
            constraintLayoutCategory.setVisibility(View.VISIBLE);
            constraintLayoutRPType.setVisibility(View.INVISIBLE);
            numberKeypadFrameLayout.setVisibility(View.INVISIBLE);
            closeKeyboard();
            resetTextViewBackgroundColor();
            textViewCategory.setBackgroundColor(highlightedColor);
        }
    }

    /**
     * Shows the keypad and highlights the amount row.
     */
    private void onButtonAmountClicked() {
        currentEditStep = "EDIT_AMOUNT";
        constraintLayoutAccount.setVisibility(View.INVISIBLE);
        constraintLayoutCategory.setVisibility(View.INVISIBLE);
        constraintLayoutRPType.setVisibility(View.INVISIBLE);
        numberKeypadFrameLayout.setVisibility(View.VISIBLE);
        closeKeyboard();
        resetTextViewBackgroundColor();
        textViewAmount.setBackgroundColor(highlightedColor);
    }

    /**
     * Shows no grid, highlights the remark field and opens the keyboard for it.
     */
    private void onEditTextRemarkClicked() {
        currentEditStep = "EDIT_MEMO";
        constraintLayoutAccount.setVisibility(View.INVISIBLE);
        constraintLayoutCategory.setVisibility(View.INVISIBLE);
        constraintLayoutRPType.setVisibility(View.INVISIBLE);
        numberKeypadFrameLayout.setVisibility(View.INVISIBLE);
        resetTextViewBackgroundColor();
        editTextRemark.setBackgroundColor(highlightedColor);
        editTextRemark.requestFocus();
        openKeyboard(editTextRemark);
    }

    /**
     * Returns the cached date picker, creating it the first time from the given calendar.
     */
    private DatePickerDialog getDatePickerDialog(Calendar specifyCalendarDate) {
        if (datePickerDialog == null) {
            datePickerDialog = configureDatePickerDialog(specifyCalendarDate);
        }
        return datePickerDialog;
    }

    /**
     * The listener replaces year, month and day (month is zero-based in both Calendar and the
     * picker), keeps the time, and refreshes the date label.
     */
    DatePickerDialog configureDatePickerDialog(Calendar specifyCalendarDate) {
        return new DatePickerDialog(mainActivity, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                calendar.set(year, monthOfYear, dayOfMonth);
                buttonDate.setText(datePickerDisplayFormat.format(calendar.getTime()));
            }
        }, specifyCalendarDate.get(Calendar.YEAR), specifyCalendarDate.get(Calendar.MONTH), specifyCalendarDate.get(Calendar.DATE));
    }

    /**
     * Hides the soft keyboard using the remark field's window token, whichever view has focus.
     */
    private void closeKeyboard() {
        InputMethodManager imm = (InputMethodManager) editTextRemark.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editTextRemark.getWindowToken(), 0);
    }
}
