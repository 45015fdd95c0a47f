/*
 * Dialog that lets the user block, unblock, delete, or block and delete another shared account.
 * The caller sets the public fields email, accountId and isBlock before the view is created,
 * because init reads isBlock to label the block button. Each action button first refuses to act on
 * the signed-in user's own email. Otherwise it opens a yes/no confirmation whose yes callback
 * sends the chosen action string to performAction. performAction posts the request as JSON; on a
 * "1" reply it notifies the optional OnCompletedListener and closes the dialog, and other replies
 * and errors are shown in place.
 */
package com.obridex.controller.setting.account.share;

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
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.httpObject.HttpUserAccountShareAction;
import com.obridex.widget.YesNoDialogFragment;

public class ShareActionFragment extends BaseFragment {
    /**
     * Shared app state; localData supplies the signed-in user's email and the session token that
     * are compared and sent below.
     */
    GlobalData globalData = GlobalData.getInstance();
    LocalData localData = GlobalData.getInstance().localData;

    View rootView;
    public String email;
    /**
     * True when the account is currently blocked; it picks both the label on the block button and
     * the action string that button sends.
     */
    public boolean isBlock;
    public String accountId;
    private ProgressBar progressBar;
    private TextView textViewWarning,textViewBlock;

    private OnCompletedListener onCompletedListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_share_action, container, false);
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

    private void init(){
        progressBar = rootView.findViewById(R.id.progressBar);
        textViewWarning = rootView.findViewById(R.id.textViewWarning);
        textViewBlock = rootView.findViewById(R.id.textViewBlock);

        //set the initial state
        progressBar.setVisibility(View.INVISIBLE);
        textViewWarning.setText("");
        if(isBlock){
            textViewBlock.setText(R.string.unblock);
        }else{
            textViewBlock.setText(R.string.block);
        }

        initButtonCallBack();
    }

    private void initButtonCallBack(){
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        Button buttonBlock = rootView.findViewById(R.id.buttonBlock);
        buttonBlock.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Refuses to act on the user's own account before any confirmation is shown; email
                // must be non-null here or equals throws, so the caller has to set it before a
                // click.
                if(email.equals(localData.email)){
                    textViewWarning.setText(R.string.you_are_not_allow_to_block_your_own_account);
                    return;
                }
                // The action sent follows the same isBlock flag as the label set in init, so the
                // button sends the action its label names.
                if(isBlock){
                    //show the confirmation message
                    displayMessage(getString(R.string.unblock),
                            getString(R.string.action_unblock_warning_message)
                            , "UNBLOCK");
                }else{
                    //show the confirmation message
                    displayMessage(getString(R.string.block),
                            getString(R.string.action_unblock_warning_message)
                            , "BLOCK");
                }
            }
        });


        Button buttonDelete = rootView.findViewById(R.id.buttonDelete);
        buttonDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting one's own account is refused the same way, with the warning shown
                // inline and no request made.
                if(email.equals(localData.email)){
                    textViewWarning.setText(R.string.action_delete_warning_message);
                    return;
                }
                //show the confirmation message
                displayMessage(getString(R.string.delete_title),
                        getString(R.string.action_delete_warning_message)
                        , "DELETE");
            }
        });

        Button buttonBlockDelete = rootView.findViewById(R.id.buttonBlockDelete);
        buttonBlockDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(email.equals(localData.email)){
                    textViewWarning.setText(R.string.action_block_delete_warning_message);
                    return;
                }
                //show the confirmation message
                displayMessage(getString(R.string.block_delete),
                        getString(R.string.action_block_delete_message)
                        , "BLOCK_DELETE");
            }
        });
    }

    /**
     * Builds and shows a confirmation dialog; action is only used by the yes callback, so
     * cancelling sends nothing.
     */
    private void displayMessage(String title,String message,String action){
        YesNoDialogFragment f = new YesNoDialogFragment();
        f.setTitle(title);
        f.setMessage(message);
        f.setButtonNoTitle(getString(R.string.cancel));
        f.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
            @Override
            public void onYesClick() {
                performAction(action);
            }
        });
        f.showInstantly();
    }

    //block action can be "BLOCK", "UNBLOCK", "DELETE", "BLOCK_DELETE"
    private void performAction(String blockAction){
        // An empty token means no cloud login; the user is asked to log in and no request is made;
        // localData.token must be non-null for this check.
        if(localData.token.isEmpty()){
            displayMessage(getString(R.string.please_login_the_cloud_account),"");
            return;
        }

        // Shows progress and clears any earlier warning before the request; the success and error
        // callbacks both hide the progress bar again.
        progressBar.setVisibility(View.VISIBLE);
        textViewWarning.setText("");
        HttpUserAccountShareAction u = new HttpUserAccountShareAction();
        u.setAccountId(accountId);
        u.setBlockAction(blockAction);
        u.setEmail(email);
        u.setToken(localData.token);

        // The request object is serialised to JSON with the shared Gson instance and posted with
        // isJson set, to the endpoint named in request().
        String data = globalData.gson.toJson(u);
        HttpPost p = new HttpPost();
        p.isJson = true;
        p.request("user-account-share-action",data);
        p.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String result) {
                // getString throws if the fragment is no longer attached when the reply arrives;
                // the try keeps such a late reply from crashing the callback.
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    // An empty body is treated as a connection failure, exactly "1" as success,
                    // and any other text as a refusal, shown as the admin-only message.
                    if(result.isEmpty()){
                        textViewWarning.setText(R.string.connection_failed_please_try_later);
                    }else if(result.equals("1")) {
                        // The listener is optional and runs before the dialog is dismissed.
                        if (onCompletedListener != null) {
                            onCompletedListener.onCompleted();
                        }
                        dismiss();
                    }else{
                        displayMessage(getString(R.string.share_account),
                                getString(R.string.only_admin_can_kick_the_member)
                        );
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        p.setOnErrorListener(new HttpPost.OnErrorListener() {
            @Override
            public void onError(String result) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    textViewWarning.setText(R.string.connection_failed_please_try_later);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    // define the interface to be called whenever the action (block, unblock, delete, block & delete) is completed
    public interface OnCompletedListener {
        public abstract void onCompleted();
    }
    /**
     * Only one listener is kept; a later call replaces the earlier one, and null is allowed
     * because the success path checks for it.
     */
    public void setOnCompletedListener(OnCompletedListener listener) {
        this.onCompletedListener = listener;
    }
}
