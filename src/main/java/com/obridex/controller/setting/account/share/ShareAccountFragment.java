/*
 * Shows, in a dialog, the users one account is shared with, and lets the owner create a share link
 * or revoke sharing. setAccount must be called before the view is created, because init and every
 * request read the account's id. Loading goes from initShareToUserList, which reads the stored
 * ShareLink on a worker thread, to readShareUserList, which posts to the server on the UI thread.
 * Its callbacks refill httpResponseList, which the adapter binds directly, and then call
 * initButton. Sharing stores the returned link, marks the account shared, queues a sync record and
 * opens the system share chooser. Unsharing, after confirmation, deletes the local link and marks
 * the account unshared.
 */
package com.obridex.controller.setting.account.share;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.gson.reflect.TypeToken;
import com.obridex.Constant.DataAction;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.database.entity.Account;
import com.obridex.database.entity.ShareLink;
import com.obridex.database.repository.AccountRepository;
import com.obridex.database.repository.DataSyncRepository;
import com.obridex.database.repository.ShareLinkRepository;
import com.obridex.library.http.HttpPost;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.httpObject.HttpGetShareLinkIdResponse;
import com.obridex.object.httpObject.HttpShareLink;
import com.obridex.object.httpObject.HttpShareToUserList;
import com.obridex.object.httpObject.HttpShareToUserListResponse;
import com.obridex.object.httpObject.HttpUnshare;
import com.obridex.widget.YesNoDialogFragment;
import com.obridex.widget.customize.MyTableViewUtils;

import java.util.ArrayList;
import java.util.List;

public class ShareAccountFragment extends BaseFragment {

  // own
  GlobalData globalData = GlobalData.getInstance();
  /**
   * Supplies the login token sent with every request and the email compared with the link's owner
   * in initButton.
   */
  LocalData localData = GlobalData.getInstance().localData;
  // view
  View rootView;
  private SwipeRefreshLayout swipeRefreshLayout;
  // view component
  private Button buttonShare;
  private Button buttonUnshare;
  private TextView textViewShareTitle;
  private TextView textViewUnshareTitle;
  private RecyclerView recyclerView;
  private MyAdapter myAdapter;
  private RecyclerView.LayoutManager layoutManager;
  private ProgressBar progressBar;

  // data
  private ShareLinkRepository shareLinkRepository = ShareLinkRepository.getInstance();
  private Account account;
  /**
   * Null means no stored link for this account. It is written by the worker thread in
   * initShareToUserList and cleared by unshare, and initButton reads it to choose the button
   * states.
   */
  private ShareLink shareLink; // there is only 1 shareLink of this account
  /**
   * The adapter reads this list rather than its own field. It is changed in place with
   * clear/addAll, so the adapter always sees the same reference.
   */
  private List<HttpShareToUserListResponse> httpResponseList = new ArrayList<>();

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    rootView = inflater.inflate(R.layout.fragment_share_account, container, false);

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
    textViewShareTitle = rootView.findViewById(R.id.textViewShareTitle);
    textViewUnshareTitle = rootView.findViewById(R.id.textViewUnshareTitle);
    swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
    progressBar = rootView.findViewById(R.id.progressBar);
    // Hidden at start and shown only while generateShareLink waits for the server.
    progressBar.setVisibility(View.INVISIBLE);
    initButtonCallBack();
    initSwipeRefresh();
    initRecycleView();
    // Must run last: its callbacks call notifyDataSetChanged and initButton, which need the
    // adapter and buttons set up above.
    initShareToUserList();
  }

  // -----------------------------------happy path call back---------------------------

  private void initButtonCallBack() {
    Button buttonBack;
    buttonBack = rootView.findViewById(R.id.buttonBack);
    buttonBack.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        dismiss();
      }
    });
    // share
    buttonShare = rootView.findViewById(R.id.buttonShare);
    buttonShare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Stops here when there is no login token; isUserCanAccess has already shown the message.
        if (!isUserCanAccess()) {
          return;
        }
        // The account whose id is the literal "Cash" cannot be shared; a warning is shown instead.
        if (account.getAccountId().equals("Cash")) {
          displayMessage("", getString(R.string.share_default_account_warning));
        } else {
          // Disabled so repeated taps do not send a second request. Both HTTP callbacks in
          // generateShareLink enable it again.
          buttonShare.setEnabled(false);
          generateShareLink();
        }
      }
    });
    // unshare
    buttonUnshare = rootView.findViewById(R.id.buttonUnshare);
    buttonUnshare.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
        yesNoDialogFragment.setTitle(getString(R.string.unshare));
        yesNoDialogFragment.setMessage(getString(R.string.unshare_warning_message));
        yesNoDialogFragment.setButtonNoTitle(getString(R.string.cancel));
        // on yes clicked
        yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
          @Override
          public void onYesClick() {
            unshare();
          }
        });
        // unshare runs only from the Yes button, so cancelling leaves server and local data
        // untouched.
        yesNoDialogFragment.showInstantly();
      }
    });
  }

  // reload the share user list on pull to refresh
  private void initSwipeRefresh() {
    swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Uses the same load path as the first open, which also refreshes the button states.
        initShareToUserList();
      }
    });
  }

  public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {

    private List<String> users = new ArrayList<>();

    // Create new views (invoked by the layout manager)
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      // Create a new view
      View view = LayoutInflater.from(parent.getContext())
          .inflate(R.layout.fragment_share_account_list_item, parent, false);

      ViewHolder vh = new ViewHolder(view);
      return vh;
    }

    // Replace the contents of a view (invoked by the layout manager)
    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
      // Rows come from the fragment's httpResponseList, so the row count and content always match
      // getItemCount.
      final HttpShareToUserListResponse httpResponse = httpResponseList.get(position);
      viewHolder.textViewEmail.setText(httpResponse.getEmail());
      // checking whether blocked
      if (httpResponse.isBlocked()) {
        viewHolder.textViewAdmin.setText(R.string.block);
        viewHolder.textViewAdmin.setTextColor(Color.GRAY);
      } else if (httpResponse.isAdmin()) {
        viewHolder.textViewAdmin.setText(R.string.admin);
        viewHolder.textViewAdmin.setTextColor(Color.parseColor("#FF9800"));
      } else {
        viewHolder.textViewAdmin.setText("");
        viewHolder.textViewAdmin.setTextColor(Color.GRAY);
      }

      // user item on click listener, show option menu
      viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The action dialog gets the account id, the user's email and their blocked state. When
          // it completes, the whole list is reloaded so the changed status appears.
          ShareActionFragment shareActionFragment = new ShareActionFragment();
          shareActionFragment.accountId = account.getAccountId();
          shareActionFragment.email = httpResponse.getEmail();
          shareActionFragment.isBlock = httpResponse.isBlocked();
          shareActionFragment.setOnCompletedListener(new ShareActionFragment.OnCompletedListener() {
            @Override
            public void onCompleted() {
              initShareToUserList();
            }
          });
          shareActionFragment.show();
        }
      });
      // update item background image
      MyTableViewUtils
          .updateItemBackgroundImage(getContext(), viewHolder.imageViewBackground, position,
              httpResponseList.size());
    }

    // Return the size of your dataSet (invoked by the layout manager)
    @Override
    public int getItemCount() {
      return httpResponseList.size();
    }

    // Provide a reference to the views for each data item
    public class ViewHolder extends RecyclerView.ViewHolder {

      public ImageView imageViewBackground;
      public TextView textViewEmail;
      public TextView textViewAdmin;

      public ViewHolder(View v) {
        super(v);

        imageViewBackground = v.findViewById(R.id.imageViewBackground);
        textViewEmail = v.findViewById(R.id.textViewEmail);
        textViewAdmin = v.findViewById(R.id.textViewAdmin);
      }
    }
  }

  private void initRecycleView() {
    recyclerView = rootView.findViewById(R.id.recycleView);
    layoutManager = new LinearLayoutManager(getContext());
    recyclerView.setLayoutManager(layoutManager);

    // specify an adapter
    myAdapter = new MyAdapter();
    recyclerView.setAdapter(myAdapter);
  }

  /**
   * The refresh spinner stays on until either HTTP callback in readShareUserList turns it off.
   * Only the database lookup runs off the UI thread; the request is built on the UI thread.
   */
  private void initShareToUserList() {
    swipeRefreshLayout.setRefreshing(true);
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          shareLink = shareLinkRepository.getShareLinkByAccountId(account.getAccountId());
          // on UI thread
          mainActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
              try {
                readShareUserList(shareLink);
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
   * Cases: with no link, share is on and unshare off. With a link owned by another email, both are
   * off. With an owned link and at least one listed user, both are on. With an owned link and an
   * empty list, the buttons and colors keep their current state.
   */
  private void initButton() {
    if (shareLink != null) {
      if (shareLink.getOwnerEmail().equals(localData.email)) {
        if (httpResponseList.size() > 0) {
          buttonShare.setEnabled(true);
          buttonUnshare.setEnabled(true);
          textViewShareTitle.setTextColor(Color.parseColor(enabledLinkColor));
          textViewUnshareTitle.setTextColor(Color.parseColor(enabledLinkColor));
        }
      } else {
        buttonShare.setEnabled(false);
        buttonUnshare.setEnabled(false);
        textViewShareTitle.setTextColor(Color.parseColor(disabledLinkColor));
        textViewUnshareTitle.setTextColor(Color.parseColor(disabledLinkColor));
      }
    } else {
      buttonShare.setEnabled(true);
      buttonUnshare.setEnabled(false);
      textViewShareTitle.setTextColor(Color.parseColor(enabledLinkColor));
      textViewUnshareTitle.setTextColor(Color.parseColor(disabledLinkColor));
    }
  }

  private void readShareUserList(final ShareLink shareLink) {
    HttpShareToUserList httpShareToUserList = new HttpShareToUserList();
    httpShareToUserList.setAccountId(account.getAccountId());
    httpShareToUserList.setToken(globalData.localData.token);
    // Without a stored link, the request carries only the account id and token.
    if (shareLink != null) {
      httpShareToUserList.setShareLinkId(shareLink.getShareLinkId());
    }
    String postString = globalData.gson.toJson(httpShareToUserList);

    HttpPost httpPost = new HttpPost();
    httpPost.isJson = true;
    httpPost.request("get-share-to-user-list", postString);
    httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
      @Override
      public void onSuccess(String resultString) {
        try {
          swipeRefreshLayout.setRefreshing(false);
          List<HttpShareToUserListResponse> httpResponseListTemp = globalData.gson
              .fromJson(resultString,
                  new TypeToken<List<HttpShareToUserListResponse>>() {
                  }.getType());
          // A response that parses to null leaves the current list shown. initButton still runs
          // below either way.
          if (httpResponseListTemp != null) {
            httpResponseList.clear();
            httpResponseList.addAll(httpResponseListTemp);
            myAdapter.notifyDataSetChanged();
          }
          // refresh the buttons once the user list is known
          initButton();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
    httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
      @Override
      public void onError(String error) {
        try {
          swipeRefreshLayout.setRefreshing(false);
          // On a failed request the buttons are still set from the locally stored link alone.
          initButton();
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  // check whether user can access the share screen
  private boolean isUserCanAccess() {
    // check whether user logged in
    if (localData.token.isEmpty()) {
      displayMessage(getString(R.string.please_login_the_cloud_account), "");
      return false;
    }
    return true;
  }

  private void generateShareLink() {
    progressBar.setVisibility(View.VISIBLE);
    // post
    HttpShareLink httpShareLink = new HttpShareLink();
    httpShareLink.setAccountId(account.getAccountId());
    httpShareLink.setToken(localData.token);
    String postString = globalData.gson.toJson(httpShareLink);
    HttpPost httpPost = new HttpPost();
    httpPost.isJson = true;
    httpPost.request("get-share-link-id", postString);
    httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
      @Override
      public void onSuccess(String resultString) {
        try {
          progressBar.setVisibility(View.INVISIBLE);
          buttonShare.setEnabled(true);
          final HttpGetShareLinkIdResponse response = globalData.gson
              .fromJson(resultString, HttpGetShareLinkIdResponse.class);
          if (response != null) {
            // store
            new Thread(new Runnable() {
              @Override
              public void run() {
                try {
                  storeShareLink(response.getShareLinkId(), account.getAccountId());
                  // update account isShared to true
                  account.setShared(true);
                  AccountRepository.getInstance().updateMultiple(account);
                  // sync share work
                  DataSyncRepository
                      .getInstance()
                      .insert("Account", account.getAccountId(), DataAction.UPDATE);
                  // update the user list once the link is stored
                  mainActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                      try {
                        initShareToUserList();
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
            // create the share link
            String shareLinkUrl = "https://www.share.example/open_app/?shareLinkId=" + response
                .getShareLinkIdTemp();
            String shareString =
                getString(R.string.share_link_message) + " \n" + shareLinkUrl;
            presentShareActivityController(shareString);
            // refresh the title color
            initButton();
          } else {
            displayMessage(getString(R.string.connection_failed_please_try_later), "");
          }
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
    httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
      @Override
      public void onError(String error) {
        try {
          progressBar.setVisibility(View.INVISIBLE);
          buttonShare.setEnabled(true);
          displayMessage(getString(R.string.connection_failed_please_try_later), "");
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  /**
   * The owner email is the current user's, which makes initButton treat the link as owned.
   */
  private void storeShareLink(final String shareLinkId, final String accountId) {
    ShareLink tmpShareLink = new ShareLink();
    tmpShareLink.setAccountId(accountId);
    tmpShareLink.setOwnerEmail(localData.email);
    tmpShareLink.setShareLinkId(shareLinkId);
    shareLinkRepository.insert(tmpShareLink);
  }

  /**
   * Opens the system chooser with the link as plain text, so the user picks which app sends it.
   */
  private void presentShareActivityController(String shareString) {
    Intent sendIntent = new Intent();
    sendIntent.setAction(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, "Money Manager 365");
    sendIntent.putExtra(Intent.EXTRA_TEXT, shareString);
    startActivity(Intent.createChooser(sendIntent, "Money Manager 365"));
  }

  private void unshare() {
    // Without a loaded link there is no id to send, so the tap does nothing.
    if (shareLink == null) {
      return;
    }
    HttpUnshare httpUnshare = new HttpUnshare();
    httpUnshare.setShareLinkId(shareLink.getShareLinkId());
    httpUnshare.setToken(localData.token);
    String postString = globalData.gson.toJson(httpUnshare);

    HttpPost httpPost = new HttpPost();
    httpPost.isJson = true;
    httpPost.request("unshare", postString);
    httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
      @Override
      public void onSuccess(String resultString) {
        // Only a body of exactly "1" counts as success; any other body changes nothing and shows
        // no message.
        if (resultString.equals("1")) {
          // remove from database
          new Thread(new Runnable() {
            @Override
            public void run() {
              try {
                // Deletes the object read in initShareToUserList, then clears the field so a
                // second unshare has nothing to send.
                shareLinkRepository.delete(shareLink);
                // set to null, so that when user press unshare button again, no
                // more data for
                // request again
                shareLink = null;
                // update account isShared to false
                account.setShared(false);
                // Saves the account with its shared flag turned off, the reverse of what
                // generateShareLink stores.
                AccountRepository.getInstance().updateMultiple(account);

                // on UI thread because it access ui, like disable the buttons
                mainActivity.runOnUiThread(new Runnable() {
                  @Override
                  public void run() {
                    try {
                      // refresh the buttons and color
                      initButton();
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

          // update local
          httpResponseList.clear();
          myAdapter.notifyDataSetChanged();
        }
      }
    });
    httpPost.setOnErrorListener(new HttpPost.OnErrorListener() {
      @Override
      public void onError(String error) {
        try {
          // Only the failure message is shown; the link, list and buttons stay as they were.
          displayMessage(getString(R.string.connection_failed_please_try_later), "");
        } catch (Exception ex) {
          ex.printStackTrace();
        }
      }
    });
  }

  // ---------------------------------happy path interface---------------------------

  public void setAccount(Account account) {
    // Must be set before the dialog's view is created, since init and every request dereference
    // account.
    this.account = account;
  }

  /**
   * Hex strings parsed with Color.parseColor in initButton to color the share and unshare titles.
   */
  private final static String disabledLinkColor = "#AAAAAA";
  private final static String enabledLinkColor = "#005BFF";
}
