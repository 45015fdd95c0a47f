/*
 * Shows a shared-budget group, called a money tribe, with its monthly and yearly targets and its
 * member list, and lets the user edit the targets, invite others or delete the group. init finds
 * the views, wires the buttons and the list, then calls initTribeInfo, which posts the device id
 * and token to "get-tribe-info". onInfoSuccess replaces memberInfoList, refreshes the adapter and
 * sets isAdmin by comparing the admin device id with the local one. The invite link id returned by
 * "get-invite-link-id" is stored in appSetting, and deleteMoneyTribe later sends it. The adapter
 * reads memberInfoList directly, so every change to that field must be followed by
 * notifyDataSetChanged.
 */
package com.obridex.controller.setting.moneyTribe;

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

import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.MyUtils;
import com.obridex.library.http.HttpPost;
import com.obridex.model.AppSetting;
import com.obridex.model.GlobalData;
import com.obridex.model.LocalData;
import com.obridex.object.httpObject.HttpInviteLink;
import com.obridex.object.httpObject.HttpTribeInfo;
import com.obridex.object.httpObject.HttpTribeInfoResponse;
import com.obridex.object.httpObject.HttpUpdateTribeInfo;
import com.obridex.object.moneyTribe.MemberInfo;
import com.obridex.widget.EditTextFragment;
import com.obridex.widget.YesNoDialogFragment;
import com.obridex.widget.customize.MyTableViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Each server call goes through a new HttpPost, and its callbacks update the views held in the
 * fields below.
 */
public class MoneyTribeFragment extends BaseFragment {

    // Declaring View variables
    private View rootView;
    private RecyclerView recyclerView;
    private RecyclerView.LayoutManager layoutManager;
    private MyAdapter myAdapter;
    private Button buttonInviteFriend;
    /**
     * textViewDeleteTribe is blue when this device is the tribe admin and gray otherwise; the
     * colour is set in onInfoSuccess and after a delete.
     */
    private TextView textViewDeleteTribe, textViewMonthlyBudget, textViewYearlyBudget, textViewMember;
    private ProgressBar progressBar;

    // Declaring Global variables
    private GlobalData globalData = GlobalData.getInstance();
    /**
     * appSetting and localData are taken from the shared singleton once, so edits made here reach
     * every other user of those objects and are persisted with saveAppSettingData or
     * saveLocalData.
     */
    private AppSetting appSetting = GlobalData.getInstance().appSetting;
    private LocalData localData = GlobalData.getInstance().localData;

    // Declaring variables
    private List<MemberInfo> memberInfoList = new ArrayList<>();
    /**
     * Starts empty and is replaced from each tribe-info response; it is compared with
     * localData.deviceId to decide isAdmin.
     */
    private String adminDeviceId = "";
    /**
     * ARGB colours: blue marks the delete label for an admin, and orange marks this device's own
     * row in the member list.
     */
    private int blueColor = 0xFF007AFF;
    private int orangeColor = 0xFFFF9500;
    /**
     * Stays false until a tribe-info response names this device as admin; it is passed to
     * MoneyTribeUserFragment to allow kicking.
     */
    private boolean isAdmin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set in onCreate so the no-title style applies before the fragment's dialog is built.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_money_tribe, container, false);
        // init runs before the view is returned, so all lookups use the newly inflated root.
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
        textViewDeleteTribe = rootView.findViewById(R.id.textViewDeleteTribe);
        textViewMonthlyBudget = rootView.findViewById(R.id.textViewMonthlyBudget);
        textViewYearlyBudget = rootView.findViewById(R.id.textViewYearlyBudget);
        textViewMember = rootView.findViewById(R.id.textViewMember);

        // Cached local budgets are shown at once; onInfoSuccess overwrites them with the server's
        // targets when the response arrives.
        textViewMonthlyBudget.setText(localData.monthlyBudget + "");
        textViewYearlyBudget.setText(localData.yearlyBudget + "");

        // The adapter is created before initTribeInfo, because the success path calls
        // myAdapter.notifyDataSetChanged.
        initButtonCallBack();
        initRecycleView();
        initTribeInfo();
    }

    private void initButtonCallBack() {
        Button buttonBack = rootView.findViewById(R.id.buttonBack);
        buttonBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        ImageView imageViewHelp = rootView.findViewById(R.id.imageViewHelp);
        imageViewHelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayMessage(getString(R.string.money_tribe), getString(R.string.money_tribe_help));
            }
        });
        // Kept as a field because getInviteLink disables it while a request is pending and enables
        // it again on success or error.
        buttonInviteFriend = rootView.findViewById(R.id.buttonInviteFriend);
        buttonInviteFriend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getInviteLink();
            }
        });
        Button buttonDeleteTribe = rootView.findViewById(R.id.buttonDeleteTribe);
        buttonDeleteTribe.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteMoneyTribe runs only after the user confirms with yes.
                final YesNoDialogFragment yesNoDialogFragment = new YesNoDialogFragment();
                yesNoDialogFragment.setTitle(getString(R.string.delete_title));
                yesNoDialogFragment.setMessage(getString(R.string.are_you_sure_you_want_to_delete_this));
                yesNoDialogFragment.setOnYesClickedListener(new YesNoDialogFragment.OnYesClickedListener() {
                    @Override
                    public void onYesClick() {
                        deleteMoneyTribe();
                    }
                });
                yesNoDialogFragment.showInstantly();
            }
        });
        Button buttonMonthlyTarget = rootView.findViewById(R.id.buttonMonthlyTarget);
        buttonMonthlyTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The editor opens with the current value as text, for example "500.0" for a
                // budget of 500.
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setText(localData.monthlyBudget + "");
                editTextFragment.setTitle("");
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String text) {
                        try {
                            // Empty or non-numeric text such as "abc" throws here and is caught
                            // below, so the budget, the label and the server stay unchanged.
                            double number = Double.parseDouble(text); // Validate input number
                            // Nothing is saved or sent if the value is unchanged. For example,
                            // entering "500" when the budget is 500.0 compares equal.
                            if (localData.monthlyBudget != number) {
                                localData.monthlyBudget = number;
                                globalData.saveLocalData();
                                // The label shows the text as typed, so "500.50" stays as entered,
                                // not as the double's string "500.5".
                                textViewMonthlyBudget.setText(text);
                                // The local value is saved first, so updateTribeInfo sends the new
                                // target.
                                updateTribeInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                editTextFragment.showInstantly("EditTextFragment");
            }
        });
        Button buttonYearlyTarget = rootView.findViewById(R.id.buttonYearlyTarget);
        buttonYearlyTarget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The yearly editor follows the same steps as the monthly one, using yearlyBudget.
                EditTextFragment editTextFragment = new EditTextFragment();
                editTextFragment.setText(localData.yearlyBudget + "");
                editTextFragment.setTitle("");
                editTextFragment.setOnDismissListener(new EditTextFragment.OnDismissListener() {
                    @Override
                    public void onDismiss(String text) {
                        try {
                            double number = Double.parseDouble(text); // Validate input number
                            if (localData.yearlyBudget != number) {
                                localData.yearlyBudget = number;
                                globalData.saveLocalData();
                                textViewYearlyBudget.setText(text);
                                updateTribeInfo();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
                editTextFragment.show();
            }
        });
    }

    private void initRecycleView() {
        recyclerView = rootView.findViewById(R.id.recyclerView);
        // Fixed size lets the RecyclerView skip relayout of itself when only item contents change.
        recyclerView.setHasFixedSize(true);

        // use a linear layout manager
        layoutManager = new LinearLayoutManager(mainActivity);
        recyclerView.setLayoutManager(layoutManager);

        // specify an adapter
        myAdapter = new MyAdapter();
        recyclerView.setAdapter(myAdapter);

    }

    /**
     * The progress bar stays visible until the success or error callback hides it. This method is
     * also called after an invite, after a kick, and whenever a member detail view reports an
     * update.
     */
    private void initTribeInfo() {
        // Display progress bar
        progressBar.setVisibility(View.VISIBLE);
        progressBar.invalidate();
        // Construct parameter
        HttpTribeInfo httpTribeInfo = new HttpTribeInfo();
        httpTribeInfo.setDeviceId(localData.deviceId);
        httpTribeInfo.setToken(localData.token);
        String jsonStr = globalData.gson.toJson(httpTribeInfo);
        // Send the request
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        // Sends the JSON form of HttpTribeInfo, which holds the device id and token, to the
        // "get-tribe-info" endpoint.
        httpPost.request("get-tribe-info", jsonStr);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultStr) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    // An empty body or a null parse result leaves the current list and labels as
                    // they were.
                    if (!resultStr.isEmpty()) {
                        HttpTribeInfoResponse httpTribeInfoResponse = globalData.gson.fromJson(resultStr, HttpTribeInfoResponse.class);
                        if (httpTribeInfoResponse != null) {
                            onInfoSuccess(httpTribeInfoResponse);
                        }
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
                    progressBar.setVisibility(View.INVISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    private void onInfoSuccess(HttpTribeInfoResponse httpTribeInfoResponse) {
        // The adapter reads this field, so replacing the list is followed by notifyDataSetChanged
        // below.
        memberInfoList = httpTribeInfoResponse.getMemberInfoList();
        adminDeviceId = httpTribeInfoResponse.getAdminDeviceId();

        // Only the labels take the server's targets; localData.monthlyBudget and yearlyBudget are
        // not changed here.
        textViewMonthlyBudget.setText(httpTribeInfoResponse.getMoneyTribe().getMonthlyTarget() + "");
        textViewYearlyBudget.setText(httpTribeInfoResponse.getMoneyTribe().getYearlyTarget() + "");

        myAdapter.notifyDataSetChanged();

        // The count comes from the response's total, not from the size of the member list.
        int totalMember = httpTribeInfoResponse.getTotalMember();
        textViewMember.setText("(" + totalMember + ")");

        // An admin match turns the delete label blue; any other admin id leaves it gray.
        if (adminDeviceId.equals(localData.deviceId)) {
            isAdmin = true;
            textViewDeleteTribe.setTextColor(blueColor);
        } else {
            isAdmin = false;
            textViewDeleteTribe.setTextColor(Color.GRAY);
        }
    }

    /**
     * Sends the token, device id, both budgets and the VIP code and expiry date to
     * "get-invite-link-id". The returned id is used both as the stored delete key and as the
     * deep-link parameter.
     */
    private void getInviteLink() {
        // Display progress bar
        progressBar.setVisibility(View.VISIBLE);
        // Disabled until either callback runs, so repeated taps can't start overlapping invite
        // requests.
        buttonInviteFriend.setEnabled(false);
        // Construct parameter
        HttpInviteLink httpInviteLink = new HttpInviteLink();
        httpInviteLink.setToken(localData.token);
        httpInviteLink.setDeviceId(localData.deviceId);
        httpInviteLink.setMonthlyTarget(localData.monthlyBudget);
        httpInviteLink.setYearlyTarget(localData.yearlyBudget);
        httpInviteLink.setVipCode(localData.vipCode);
        httpInviteLink.setExpiryDate(localData.vipExpiryDate);
        String jsonStr = globalData.gson.toJson(httpInviteLink);
        // Send the request
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("get-invite-link-id", jsonStr);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultStr) {
                try {
                    progressBar.setVisibility(View.INVISIBLE);
                    buttonInviteFriend.setEnabled(true);
                    // Persisted so deleteMoneyTribe can send this id later, even after the app
                    // restarts.
                    appSetting.moneyTribeInviteLink = resultStr;
                    globalData.saveAppSettingData();

                    // Invite other user to join
                    String inviteLink = "moneymanager365://com.obridex.app?moneyTribeInviteLink=" + resultStr;
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.putExtra(Intent.EXTRA_TEXT, inviteLink);
                    sendIntent.setType("text/plain");
                    // The chooser lets the user pick any app that accepts plain-text ACTION_SEND.
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.invite_friend)));

                    // Update Money Tribe information
                    initTribeInfo();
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
                    buttonInviteFriend.setEnabled(true);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void deleteMoneyTribe() {
        // With no stored invite link id, tapping delete does nothing. The guard uses the stored
        // id, not isAdmin, and the gray label only changes colour.
        if (appSetting.moneyTribeInviteLink.isEmpty()) {
            return;
        }
        // Display progress bar
        progressBar.setVisibility(View.VISIBLE);
        // Send the request
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        // The body is the stored link id string itself, not a serialized object.
        httpPost.request("delete-money-tribe", appSetting.moneyTribeInviteLink);
        httpPost.setOnSuccessListener(new HttpPost.OnSuccessListener() {
            @Override
            public void onSuccess(String resultStr) {
                try {
                    // Remove invite link
                    appSetting.moneyTribeInviteLink = "";
                    globalData.saveAppSettingData();
                    // Delete team member
                    textViewDeleteTribe.setTextColor(Color.GRAY);
                    textViewMember.setText("(0)");
                    memberInfoList.clear();
                    myAdapter.notifyDataSetChanged();
                    // On success the progress bar is hidden only after the list is cleared.
                    progressBar.setVisibility(View.INVISIBLE);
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

    /**
     * Sends the current local budgets with the device id and token to "update-tribe-info". No
     * listeners are attached, so the result is not handled and the local values stay saved either
     * way.
     */
    private void updateTribeInfo() {
        HttpUpdateTribeInfo httpUpdateTribeInfo = new HttpUpdateTribeInfo();
        httpUpdateTribeInfo.setDeviceId(localData.deviceId);
        httpUpdateTribeInfo.setMonthlyBudget(localData.monthlyBudget);
        httpUpdateTribeInfo.setToken(localData.token);
        httpUpdateTribeInfo.setYearlyBudget(localData.yearlyBudget);
        // Construct parameter
        String jsonStr = globalData.gson.toJson(httpUpdateTribeInfo);
        // Send the request
        HttpPost httpPost = new HttpPost();
        httpPost.isJson = true;
        httpPost.request("update-tribe-info", jsonStr);
    }

    // Display the tribe members in the list
    public class MyAdapter extends RecyclerView.Adapter<MyAdapter.ViewHolder> {
        private List<String> users = new ArrayList<String>();

        // Provide a reference to the views for each data item
        public class ViewHolder extends RecyclerView.ViewHolder {
            /**
             * The views of one member row: its background, platform icon, name and member-type
             * label.
             */
            public ImageView imageViewBackground, imageViewPlatform;
            public TextView textViewMemberName, textViewMemberType;

            public ViewHolder(View v) {
                super(v);
                imageViewBackground = v.findViewById(R.id.imageViewBackground);
                imageViewPlatform = v.findViewById(R.id.imageViewPlatform);
                textViewMemberName = v.findViewById(R.id.textViewMemberName);
                textViewMemberType = v.findViewById(R.id.textViewMemberType);
            }
        }

        // Create new views (invoked by the layout manager)
        @Override
        public MyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Create a new view
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_money_tribe_list_item, parent, false);
            // Holds the row's subviews so that binding does not repeat the lookups.
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder viewHolder, final int position) {
            // position indexes memberInfoList directly, the same list whose size getItemCount
            // reports.
            final MemberInfo memberInfo = memberInfoList.get(position);

            // Set platform icon
            String platformIconName = "icon_" + memberInfo.getPlatform().toLowerCase();
            // The drawable is found by name from the lowercased platform. For example, "Android"
            // looks up "icon_android".
            int iconId = MyUtils.getResId(platformIconName, R.drawable.class);
            viewHolder.imageViewPlatform.setImageResource(iconId);
            // Set member name
            if (!memberInfo.getEmail().isEmpty()) {
                // The name falls back from email to device name to device id. If all three are
                // empty, the label keeps whatever text the reused holder showed before.
                viewHolder.textViewMemberName.setText(memberInfo.getEmail());
            } else if (!memberInfo.getDeviceName().isEmpty()) {
                viewHolder.textViewMemberName.setText(memberInfo.getDeviceName());
            } else if (!memberInfo.getDeviceId().isEmpty()) {
                viewHolder.textViewMemberName.setText(memberInfo.getDeviceId());
            }
            // Display admin
            if (memberInfo.getAdminLevel() <= 1) {
                // An admin level of 0 or 1 shows the member-type label; 2 or more hides it.
                viewHolder.textViewMemberType.setVisibility(View.VISIBLE);
            } else {
                viewHolder.textViewMemberType.setVisibility(View.INVISIBLE);
            }
            // Display member name color
            if (memberInfo.getDeviceId().equals(localData.deviceId)) {
                // This device's own row is orange, and every other row is black.
                viewHolder.textViewMemberName.setTextColor(orangeColor);
            } else {
                viewHolder.textViewMemberName.setTextColor(Color.BLACK);
            }
            // Click the row to show other user data
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the member detail view with this row's member, the isAdmin value at
                    // the time of the click, and isSelfAccount when the row is this device.
                    MoneyTribeUserFragment fragment = new MoneyTribeUserFragment();
                    fragment.memberInfo = memberInfo;
                    fragment.isAdmin = isAdmin;
                    if (localData.deviceId.equals(memberInfo.getDeviceId())) {
                        fragment.isSelfAccount = true;
                    }
                    fragment.setOnUpdatedListener(new BaseFragment.OnUpdatedListener() {
                        @Override
                        public void onUpdated() {
                            // Reloads the whole tribe after the detail view reports a change, such
                            // as a kick.
                            initTribeInfo();
                        }
                    });
                    fragment.show();
                }
            });
            // The background image depends on the row's position and the list size, so the first,
            // middle and last rows can differ.
            MyTableViewUtils.updateItemBackgroundImage(mainActivity, viewHolder.imageViewBackground, position, memberInfoList.size());
        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // The count follows memberInfoList, which is replaced or cleared elsewhere, so it is
            // read again on each call.
            return memberInfoList.size();
        }
    }

}
