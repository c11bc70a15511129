/*
 * Runs in-app billing for a single daily subscription through static state shared by every caller.
 * setupAndRun builds a new IabHelper and, once setup succeeds, either queries the inventory for an
 * existing purchase or launches the purchase flow. The listeners then either mark the user
 * subscribed and go home, or call MTNMainActivity.showAccessControl with a failure or unsubscribed
 * mode. Purchase results only complete if the hosting activity forwards onActivityResult through
 * handleActivityResult. Unsubscribing sends a cancel request on a background task and, on success,
 * clears the operator preference and returns to authentication.
 */
package com.valreto.soldelin;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.StringRes;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.MenuItem;

import com.android.billingclient.util.IabHelper;
import com.android.billingclient.util.IabResult;
import com.android.billingclient.util.Inventory;
import com.android.billingclient.util.Purchase;
import com.android.billingclient.util.SkuDetails;
import com.soldelin.sdm.SDMMainActivity;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.user.SDMUser;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.ResponseListener;
import com.soldelin.sdm.util.SDMAsyncReceive;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.ServerRequester;
import com.soldelin.sdm.util.view.SDMViewUtils;

import java.net.HttpURLConnection;
import java.util.Locale;

public class MTNSubscription {
    /**
     * Replaced on every setupAndRun call, and each billing callback quits early when it is null.
     */
    private static IabHelper iabHelper;

    private static String base64EncodedPublicKey = "YOUR_BASE64_ENCODED_PUBLIC_KEY";

    private static String TAG = "MTNSubscription";

    /**
     * Set from MTNMainActivity.onCreateOptionsMenu and retitled by updateSubscriptionMenuItem. It
     * is null until the menu has been created.
     */
    private static MenuItem subscriptionMenuItem;

    private static void queryInventory() {
        Log.d(TAG, "Querying inventory.");
        // Only one async billing operation may run at a time. If another is in progress, the user
        // sees the authentication-failed screen instead of waiting.
        try {
            iabHelper.queryInventoryAsync(createQueryInventoryFinishedListener());
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error querying inventory. Another async operation in progress.");

            showAuthenticationFailed();
        }
    }

    public static IabHelper getIabHelper() {
        return iabHelper;
    }

    /**
     * Callback that notifies when a purchase is finished.
     */
    private static IabHelper.OnIabPurchaseFinishedListener createPurchaseFinishedListener() {
        // A new listener is made for each purchase. The purchase counts only if the result is a
        // success and the payload matches the string launchPurchaseFlow sent.
        return new IabHelper.OnIabPurchaseFinishedListener() {
            public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
                Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

                // if we were disposed of in the meantime, quit.
                if (iabHelper == null)
                    return;

                if (result.isFailure()) {
                    Log.d(TAG, "Error purchasing: " + result);

                    showSubscriptionFailed();
                    return;
                }
                // Compared against the same literal passed to launchSubscriptionPurchaseFlow, so
                // changing one without the other makes every purchase fail this check.
                if (!"YOUR_DEVELOPER_PAYLOAD".equals(purchase.getDeveloperPayload())) {
                    Log.d(TAG, "Error purchasing. Authenticity verification failed.");

                    showSubscriptionFailed();
                    return;
                }

                Log.d(TAG, "Purchase successful.");
                handlePurchase(purchase);
            }
        };
    }

    private static IabHelper.QueryInventoryFinishedListener createQueryInventoryFinishedListener() {
        return new IabHelper.QueryInventoryFinishedListener() {
            public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                Log.d(TAG, "Query inventory finished.");

                // Have we been disposed of in the meantime? If so, quit.
                if (iabHelper == null) return;

                // SKU details are only logged and do not affect the outcome.
                SkuDetails skuDetails = inventory.getSkuDetails("soldelin_daily_subscription");
                if (skuDetails != null)
                    Log.d(TAG, skuDetails.toString());

                if (result.isFailure()) {
                    Log.d(TAG, "Failed to query inventory: " + result);

                    // A response code of 6 is handled like a missing subscription and leads to the
                    // unsubscribed screen. Every other failure shows the authentication-failed
                    // screen.
                    if (result.getResponse() == 6) {
                        Log.d(TAG, "User is not logged in yet.");

                        handleNotSubscribed();
                    } else {
                        showAuthenticationFailed();
                    }
                    return;
                }

                Log.d(TAG, "Query inventory was successful.");

                // No purchase for the daily subscription SKU means the user has none active.
                // Otherwise its token becomes the user id before the check finishes.
                Purchase subscriptionPurchase = inventory.getPurchase("soldelin_daily_subscription");
                if (subscriptionPurchase == null) {
                    Log.d(TAG, "User is logged in, but not subscribed yet.");

                    handleNotSubscribed();
                    return;
                }
                Log.d(TAG, subscriptionPurchase.toString());
                Log.d(TAG, "User has been authenticated.");

                ((SoldelinUserManager) SDMShared.getUserManager()).setUserId(subscriptionPurchase.getToken());

                finishSubscriptionCheck(true);
            }

        };
    }

    /**
     * Does nothing when no main activity is registered, as do the other screen-switching helpers
     * below.
     */
    private static void showAuthenticationFailed() {
        MTNMainActivity mainActivity = (MTNMainActivity) SDMShared.getMainActivity();
        if (mainActivity != null) {
            mainActivity.showAccessControl(AccessControlFragment.AUTHENTICATION_FAILED);
        }
    }

    private static void showSubscriptionFailed() {
        // Set before switching screens so MTNIntroActivity keeps itself open after a failed
        // purchase.
        SDMShared.subFailed = true;
        MTNMainActivity mainActivity = (MTNMainActivity) SDMShared.getMainActivity();
        if (mainActivity != null) {
            mainActivity.showAccessControl(AccessControlFragment.SUBSCRIPTION_FAILED);
        }
    }

    /**
     * Clearing the operator makes the next MTNMainActivity.onCreate redirect to MCIMainActivity.
     * The authentication screen shown last starts a fresh inventory query.
     */
    private static void onUnSubscribed() {
        MTNMainActivity mainActivity = (MTNMainActivity) SDMShared.getMainActivity();
        if (mainActivity != null) {
            SdmUtils.showToastResource(R.string.mtn_un_subscribed_successfully, mainActivity);
            PreferenceStore.putPreference(mainActivity, "operator", "");
            Analytics.trackAction("Subscription", "unSubscribed");
            mainActivity.showAccessControl(AccessControlFragment.AUTHENTICATION);
        }
    }

    private static void handleNotSubscribed() {
        MTNMainActivity mainActivity = (MTNMainActivity) SDMShared.getMainActivity();
        SoldelinUserManager userManager = (SoldelinUserManager) SDMShared.getUserManager();
        if (mainActivity != null) {
            userManager.setSubscribed(false);
            // Passing true selects the extend label, which matches an unsubscribed user; see
            // updateSubscriptionMenuItem.
            updateSubscriptionMenuItem(true);
            mainActivity.showAccessControl(AccessControlFragment.UNSUBSCRIBED);
        }
    }

    /**
     * Builds the confirmation on the SDMShared context and returns silently if none is set. Only
     * the positive button starts unSubscribe.
     */
    public static void showUnSubscribeDialog() {
        Context context = SDMShared.getContext();
        if (context == null) {
            return;
        }

        final AlertDialog.Builder unSubDialogBuilder = new AlertDialog.Builder(context);
        unSubDialogBuilder.setMessage(SDMShared.getContext().getString(R.string.mtn_want_un_subscribe)).setCancelable(true).setPositiveButton(SDMShared.getContext().getString(R.string.sdm_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MTNSubscription.unSubscribe();
            }
        }).setNegativeButton(SDMShared.getContext().getString(R.string.sdm_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        unSubDialogBuilder.create().show();
    }

    private static void unSubscribe() {
        final SoldelinUserManager userManager = (SoldelinUserManager) SDMShared.getUserManager();
        if (userManager == null) {
            return;
        }

        // The cancel request runs through SDMAsyncReceive with the stored user id, which the
        // inventory check or a purchase set to the purchase token.
        new SDMAsyncReceive<>(createCancelRequest(userManager.getUserId()),
                new ResponseListener() {
                    @Override
                    public void onResponseReceived(Response response) {
                        // Any code but 200 counts as failure, including the 501 that
                        // createCancelRequest substitutes when a 200 reply carries an error field.
                        if (response.getCode() != HttpURLConnection.HTTP_OK) {
                            Log.d(TAG, "UnSubscription failed.");
                            SdmUtils.showToastResource(R.string.un_subscription_failed,
                                    SDMShared.getContext());
                        } else {
                            Log.d(TAG, "UnSubscription was successful.");
                            MTNSubscription.onUnSubscribed();
                        }
                    }
                }).start();

    }

    private static void launchPurchaseFlow(Activity activity) {
        try {
            // Launches the daily subscription purchase with request code 0. The result comes back
            // through the onActivityResult of the activity and handleActivityResult to
            // createPurchaseFinishedListener.
            iabHelper.launchSubscriptionPurchaseFlow(activity,
                    "soldelin_daily_subscription", 0,
                    createPurchaseFinishedListener(), "YOUR_DEVELOPER_PAYLOAD");
        } catch (IabHelper.IabAsyncInProgressException e) {
            Log.d(TAG, "Error launching purchase flow. Another async operation in progress.");

            showSubscriptionFailed();
        }
    }

    /**
     * The flag picks the label to show next: true gives the extend label and false the unsubscribe
     * label, so handlePurchase passes false and handleNotSubscribed passes true.
     */
    private static void updateSubscriptionMenuItem(boolean isSubscribed) {
        if (SDMShared.getContext() != null) {
            @StringRes int functionality = isSubscribed ?
                    R.string.mtn_extend_subscribe : R.string.mtn_un_subscribe;
            SDMViewUtils.setItemTitle(subscriptionMenuItem, R.id.action_subscription, functionality, SDMShared.getContext());
        }
    }

    /**
     * A new helper is created on each call and replaces the previous one. The given activity is
     * used both to build it and to launch a purchase.
     */
    public static void setupAndRun(final int action, final Activity activity) {
        iabHelper = new IabHelper(activity, base64EncodedPublicKey);

        Log.d(TAG, "Starting setup.");
        iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");

                if (!result.isSuccess() || iabHelper == null) {
                    Log.d(TAG, "Setup failed.");
                    showAuthenticationFailed();
                    return;
                }

                if (iabHelper == null) return;

                Log.d(TAG, "Setup successful.");
                // Action 1 checks for an existing subscription and action 2 buys one. Any other
                // value does nothing after setup.
                if (action == AccessControlFragment.AUTHENTICATION) {
                    queryInventory();
                } else if (action == AccessControlFragment.SUBSCRIBE) {
                    launchPurchaseFlow(activity);
                }

            }
        });

    }

    /**
     * Updates local state first: the subscribed flag, the menu label, the user id from the
     * purchase token and a saved subscription timestamp. It then logs in on the server with the
     * MSISDN prefixed by "0". Only a 200 reply stores the operator as "mtn" and hands the returned
     * user, with the local mobile copied in, to SDMShared.onUserReceived.
     */
    private static void handlePurchase(Purchase purchase) {
        final SoldelinUserManager userManager = (SoldelinUserManager) SDMShared.getUserManager();
        final Context context = SDMShared.getContext();
        final SDMUser user = new SDMUser();
        final MTNMainActivity mainActivity = (MTNMainActivity) SDMShared.getMainActivity();

        if (mainActivity != null) {
            userManager.setSubscribed(true);
            updateSubscriptionMenuItem(false);

            userManager.setUserId(purchase.getToken());
            SDMShared.getUserSettings().setSubscriptionTimestamp(
                    SdmUtils.currentTimestamp());
            SDMShared.getUserSettings().save();

            final SDMUser sdmUser = userManager.getUser();
            sdmUser.setMobile("0" + purchase.getMSISDN());

            new SDMAsyncReceive<>(SDMUser.vasLoginTask(sdmUser),

                    new ResponseListener() {
                        @Override
                        public void onResponseReceived(Response response) {

                            if (response.getCode() == HttpURLConnection.HTTP_OK) {
                                SDMUser remoteUser = (SDMUser) response.getObject();

                                remoteUser.setSubscribed(true);
                                PreferenceStore.putPreference(mainActivity, "operator", "mtn");

                                remoteUser.setMobile(sdmUser.getMobile());

                                SDMShared.onUserReceived(remoteUser);
                            }

                        }
                    }).start();

            Analytics.trackAction("Subscription", "subscribed");

            // Home opens 1500 ms later whether or not the login request has answered, so the
            // operator preference may still be unset at that moment.
            mainActivity.getNavigationView().postDelayed(new Runnable() {
                                                             @Override
                                                             public void run() {
                                                                 mainActivity.goToHome();
                                                             }
                                                         },
                    1500);
        }
    }

    public static void setSubscriptionMenuItem(MenuItem subMenuItem) {
        subscriptionMenuItem = subMenuItem;
    }

    /**
     * Returns true only when a helper exists and it consumed the result, so callers skip their own
     * handling. Before any setupAndRun call it always returns false.
     */
    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        IabHelper iabHelper = getIabHelper();
        if (iabHelper != null && iabHelper.handleActivityResult(requestCode, resultCode, data)) {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
            return true;
        }
        return false;
    }

    /**
     * The function carries the token. When applied, it fills the package name, the subscription
     * SKU, the token and an access token into the cancel URL, then requests it through
     * requestWithRetry with 5 as the last argument.
     */
    private static synchronized SDMFunction<String, Response> createCancelRequest(String token) {
        return new SDMFunction<String, Response>(token) {
            @Override
            public Response apply(String token) {
                String packageName = SDMShared.getContext().getPackageName();
                String requestUrl = String.format(Locale.US,
                        "https://seller.jhoobin.com/ws/androidpublisher/v2/applications/%s/purchases/subscriptions/%s/tokens/%s:cancel?access_token=%s",
                        packageName, "soldelin_daily_subscription", token, "YOUR_ACCESS_TOKEN");
                Response response = new ServerRequester().requestWithRetry(requestUrl, null, null,
                        5);

                Log.d(MTNSubscription.class.getSimpleName(), "unSubscribe: " + response.getMessage());
                // A 200 reply is parsed as JSON. A non-empty "error" field turns the code into 501
                // so unSubscribe reports failure, and the parsed object is attached either way.
                if (response.getCode() == HttpURLConnection.HTTP_OK) {
                    Object json = new SdmUtils().parseJson(response.getMessage());
                    if (SdmUtils.optString(json, "error").length() > 0) {
                        response.setCode(HttpURLConnection.HTTP_NOT_IMPLEMENTED);
                    }
                    response.setObject(json);
                }
                return response;
            }
        };
    }

    /**
     * Called with true from the inventory check, which passes false on to
     * updateSubscriptionMenuItem and so shows the unsubscribe label before going home.
     */
    private static void finishSubscriptionCheck(boolean alreadySubscribed) {
        SDMMainActivity mainActivity = (MTNMainActivity) SDMShared.getMainActivity();
        SoldelinUserManager userManager = (SoldelinUserManager) SDMShared.getUserManager();
        if (mainActivity != null) {
            userManager.setSubscribed(true);
            updateSubscriptionMenuItem(!alreadySubscribed);
            mainActivity.goToHome();
        }
    }
}
