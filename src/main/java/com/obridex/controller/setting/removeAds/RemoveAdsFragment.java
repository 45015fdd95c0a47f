/*
 * Presents a dialog-styled screen for two in-app purchases and shows which of them are already
 * owned. On view creation, init finds the progress bar and the two checkmark images, sets the
 * checkmarks from flags in GlobalData's local data, builds a GoogleIAP with its listeners, starts
 * the purchase-information query and wires the buttons. A purchase reported by GoogleIAP, whether
 * fresh or a pending one that was consumed, is sent on the UI thread to VipUtils.insertPayment.
 * Only when the returned info is valid does each of its SKUs reach onPurchaseSuccess, which ticks
 * the matching checkmark.
 */
package com.obridex.controller.setting.removeAds;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.obridex.R;
import com.obridex.base.BaseFragment;
import com.obridex.library.VipUtils;
import com.obridex.library.googleIap.GoogleIAP;
import com.obridex.model.GlobalData;
import com.obridex.object.HttpUserVipInfo;
import com.obridex.widget.OkDialogFragment;

/**
 * 去广告
 */
public class RemoveAdsFragment extends BaseFragment {
    /**
     * SKU string sent to GoogleIAP.purchase and matched again in onPurchaseSuccess for the
     * remove-ads item.
     */
    private final String REMOVE_ADS = "remove_ads";
    private final String UNLOCK_FEATURE = "unlock_feature";

    /**
     * Inflated layout that every findViewById call in init and initButtonCallBack reads from, so
     * it must be set before init runs.
     */
    private View rootView;
    private GlobalData globalData;

    private GoogleIAP googleIAP;

    /**
     * Shared busy indicator: it is made visible when a query or purchase starts, and hidden by the
     * success, failure, error and query-finished callbacks.
     */
    private ProgressBar progressBar;
    //去广告 打钩
    private ImageView imageViewRemoveAds;
    //去广告同时解锁所有功能
    private ImageView imageViewUnlockAllFeature;

    public RemoveAdsFragment() {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Shown as a dialog without a title bar, using the app dialog theme.
        setStyle(STYLE_NO_TITLE, R.style.AppDialogTheme);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_remove_ads, container, false);

        // init has to run after inflation because it looks up views in rootView.
        this.init();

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

    //
    //                          init
    //

    private void init() {
        progressBar = rootView.findViewById(R.id.progressBar);
        imageViewRemoveAds = rootView.findViewById(R.id.imageViewRemoveAds);
        imageViewUnlockAllFeature = rootView.findViewById(R.id.imageViewUnlockAllFeature);

        this.globalData = GlobalData.getInstance();
        this.googleIAP = globalData.googleIAP;

        // Order matters: initGoogleIAP makes progressBar visible, so the views must already be
        // found; initView only reads stored flags and does not wait for the query.
        this.initView();
        this.initGoogleIAP();
        this.initButtonCallBack();
    }

    private void initView() {
        // Checkmarks reflect the locally stored flags when the screen opens; for example,
        // isAdsRemoved true and isAllFeatureUnlocked false gives a tick on the first row and the
        // empty icon on the second.
        if (globalData.localData.isAdsRemoved) {
            imageViewRemoveAds.setImageResource(R.drawable.icon_checkmark);
        } else {
            imageViewRemoveAds.setImageResource(R.drawable.icon_none);
        }

        if (globalData.localData.isAllFeatureUnlocked) {
            imageViewUnlockAllFeature.setImageResource(R.drawable.icon_checkmark);
        } else {
            imageViewUnlockAllFeature.setImageResource(R.drawable.icon_none);
        }
    }

    private void initGoogleIAP() {
        // A new GoogleIAP bound to this fragment's activity replaces the instance taken from
        // GlobalData, and every listener below is set on this new one.
        googleIAP = new GoogleIAP(getLifecycleActivity());
        googleIAP.setOnSuccessListener(new GoogleIAP.OnSuccessListener() {
            @Override
            public void onSuccess(Purchase purchase) {
                // Billing callbacks are moved onto the UI thread because their handlers change
                // views.
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        // The purchase is recorded through VipUtils first; its SKUs are applied
                        // only if the returned info is valid, so an invalid result just hides the
                        // spinner and changes nothing.
                        VipUtils.getInstance().insertPayment(purchase, new VipUtils.OnVipUpdateSuccessListener() {
                            @Override
                            public void onVipUpdate(HttpUserVipInfo httpUserVipInfo) {
                                try {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    if (!httpUserVipInfo.isValid)
                                        return;
                                    // A purchase can carry several SKUs; each is dispatched, and
                                    // the switch in onPurchaseSuccess ignores any it does not
                                    // know.
                                    for (String sku : purchase.getSkus()) {
                                        onPurchaseSuccess(sku);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new VipUtils.OnValidateFailureListener() {
                            @Override
                            public void onFailed(String errorMessage) {
                                try {
                                    progressBar.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        googleIAP.setOnErrorListener(new GoogleIAP.OnErrorListener() {
            @Override
            public void onError(String errorMessage) {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                            // The billing error text is shown as-is in a long toast.
                            Toast.makeText(mainActivity, errorMessage, Toast.LENGTH_LONG).show();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        //查询商品信息
        progressBar.setVisibility(View.VISIBLE);
        // The spinner shown just above stays up until GoogleIAP reports that the product query has
        // finished.
        googleIAP.setOnQueryInformationListener(new GoogleIAP.OnQueryInformationListener() {
            @Override
            public void onQueryInformation() {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        try {
                            progressBar.setVisibility(View.INVISIBLE);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
        // A pending purchase that GoogleIAP consumed goes through the same VipUtils path as a
        // fresh one, so its SKUs also tick their checkmarks once validated.
        googleIAP.setOnPendingConsumeSuccessListener(new GoogleIAP.OnPendingConsumeSuccessListener() {
            @Override
            public void onConsumeSuccess(Purchase purchase) {
                mainActivity.runOnUiThread(new Runnable() {
                    public void run() {
                        VipUtils.getInstance().insertPayment(purchase, new VipUtils.OnVipUpdateSuccessListener() {
                            @Override
                            public void onVipUpdate(HttpUserVipInfo httpUserVipInfo) {
                                try {
                                    progressBar.setVisibility(View.INVISIBLE);
                                    if (!httpUserVipInfo.isValid)
                                        return;
                                    for (String sku : purchase.getSkus()) {
                                        onPurchaseSuccess(sku);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }, new VipUtils.OnValidateFailureListener() {
                            @Override
                            public void onFailed(String errorMessage) {
                                try {
                                    progressBar.setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                });
            }
        });
        // Started last, after every listener is attached, so that its results reach their
        // handlers.
        googleIAP.queryPurchaseInformation();
    }

    private void initButtonCallBack() {
        Button btn = rootView.findViewById(R.id.buttonBack);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        btn = rootView.findViewById(R.id.buttonRemoveAds);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // The spinner is hidden again by this purchase's success, failure or error
                // callback.
                googleIAP.purchase(REMOVE_ADS, true, BillingClient.SkuType.INAPP);
            }
        });

        btn = rootView.findViewById(R.id.buttonRemoveAdsUnlockFeature);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                progressBar.setVisibility(View.VISIBLE);
                // Buys the bundle item; onPurchaseSuccess matches this same literal to tick the
                // second checkmark.
                googleIAP.purchase("unlock_all_feature", true, BillingClient.SkuType.INAPP);
            }
        });

        // The info icon opens an OK dialog with the title and description of the
        // unlock-all-feature item.
        ImageView imageView = rootView.findViewById(R.id.imageViewInfo);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OkDialogFragment dialogFragment = new OkDialogFragment();
                dialogFragment.setTitle(getString(R.string.unlock_all_feature));
                dialogFragment.setMessage(getString(R.string.unlock_all_feature_desc));
                dialogFragment.show();
            }
        });
    }

    /**
     * 交易成功
     */
    private void onPurchaseSuccess(String sku) {
        try {
            // Switch on the purchased SKU; any SKU other than the two handled here falls through
            // with no effect.
            switch (sku) {
                case REMOVE_ADS:
                    imageViewRemoveAds.setImageResource(R.drawable.icon_checkmark);
                    // Besides the checkmark, the remove-ads purchase calls destroyAds(true) on the
                    // shared ads object held by GlobalData.
                    globalData.myMobileAds.destroyAds(true);
                    break;
                case "unlock_all_feature":
                    imageViewUnlockAllFeature.setImageResource(R.drawable.icon_checkmark);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
