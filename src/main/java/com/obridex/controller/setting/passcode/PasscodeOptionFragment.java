/*
 * Shows the app passcode settings: whether a passcode is set, a switch for touch ID, and a choice
 * of four passcode request times. onCreateView inflates the layout and calls init, which looks up
 * the views, sets them from the current passcode, attaches the listeners, and then marks the
 * request time stored in MySharePreferences. Turning the passcode on or off opens a
 * PasscodeFragment, whose callback calls initView again to refresh the screen. The touch ID switch
 * and the request-time buttons write to the shared preferences at once and commit each change.
 */
package com.obridex.controller.setting.passcode;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.biometric.BiometricPrompt;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import com.obridex.Constant.SaveKey;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MySharePreferences;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

import java.util.concurrent.Executor;

public class PasscodeOptionFragment extends BaseFragment {
    /**
     * Set in onCreateView before init runs, and every findViewById lookup in this class goes
     * through it.
     */
    View rootView;
    private View viewOtherOption;
    private TextView textViewTitle, textViewInfo;
    private ToggleButton buttonTouchIdOnOff;

    /**
     * Holds the negated touch ID switch state, which is what the preference IS_TOUCH_ID_OFF
     * stores.
     */
    private boolean isTouchIdOff = false;
    private LocalData localData = GlobalData.getInstance().localData;

    private BiometricPrompt biometricPrompt;
    private BiometricPrompt.PromptInfo promptInfo;
    private Executor executor;

    private ImageView imageView3, imageView4, imageView5, imageView6;
    /**
     * The chosen request time in milliseconds. It starts at 0 and only the request-time buttons
     * change it. The stored value is read straight into initImageView instead.
     */
    private long passcodeTimeRequest = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Shows the fragment as a dialog without a title bar, using the app's dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_passcode_option, container, false);
        // Has to run after inflation, because init finds every view through rootView.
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
        viewOtherOption = rootView.findViewById(R.id.viewOtherOption);

        textViewTitle = rootView.findViewById(R.id.textViewTitle);
        textViewInfo = rootView.findViewById(R.id.textViewInfo);
        buttonTouchIdOnOff = rootView.findViewById(R.id.buttonTouchIdOnOff);

        imageView3 = rootView.findViewById(R.id.imageView3);
        imageView4 = rootView.findViewById(R.id.imageView4);
        imageView5 = rootView.findViewById(R.id.imageView5);
        imageView6 = rootView.findViewById(R.id.imageView6);

        // initView runs before initButtonCallBack, so its setChecked call on the touch ID switch
        // fires no listener and writes no preference when the screen first opens.
        initView();
        initButtonCallBack();

        MySharePreferences mySharePreferences = MySharePreferences.getInstance();
        // A missing key reads as 0, which puts the mark on the first option.
        long requestTime = mySharePreferences.getSharedPreferences().getLong(SaveKey.PASSCODE_REQUEST_TIME, 0);
        initImageView(requestTime);

    }

    private void initView() {
        // An empty passcode means the passcode is off. The other options are then made INVISIBLE,
        // so they still take up their space in the layout.
        if(GlobalData.getInstance().localData.passcode.isEmpty()) {
            textViewTitle.setText(R.string.turn_on_passcode);
            textViewInfo.setText(R.string.off);
            textViewInfo.setTextColor(Color.GRAY);
            viewOtherOption.setVisibility(View.INVISIBLE);
        } else {
            textViewTitle.setText(R.string.turn_off_passcode);
            textViewInfo.setText(R.string.on);
            textViewInfo.setTextColor(Color.parseColor("#20CC20"));
            viewOtherOption.setVisibility(View.VISIBLE);

            // The stored flag is inverted: when the key is absent it reads as false, so the switch
            // shows as checked (touch ID on).
            isTouchIdOff = MySharePreferences.getInstance().getSharedPreferences().getBoolean(SaveKey.IS_TOUCH_ID_OFF, false);
            if(isTouchIdOff == false) {
                buttonTouchIdOnOff.setChecked(true);
            } else {
                buttonTouchIdOnOff.setChecked(false);
            }
        }
    }

    private void initButtonCallBack() {
        rootView.findViewById(R.id.buttonBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        rootView.findViewById(R.id.buttonPasscode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which action runs depends on whether a passcode exists right now, so the same
                // button turns the passcode on or off.
                if(GlobalData.getInstance().localData.passcode.isEmpty()) {
                    // turn on passcode
                    PasscodeFragment fragment = new PasscodeFragment();
                    // After a passcode is created, the title, status and option visibility are
                    // refreshed.
                    fragment.setOnCreatedListener(new OnCreatedListener() {
                        @Override
                        public void onCreated() {
                            initView();
                        }
                    });
                    fragment.show();
                } else {
                    // turn off passcode
                    PasscodeFragment fragment = new PasscodeFragment();
                    // Tells PasscodeFragment to remove the passcode, and onUpdated refreshes this
                    // screen after the removal.
                    fragment.isRemovePasscode = true;
                    fragment.setOnUpdatedListener(new BaseFragment.OnUpdatedListener() {
                        @Override
                        public void onUpdated() {
                            initView();
                        }
                    });
                    fragment.show();
                }
            }
        });

        rootView.findViewById(R.id.buttonChangePasscode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PasscodeChangeFragment().show();
            }
        });

        buttonTouchIdOnOff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // If the switch changes during a later initView, this listener runs and stores the
                // value that was just read, so the preference stays consistent.
                isTouchIdOff = !isChecked;
                MySharePreferences.getInstance().getEditor().putBoolean(SaveKey.IS_TOUCH_ID_OFF, isTouchIdOff);
                // commit writes the change synchronously, so the value is saved before the handler
                // returns.
                MySharePreferences.getInstance().getEditor().commit();
            }
        });

        rootView.findViewById(R.id.buttonRequestTime0).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passcodeTimeRequest = 0;
                initImageView(passcodeTimeRequest);
                savePasscodeTimeRequest();
            }
        });

        rootView.findViewById(R.id.buttonRequestTime1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 1 * 60 * 1000 = 60000 ms, which is one minute. The 5 and 30 options below follow
                // the same pattern: 300000 and 1800000 ms.
                passcodeTimeRequest = 1 * 60 * 1000;
                initImageView(passcodeTimeRequest);
                savePasscodeTimeRequest();
            }
        });

        rootView.findViewById(R.id.buttonRequestTime5).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passcodeTimeRequest = 5 * 60 * 1000;
                initImageView(passcodeTimeRequest);
                savePasscodeTimeRequest();
            }
        });

        rootView.findViewById(R.id.buttonRequestTime30).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                passcodeTimeRequest = 30 * 60 * 1000;
                initImageView(passcodeTimeRequest);
                savePasscodeTimeRequest();
            }
        });
    }

    /**
     * Builds a biometric prompt on the main-thread executor and shows it right away with
     * authenticate. The success, failure and error callbacks only call their super methods, so no
     * result reaches this fragment.
     */
    private void initTouchId() {
        executor = ContextCompat.getMainExecutor(mainActivity);
        biometricPrompt = new BiometricPrompt(mainActivity, executor, new BiometricPrompt.AuthenticationCallback() {
            @Override
            public void onAuthenticationError(int errorCode, @NonNull CharSequence errString) {
                super.onAuthenticationError(errorCode, errString);
            }

            @Override
            public void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
                super.onAuthenticationSucceeded(result);
            }

            @Override
            public void onAuthenticationFailed() {
                super.onAuthenticationFailed();
            }
        });

        // The negative button offers the app passcode as the other choice. The builder requires
        // negative text unless device credentials are allowed.
        promptInfo = new BiometricPrompt.PromptInfo.Builder()
                .setTitle(getString(R.string.touch_id_or_face_id))
                .setSubtitle(getString(R.string.login_using_your_face_id))
                .setNegativeButtonText(getString(R.string.use_app_passcode))
                .build();

        biometricPrompt.authenticate(promptInfo);
    }

    /**
     * Saves the current passcodeTimeRequest under PASSCODE_REQUEST_TIME so the next init can read
     * it.
     */
    private void savePasscodeTimeRequest() {
        MySharePreferences.getInstance().getEditor().putLong(SaveKey.PASSCODE_REQUEST_TIME, passcodeTimeRequest);
        MySharePreferences.getInstance().getEditor().commit();
    }

    /**
     * Clears every mark and then shows exactly one. Any value not among the four options, for
     * example 120000, falls through to the first mark, the same as 0.
     */
    private void initImageView(long passcodeRequestTime) {
        resetAllImage();

        if(passcodeRequestTime == 0) {
            imageView3.setVisibility(View.VISIBLE);
        } else if(passcodeRequestTime == 1 * 60 * 1000) {
            imageView4.setVisibility(View.VISIBLE);
        } else if(passcodeRequestTime == 5 * 60 * 1000) {
            imageView5.setVisibility(View.VISIBLE);
        } else if(passcodeRequestTime == 30 * 60 * 1000) {
            imageView6.setVisibility(View.VISIBLE);
        } else {
            imageView3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides all four marks so that initImageView can show a single one.
     */
    private void resetAllImage() {
        imageView3.setVisibility(View.INVISIBLE);
        imageView4.setVisibility(View.INVISIBLE);
        imageView5.setVisibility(View.INVISIBLE);
        imageView6.setVisibility(View.INVISIBLE);
    }
}
