/*
 * Shows one tribe member's email, device name, device id and last check-in time, and lets an admin
 * remove another member's device. The caller must set memberInfo, and also isAdmin and
 * isSelfAccount, before showing it, because init reads them while the view is created. A kick tap
 * first checks for the user's own device, then for admin rights, then asks for confirmation before
 * performKick posts the device id. On success, the onUpdatedListener inherited from BaseFragment
 * is notified, so the caller can reload, and the view closes.
 */
package com.obridex.controller.setting.moneyTribe;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.http.HttpPost;
import com.obridex.object.moneyTribe.MemberInfo;
import com.obridex.widget.YesNoDialogFragment;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MoneyTribeUserFragment extends BaseFragment {

    // Declaring View variables
    public MemberInfo memberInfo;
    private View rootView;
    /**
     * textViewKick is blue for an admin and gray otherwise, matching whether the kick button does
     * anything.
     */
    private TextView textViewEmail, textViewDeviceName, textViewDeviceId, textViewLastCheckIn, textViewKick;
    private ProgressBar progressBar;

    /**
     * Pattern: day with no leading zero, short month name, four-digit year, and a 12-hour time
     * with an AM/PM marker, in the device's default locale.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("d MMM yyyy h:mm a");

    // Declaring variables
    public boolean isSelfAccount = false;
    /**
     * Copied from the list screen when a row is clicked; it is false unless this device is the
     * tribe admin.
     */
    public boolean isAdmin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the no-title style applies before the dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_money_tribe_user, container, false);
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
        textViewEmail = rootView.findViewById(R.id.textViewEmail);
        textViewDeviceName = rootView.findViewById(R.id.textViewDeviceName);
        textViewDeviceId = rootView.findViewById(R.id.textViewDeviceId);
        textViewLastCheckIn = rootView.findViewById(R.id.textViewLastCheckIn);
        textViewKick = rootView.findViewById(R.id.textViewKick);
        progressBar = rootView.findViewById(R.id.progressBar);

        // memberInfo must be set before this runs; each field is shown as given.
        textViewEmail.setText(memberInfo.getEmail());
        textViewDeviceName.setText(memberInfo.getDeviceName());
        textViewDeviceId.setText(memberInfo.getDeviceId());
        // The check-in value is passed to Date(long), so it is read as milliseconds since the
        // epoch.
        textViewLastCheckIn.setText(simpleDateFormat.format(new Date(memberInfo.getCheckInAt())));
        // Hidden at first; it is shown only while a kick request is running.
        progressBar.setVisibility(View.INVISIBLE);

        if (isAdmin) {
            textViewKick.setTextColor(0xFF007AFF);
        } else {
            textViewKick.setTextColor(Color.GRAY);
        }

        initButtonCallBack();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button buttonKick = rootView.findViewById(R.id.buttonKick);
        buttonKick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cannot kick yourself
                if (isSelfAccount) {
                    // This check comes first, so even an admin gets this message on their own
                    // device instead of a kick prompt.
                    displayMessage(getString(R.string.your_device), getString(R.string.can_not_kick_your_own_device));
                    return;
                }
                // Only admins can kick
                if (!isAdmin) {
                    // A non-admin tap returns silently, with no message.
                    return;
                }
                // Kick confirmation dialog
                final YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                yesNoDialogFragment.setTitle(getString(R.string.kick));
                yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_kick_this_person));
                yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                    @Override
                    public void onYesClick() {
                        // Start kick the device
                        performKick();
                    }
                });
                yesNoDialogFragment.showInstantly();
            }
        });
    }

    private void performKick() {
        // The raw device id string is the whole request body.
        String jsonStr = memberInfo.getDeviceId(); // Just send as a string
        progressBar.setVisibility(View.VISIBLE);
        // Send the request
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("kick-device", jsonStr);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultStr) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    // The listener is optional; the list screen sets one that reloads the tribe
                    // info.
                    if (onUpdatedListener != null) {
                        onUpdatedListener.onUpdated();
                    }
                    // The view closes only after a successful kick; on error it stays open with
                    // the progress bar hidden.
                    dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
