/*
 * Dialog-styled screen that lets a signed-in user set a new password. It reads two fields and
 * checks locally that both are filled and identical. It then posts the new password, with the
 * stored token, as JSON to the change-password endpoint. init looks up the views, initView clears
 * the message and focuses the first field, and initButtonCallBack wires the buttons. While the
 * request runs, startUILoading shows the spinner and disables the submit button. Both reply
 * listeners call stopUILoading and write the outcome into the same message view used for
 * validation errors.
 */
package com.obridex.controller.setting.cloudAccount;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obridex.MainActivity;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.httpObject.HttpChangePassword;

public class ChangePasswordFragment extends BaseFragment
{
    View rootView;
    MainActivity mainActivity = GlobalData.getInstance().mainActivity;
    private GlobalData globalData = GlobalData.getInstance();
    private LocalData localData = GlobalData.getInstance().localData;

    private EditText editTextPassword;
    private EditText editTextConfirmPassword;
    private Button buttonChangePassword;
    private ProgressBar progressBar;
    private TextView textViewErrorMessage;

    private String password = "";
    private String confirmPassword = "";

    public ChangePasswordFragment()
    {

    }

    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Shown as a dialog without a title bar using the app dialog theme, which is why the back
        // button closes it with dismiss().
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_change_password, container, false);
        // init needs rootView assigned first, since every view lookup goes through it.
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
    public void onDestroy()
    {
        super.onDestroy();
    }

    private void init()
    {
        editTextPassword = rootView.findViewById(R.id.editTextPassword);
        editTextConfirmPassword = rootView.findViewById(R.id.editTextConfirmPassword);
        textViewErrorMessage = rootView.findViewById(R.id.textViewErrorMessage);
        progressBar = rootView.findViewById(R.id.progressBar);

        initView();
        initButtonCallBack();
    }

    private void initView()
    {
        textViewErrorMessage.setText("");
        progressBar.setVisibility(View.INVISIBLE);

        editTextPassword.requestFocus();
        // Focus is requested before the keyboard opens so typing goes straight into the password
        // field.
        openKeyboard(editTextPassword);
    }

    private void initButtonCallBack()
    {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Hides the keyboard before dismissing so it does not stay open over the screen
                // below.
                closeKeyboard(rootView);
                dismiss();
            }
        });

        buttonChangePassword = rootView.findViewById(R.id.buttonChangePassword);
        buttonChangePassword.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                OnChangePasswordClicked();
            }
        });
    }

    private void OnChangePasswordClicked()
    {
        // Both fields are read on every click and are not trimmed, so a password made only of
        // spaces passes the empty check.
        password = editTextPassword.getText().toString();
        confirmPassword = editTextConfirmPassword.getText().toString();

        // Checks run in order and stop at the first failure, so only one error shows: empty
        // password, then empty confirmation, then mismatch.
        if(password.isEmpty())
        {
            textViewErrorMessage.setTextColor(Color.RED);
            textViewErrorMessage.setText(R.string.the_password_can_not_be_empty);
            return;
        }

        if(confirmPassword.isEmpty())
        {
            textViewErrorMessage.setTextColor(Color.RED);
            textViewErrorMessage.setText(R.string.the_confirm_password_can_not_be_empty);
            return;
        }

        if(!password.equals(confirmPassword))
        {
            textViewErrorMessage.setTextColor(Color.RED);
            textViewErrorMessage.setText(R.string.the_password_and_confirm_password_must_be_save);
            return;
        }

        // Clears any earlier error and disables the button so a second tap cannot send another
        // request while this one is pending.
        startUILoading();

        HttpChangePassword httpChangePassword = new HttpChangePassword();
        httpChangePassword.setPassword(password);
        httpChangePassword.setToken(localData.token);

        String dataString = globalData.gson.toJson(httpChangePassword);

        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("change-password", dataString);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener()
        {
            @Override
            public void onSuccess(String resultString)
            {
                // getString throws if the fragment is no longer attached to its activity, so the
                // catch keeps a reply arriving after dismissal from crashing the app.
                try {
                    stopUILoading();
                    // The server signals success with the exact body "1"; any other body,
                    // including an empty one, is shown as a failure.
                    if(resultString.equals("1"))
                    {
                        textViewErrorMessage.setTextColor(Color.BLACK);
                        textViewErrorMessage.setText(getString(R.string.successfully_changed_the_password));
                    }
                    else
                    {
                        textViewErrorMessage.setTextColor(Color.RED);
                        textViewErrorMessage.setText(getString(R.string.change_password_failed));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String error) {
                try {
                    // A network or server error shows the same failure text as a reply other than
                    // "1".
                    textViewErrorMessage.setTextColor(Color.RED);
                    textViewErrorMessage.setText(getString(R.string.change_password_failed));
                    stopUILoading();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Paired with stopUILoading, which re-enables the button but keeps the message text so the
     * outcome stays visible.
     */
    void startUILoading()
    {
        textViewErrorMessage.setText("");
        progressBar.setVisibility(View.VISIBLE);
        buttonChangePassword.setEnabled(false);
    }

    void stopUILoading()
    {
        progressBar.setVisibility(View.INVISIBLE);
        buttonChangePassword.setEnabled(true);
    }
}
