/*
 * Shows the progress of a shared-account import in an untitled dialog that another component
 * drives from outside. That component registers an OnViewReadyListener, which fires once the
 * inflated view has been posted. It then reports an outcome through setErrorMessage or
 * setProgressFinish. Both methods may be called from any thread because they hand their work to
 * the activity's UI thread. The error text is also kept in a field, so a message that arrives
 * before onCreateView is still shown when the view is built. The back button will not close the
 * dialog while DbSyncUtils reports a sync in progress.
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
import com.obridex.library.DbSyncUtils;

public class ImportShareAccountFragment extends BaseFragment {

  // own
  ImportShareAccountFragment importShareAccountFragment = this;
  // view
  View rootView;
  // view component
  private ProgressBar progressBar;
  private TextView textViewSyncing;
  /**
   * An empty string means no error. initView only replaces the default syncing text when this is
   * non-empty.
   */
  private String errorMessage = "";
  // on view ready listener
  private OnViewReadyListener onViewReadyListener;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_import_share_account, container, false);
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
    progressBar = rootView.findViewById(R.id.progressBar);
    textViewSyncing = rootView.findViewById(R.id.textViewSyncing);
    // Posting to the root view delays the callback until the view is attached and its message
    // queue runs. Listeners can therefore start the import knowing the dialog's views exist.
    rootView.post(new Runnable() {
      @Override
      public void run() {
        if (onViewReadyListener != null) {
          onViewReadyListener.onViewReady();
        }
      }
    });
    initButtonCallBack();
    initView();
  }

  private void initButtonCallBack() {
    Button buttonBack = rootView.findViewById(R.id.buttonBack);
    buttonBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // Dismissal is refused while the shared sync flag is set, so the user cannot leave
        // mid-sync; a wait message is shown instead.
        if (DbSyncUtils.getInstance().isSyncing) {
          displayMessage(getString(R.string.please_wait_till_the_syncing_finish), "");
        } else {
          dismiss();
        }
      }
    });
  }

  private void initView() {
    // Applies a message that setErrorMessage stored before this view was inflated.
    if (!errorMessage.isEmpty()) {
      textViewSyncing.setText(errorMessage);
    }
  }

  public void setErrorMessage(int errorMessageId) {
    mainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // The string is saved first so that initView can still show it when the view does not
        // exist yet.
        errorMessage = getString(errorMessageId);
        if (textViewSyncing != null) {
          textViewSyncing.setText(errorMessage);
        }
      }
    });
  }

  public void setProgressFinish() {
    mainActivity.runOnUiThread(new Runnable() {
      @Override
      public void run() {
        // A null check covers finish calls that arrive before onCreateView has looked up the bar.
        if (progressBar != null) {
          progressBar.setVisibility(View.INVISIBLE);
        }
      }
    });
  }

  // ---------------------------------------OnViewReadyListener --------------------------------

  public interface OnViewReadyListener {
    void onViewReady();
  }

  public void setOnViewReadyListener(OnViewReadyListener onViewReadyListener) {
    this.onViewReadyListener = onViewReadyListener;
  }
}
