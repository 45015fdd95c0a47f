/*
 * Fills the About dialog: init binds the version, contact and website views, attaches the
 * handlers, then sets the version text and the contact address label. The shown address and the
 * website link's visibility depend on the market value in the GlobalData singleton and on today's
 * date compared with a fixed yyyyMMdd number. Most handlers hand off to other apps through
 * intents, and the store links try an app scheme first before falling back to a web page. The
 * privacy and FAQ buttons open local screens instead.
 */
package com.obridex.controller.setting.about;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MyEncryption;
import com.obridex.model.GlobalData;

import java.text.SimpleDateFormat;
import java.util.Date;

public class AboutFragment extends BaseFragment {

    View rootView;
    private TextView textViewName1;
    private TextView textViewVersion;
    private TextView textViewWebsiteLink;

    /**
     * Formatting the date as yyyyMMdd and parsing it as an int keeps calendar order, so a later
     * day always compares greater. The comparison uses the device clock and default time zone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");
    private int dateShow = 20210202;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_about, container, false);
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
     * Views are looked up before initButtonCallBack runs, because that method attaches a listener
     * to textViewWebsiteLink and would fail on a null field.
     */
    private void init() {
        textViewVersion = rootView.findViewById(R.id.textViewVersion);
        textViewWebsiteLink = rootView.findViewById(R.id.textViewWebsiteLink);
        textViewName1 = rootView.findViewById(R.id.textViewName1);

        initButtonCallBack();

        textViewVersion.setText("V 1.69");

        // The market value picks the contact address here. The date check below writes the same
        // label again whenever it completes.
        if (GlobalData.getInstance().market.equals("GOOGLE_PLAY")) {
            textViewName1.setText("developer@ledger-app.example");
        } else {
            textViewName1.setText("support@ledger-app.example");
        }

        try {
            // After dateShow, the website link is shown; on dateShow itself or earlier, it is
            // hidden. If formatting or parsing throws, the error is printed, and the link keeps
            // its layout visibility and the label keeps the market-chosen address.
            int dateToday = Integer.parseInt(simpleDateFormat.format(new Date()));
            if (dateToday > dateShow) {
                textViewWebsiteLink.setVisibility(View.VISIBLE);
                textViewName1.setText("support@ledger-app.example");
            } else {
                textViewWebsiteLink.setVisibility(View.GONE);
                textViewName1.setText("developer@ledger-app.example");
            }
        } catch (Exception e) {
            e.printStackTrace();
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

        textViewWebsiteLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The target URI is stored encoded and is decoded only when the link is tapped.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(MyEncryption.decode("kmZfX8101277aHR0cHM6Ly93d3cubW9uZXltYW5hZ2VyMzY1LmNvbQ==qB844f")));
                startActivity(intent);
            }
        });

        Button buttonEmailSupport = rootView.findViewById(R.id.buttonEmailSupport);
        buttonEmailSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // The device id is placed in brackets in the subject, so each support mail
                    // carries it. The subject wording and the recipient differ by market.
                    String deviceId = GlobalData.getInstance().localData.deviceId;

                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/html");

                    if (GlobalData.getInstance().market.equals("GOOGLE_PLAY")) {
                        intent.putExtra(Intent.EXTRA_SUBJECT, "[" + deviceId + "] Money Manager Support");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{MyEncryption.decode("5LibNw100e76dGVjaDE5ODYxMDE2QGdtYWlsLmNvbQ==59me6O")});
                    } else {
                        intent.putExtra(Intent.EXTRA_SUBJECT, "[" + deviceId + "] Money Manager 365 Support");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{"support@ledger-app.example"});
                    }

                    intent.putExtra(Intent.EXTRA_TEXT, "");
                    // Any exception thrown while building or starting the mail intent is printed
                    // and swallowed, so the tap then has no visible effect.
                    startActivity(Intent.createChooser(intent, "Money Manager Support"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        Button buttonPrivacyPolicy = rootView.findViewById(R.id.buttonPrivacyPolicy);
        buttonPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The policy and support links open externally with no fallback; startActivity
                // throws if the device has no handler for them.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ledger-app.example/policy"));
                startActivity(intent);
            }
        });

        Button buttonSupportLink = rootView.findViewById(R.id.buttonSupportLink);
        buttonSupportLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.ledger-app.example/faq/m"));
                startActivity(intent);
            }
        });

        Button buttonLocalPrivacyPolicy = rootView.findViewById(R.id.buttonLocalPrivacyPolicy);
        buttonLocalPrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Local screens are opened with showInstantly, in contrast to the external links
                // above.
                PrivacyFragment privacyFragment = new PrivacyFragment();
                privacyFragment.showInstantly();
            }
        });

        Button buttonFaq = rootView.findViewById(R.id.buttonFaq);
        buttonFaq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FaqFragment faqFragment = new FaqFragment();
                faqFragment.showInstantly();
            }
        });

        /**
         * Button - Rate Us
         */
        Button buttonRateUs = rootView.findViewById(R.id.buttonRateUs);
        buttonRateUs.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the HUAWEI market, the store app's scheme is tried first, with a fallback to
                // the web page on any exception. Other markets catch only
                // ActivityNotFoundException before falling back.
                if (GlobalData.getInstance().market.equals("HUAWEI")) {
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("appmarket://details?id=money.manager.expense.spend.budget.wallet.track.finance.tracker.moneymanager365")));
                    } catch (Exception e) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://appgallery.huawei.com/#/app/YOUR_APPGALLERY_APP_ID"));
                        startActivity(intent);
                    }
                } else {
                    mainActivity.getPackageName();
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=money.manager365"));
                        startActivity(intent);
                    } catch (ActivityNotFoundException anfe) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=money.manager365"));
                        startActivity(intent);
                    }
                }
            }
        });

        /**
         * Button - More App
         */
        Button buttonMoreApp = rootView.findViewById(R.id.buttonMoreApp);
        buttonMoreApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Under HUAWEI, a failed launch is swallowed with no fallback. Otherwise, a
                // failing store-app scheme falls back to the web developer page, and both launches
                // go through mainActivity rather than this fragment.
                if (GlobalData.getInstance().market.equals("HUAWEI")) {
                    try {
                        String url = "https://appgallery.huawei.com/#/tab/appdetailCommon|YOUR_APPGALLERY_APP_ID|automore|doublecolumncardwithstar|903547";
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                } else {
                    try {
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=YOUR_DEVELOPER_ID")));
                    } catch (Exception e) {
                        mainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/dev?id=YOUR_DEVELOPER_ID")));
                    }
                }
            }
        });

    }


}
