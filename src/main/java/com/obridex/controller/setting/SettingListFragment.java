/*
 * Builds the settings menu screen, shown as a dialog with no title bar. onCreateView inflates the
 * layout, then init binds the views, registers this fragment in the shared GlobalData singleton,
 * wires the menu buttons and refreshes the cloud account, passcode and share rows. Those rows read
 * their state from LocalData and GlobalData. Most buttons create a new settings screen and call
 * show() on it, while the login, passcode and share buttons branch on stored state. Screens that
 * can change that state report back through listeners, which call updateLoginLabel or
 * updatePasscodeImage so the rows match LocalData again.
 */
package com.obridex.controller.setting;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.controller.setting.about.AboutFragment;
import com.obridex.controller.setting.about.WebViewFragment;
import com.obridex.controller.setting.backupRestore.BackupRestoreSelectionFragment;
import com.obridex.controller.setting.cloudAccount.CloudAccountViewFragment;
import com.obridex.controller.setting.cloudAccount.LoginFragment;
import com.obridex.controller.setting.currency.CurrencyFragment;
import com.obridex.controller.setting.friendReferral.ShareUnlockVipFragment;
import com.obridex.controller.setting.importExport.ImportExportSelectionFragment;
import com.obridex.controller.setting.passcode.PasscodeOptionFragment;
import com.obridex.controller.setting.reminder.ReminderListFragment;
import com.obridex.controller.setting.removeAds.RemoveAdsFragment;
import com.obridex.controller.setting.repeatTransaction.RepeatTransactionListFragment;
import com.obridex.controller.setting.search.SearchFragment;
import com.obridex.library.MyEncryption;
import com.obridex.library.WarningImageUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

import java.util.Locale;

public class SettingListFragment extends BaseFragment {

    /**
     * Read from the GlobalData singleton once, when the fragment is constructed. updateLoginLabel
     * posts its UI work through this activity, so it must be non-null by the time that method
     * runs.
     */
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    SettingListFragment settingListFragment = this;
    private GlobalData globalData = GlobalData.getInstance();
    /**
     * Shared persisted state: token, email and passcode are read from here on each refresh rather
     * than cached in this fragment.
     */
    private LocalData localData = GlobalData.getInstance().localData;

    /**
     * Inflated layout root, assigned in onCreateView before init. Every findViewById in this class
     * goes through it.
     */
    View rootView;

    //Image
    private ImageView imageViewWarning;

    private ImageView imageViewCloudAccount;
    private TextView textViewCloudAccount;
    private ImageView imageViewIconPasscode;
    private View constraintLayoutIAP;
    private TextView textViewShare;
    private ImageView imageViewShareIcon;

    /**
     * setStyle has to be called here, before the dialog is created, for the no-title style and the
     * app dialog theme to take effect.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_setting_list, container, false);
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
     * Binds the row views first, because the refresh calls at the end write to them; running those
     * calls before the lookups would hit null fields.
     */
    private void init() {
        imageViewWarning = rootView.findViewById(R.id.imageViewWarning);
        imageViewCloudAccount = rootView.findViewById(R.id.imageViewCloudAccount);
        textViewCloudAccount = rootView.findViewById(R.id.textViewCloudAccount);
        imageViewIconPasscode = rootView.findViewById(R.id.imageViewIconPasscode);
        constraintLayoutIAP = rootView.findViewById(R.id.constraintLayoutIAP);
        textViewShare = rootView.findViewById(R.id.textViewShare);
        imageViewShareIcon = rootView.findViewById(R.id.imageViewShareIcon);

        // Publishes this instance in the shared GlobalData, so code that only holds the singleton
        // can reach this screen. The reference is overwritten each time this fragment builds its
        // view.
        globalData.settingListFragment = this;

        // The shared utility decides the warning image's state; this fragment keeps no logic of
        // its own for it.
        WarningImageUtils.getInstance().updateWarningIcon(imageViewWarning);

        initButtonCallback();
        updateLoginLabel();
        updatePasscodeImage();
        initShareView();
    }

    /**
     * Attaches one click handler per button looked up here. Most handlers build a fresh screen
     * instance on every click, so repeated taps open separate instances.
     */
    private void initButtonCallback() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        Button buttonLogin = rootView.findViewById(R.id.buttonLogin);
        buttonLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty token means there is no cloud session, so login is true when the user
                // still has to sign in.
                boolean login = localData.token.isEmpty();

                if (login) {
                    LoginFragment loginFragment = new LoginFragment();
                    // Login success and registration lead to the same follow-up: refresh the row,
                    // then open the account view with a full data sync flagged. The
                    // already-signed-in branch below does not set that flag.
                    loginFragment.setOnLoginSuccessListener(new LoginFragment.OnLoginSuccessListener() {
                        @Override
                        public void onLoginSuccess() {
                            updateLoginLabel();

                            CloudAccountViewFragment cloudAccountViewFragment = new CloudAccountViewFragment();
                            cloudAccountViewFragment.setFullDataSyncNeeded(true);
                            // The account view can sign the user out, so its logout callback
                            // resets the row to the login prompt.
                            cloudAccountViewFragment.setOnLogoutListener(new CloudAccountViewFragment.OnLogoutListener() {
                                @Override
                                public void onLogout() {
                                    updateLoginLabel();
                                }
                            });
                            cloudAccountViewFragment.show();
                        }
                    });
                    loginFragment.setOnRegistrationDoneListener(new LoginFragment.OnRegistrationDoneListener() {
                        @Override
                        public void onRegistrationDone() {
                            updateLoginLabel();

                            CloudAccountViewFragment cloudAccountViewFragment = new CloudAccountViewFragment();
                            cloudAccountViewFragment.setFullDataSyncNeeded(true);
                            cloudAccountViewFragment.setOnLogoutListener(new CloudAccountViewFragment.OnLogoutListener() {
                                @Override
                                public void onLogout() {
                                    updateLoginLabel();
                                }
                            });
                            cloudAccountViewFragment.show();
                        }
                    });
                    loginFragment.show();
                } else {
                    // Already signed in: open the account view directly, without requesting a full
                    // sync.
                    CloudAccountViewFragment cloudAccountViewFragment = new CloudAccountViewFragment();
                    cloudAccountViewFragment.setOnLogoutListener(new CloudAccountViewFragment.OnLogoutListener() {
                        @Override
                        public void onLogout() {
                            updateLoginLabel();
                        }
                    });
                    cloudAccountViewFragment.show();
                }
            }
        });

        Button buttonUpgradeVipGold = rootView.findViewById(R.id.buttonUpgradeVipGold);
        buttonUpgradeVipGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        Button buttonUpgradeVip = rootView.findViewById(R.id.buttonUpgradeVip);
        buttonUpgradeVip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayVip();
            }
        });

        Button buttonRemoveAds = rootView.findViewById(R.id.buttonRemoveAds);
        buttonRemoveAds.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoveAdsFragment removeAdsFragment = new RemoveAdsFragment();
                removeAdsFragment.show();
            }
        });

        Button buttonShare = rootView.findViewById(R.id.buttonShare);
        buttonShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // friendReferralDate is compared with the epoch-millisecond clock. Once the
                // current time is past it, the referral screen opens; before that, a plain-text
                // share chooser is offered. initShareView uses the same test, so the row's look
                // and its action agree.
                if (System.currentTimeMillis() > globalData.friendReferralDate) {
                    ShareUnlockVipFragment shareUnlockVipFragment = new ShareUnlockVipFragment();
                    shareUnlockVipFragment.show();
                } else {
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Money Manager 365");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, "https://www.ledger-app.example/download/");
                    // createChooser shows the picker every time instead of letting a default share
                    // target be reused.
                    startActivity(Intent.createChooser(sendIntent, "Money Manager 365"));
                }
            }
        });

        Button buttonSearch = rootView.findViewById(R.id.buttonSearch);
        buttonSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment searchFragment = new SearchFragment();
                searchFragment.show();
            }
        });

        Button buttonRepeatTransactionList = rootView.findViewById(R.id.buttonRepeatTransaction);
        buttonRepeatTransactionList.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RepeatTransactionListFragment repeatTransactionListFragment = new RepeatTransactionListFragment();
                // The dismiss listener is empty, so closing the repeat list triggers no refresh on
                // this screen.
                repeatTransactionListFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                    }
                });
                repeatTransactionListFragment.show();
            }
        });

        Button buttonReminder = rootView.findViewById(R.id.buttonReminder);
        buttonReminder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ReminderListFragment reminderListFragment = new ReminderListFragment();
                reminderListFragment.show();
            }
        });

        Button buttonBackupRestore = rootView.findViewById(R.id.buttonBackupRestore);
        buttonBackupRestore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BackupRestoreSelectionFragment backupRestoreScreenFragment = new BackupRestoreSelectionFragment();
                backupRestoreScreenFragment.show();
            }
        });

        Button buttonExportImport = rootView.findViewById(R.id.buttonExportImport);
        buttonExportImport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportExportSelectionFragment importExportSelectionFragment = new ImportExportSelectionFragment();
                importExportSelectionFragment.show();
            }
        });

        Button buttonCurrency = rootView.findViewById(R.id.buttonCurrency);
        buttonCurrency.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CurrencyFragment currencyFragment = new CurrencyFragment();
                currencyFragment.show();
            }
        });

        Button buttonPasscode = rootView.findViewById(R.id.buttonPasscode);
        buttonPasscode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PasscodeOptionFragment passcodeOptionFragment = new PasscodeOptionFragment();
                // The passcode screen may set or clear localData.passcode, so the lock icon is
                // recomputed when that screen closes.
                passcodeOptionFragment.setOnDismissListener(new OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        updatePasscodeImage();
                    }
                });
                passcodeOptionFragment.show();
            }
        });

        Button buttonHelp = rootView.findViewById(R.id.buttonHelp);
        buttonHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebViewFragment webViewFragment = new WebViewFragment();
                // The file name is appended to the asset base path inside WebViewFragment. Both it
                // and the title must be set before that fragment builds its view, because that is
                // when the page loads and the title is applied.
                webViewFragment.setHtmlFilename("help.html");
                webViewFragment.setTitle(getString(R.string.help_title));
                webViewFragment.showInstantly();
            }
        });

        Button buttonAbout = rootView.findViewById(R.id.buttonAbout);
        buttonAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AboutFragment aboutFragment = new AboutFragment();
                aboutFragment.show();
            }
        });
    }

    private void initWebsiteLabel() {
        if (!"money.manager365".equals(MyEncryption.decode("rRMkiy1029fdbW9uZXkubWFuYWdlci5leHBlbnNlLnNwZW5kLmJ1ZGdldC53YWxsZXQudHJhY2suZmluYW5jZS50cmFja2VyLm1vbmV5bWFuYWdlcjM2NQ==pa42mU"))) {
            TextView textViewWebsite = rootView.findViewById(R.id.textViewWebsite);
            String string = MyEncryption.decode("T1W3KT102051UGxlYXNlIGRvd25sb2FkIHRoZSBvcmlnaW5hbCBBcHAgZnJvbSA6IHd3dy5tb25leW1hbmFnZXIzNjUuY29tMuCLsH");
            textViewWebsite.setText(string);
        }
    }

    /**
     * Restyles the share row only once the referral date has passed. Before that, the layout's own
     * text, colour and icon visibility stay as inflated. This runs once per view creation, so the
     * row does not change while the screen stays open.
     */
    private void initShareView() {
        if (System.currentTimeMillis() > globalData.friendReferralDate) {
            textViewShare.setText(R.string.friend_referral);
            textViewShare.setTextColor(Color.BLACK);
            imageViewShareIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Callable from any thread because the update is posted with runOnUiThread. When called on the
     * UI thread itself, the runnable runs immediately rather than being queued.
     */
    public void updateLoginLabel() {
        mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Any exception is printed and swallowed, so a failed refresh leaves the row as it
                // was and never reaches the caller.
                try {
                    if (localData.token.isEmpty()) {
                        imageViewCloudAccount.setImageResource(R.drawable.icon_cloud_unchecked);
                        textViewCloudAccount.setText(R.string.cloud_account_login);
                    } else {
                        imageViewCloudAccount.setImageResource(R.drawable.icon_cloud_checked);
                        // The signed-in state shows the account email in place of the login
                        // prompt.
                        textViewCloudAccount.setText(localData.email);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * An empty passcode shows the unlocked icon and any other value shows the locked one. Unlike
     * updateLoginLabel, this writes to the view directly, so it must run on the UI thread.
     */
    private void updatePasscodeImage() {
        if (localData.passcode.isEmpty()) {
            imageViewIconPasscode.setImageResource(R.drawable.icon_unlock);
        } else {
            imageViewIconPasscode.setImageResource(R.drawable.icon_lock);
        }
    }

    /**
     * Opens the online help page in whatever app handles ACTION_VIEW for it. Nothing here catches
     * ActivityNotFoundException, so startActivity throws if no app can handle the link.
     */
    private void openTutorial() {
        try {
            String language = Locale.getDefault().getLanguage().toLowerCase();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ledger-app.example/help"));
        startActivity(intent);
    }
}
