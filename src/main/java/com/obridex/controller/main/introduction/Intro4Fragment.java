/*
 * Shows the fourth introduction page with a Next button and a Register button. Register opens a
 * new RegistrationFragment. When that fragment reports completion, this page writes the email held
 * in the shared LocalData into textViewEmail and hides Register. init looks up textViewEmail
 * before wiring the buttons, so the completion callback always has a view to write into.
 */
package com.obridex.controller.main.introduction;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obridex.R;
import com.obridex.controller.setting.cloudAccount.RegistrationFragment;
import com.obridex.library.MyUtils;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;

public class Intro4Fragment extends IntroFragment {
    private View rootView;
    private Button buttonRegister;
    /**
     * Captured from the GlobalData singleton when the fragment is constructed. The email field is
     * read only when registration completes, so the value shown is the one present at that moment.
     */
    private LocalData localData = GlobalData.getInstance().localData;
    private TextView textViewEmail;

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_intro4, container, false);
        init();
        return rootView;
    }

    private void init() {
        textViewEmail = rootView.findViewById(R.id.textViewEmail);
        initButtonCallback();
    }

    private void initButtonCallback() {
        Button buttonNext = rootView.findViewById(R.id.buttonNext);
        buttonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                introductionFragment.onNextPageClicked();
            }
        });

        buttonRegister = rootView.findViewById(R.id.buttonRegister);
        buttonRegister.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onButtonRegisterClicked();
            }
        });
        // Styling runs after both listeners are attached and does not affect which handler fires.
        MyUtils.setRoundCorner(getContext(),buttonRegister,Color.BLACK,6);
    }

    private void onButtonRegisterClicked() {
        // A new RegistrationFragment is made on each click, so the completion listener must be
        // attached to that instance before it is shown.
        RegistrationFragment registrationFragment = new RegistrationFragment();
        registrationFragment.setOnCompletedListener(new RegistrationFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
                // Runs only when RegistrationFragment calls onCompleted. INVISIBLE, unlike GONE,
                // keeps the button's space, so the rest of the layout does not shift.
                textViewEmail.setText(localData.email);
                buttonRegister.setVisibility(View.INVISIBLE);
            }
        });
        registrationFragment.show("RegistrationFragment");
    }
}
