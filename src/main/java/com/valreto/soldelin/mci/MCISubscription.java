/*
 * Static helpers that run the MCI subscription steps. Authenticate, subscribe and unsubscribe each
 * start MCISubscriptionActivity for a result, with an "action" extra naming the step.
 * onAuthenticated and onUnauthorized then update the user manager, the menu and navigation. The
 * menu item given to initWidgets is kept in a static field and retitled after authentication. The
 * callbacks and the dialog read the main activity or context from SDMShared and return early when
 * it is null.
 */
package com.valreto.soldelin.mci;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.user.SDMUser;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.ResponseListener;
import com.soldelin.sdm.util.SDMAsyncReceive;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.SDMViewUtils;

public class MCISubscription {
    private static String LOG_TAG = "MCISubscription";

    /**
     * Shared with MCIIntroActivity.onActivityResult, which finishes the intro when this code comes
     * back with RESULT_OK.
     */
    public static final int REQUEST_CODE = 12345;

    /**
     * Set by initWidgets from the main activity's menu, and null until that options menu has been
     * built.
     */
    private static MenuItem subscriptionMenu;

    public static void authenticateUser(Activity activity) {
        startSubscriptionActivity("authenticate", activity);
    }

    public static void initWidgets(MenuItem menu) {
        subscriptionMenu = menu;
    }

    public static void onAuthenticated(boolean shouldTrackApi) {
        final MCIMainActivity mainActivity = (MCIMainActivity) SDMShared.getMainActivity();
        final MCIUserManager userManager = (MCIUserManager) SDMShared.getUserManager();

        if (mainActivity == null) {
            return;
        }

        // The local manager is marked subscribed and the menu switched to unsubscribe before the
        // login request starts, so the UI changes at once.
        userManager.setMCISubscribed(true);
        setSubscriptionMenuStatus(false);

        // The subscription time is saved and an analytics event sent only when shouldTrackApi is
        // true.
        if (shouldTrackApi) {
            SDMShared.getUserSettings().setSubscriptionTimestamp(SdmUtils.currentTimestamp());
            SDMShared.getUserSettings().save();
            Analytics.trackAction("Subscription", "subscribed");
        }

        final SDMUser subscribedUser = userManager.getUser();
        // The login runs asynchronously. On a 200 response, the returned user is marked
        // subscribed, given the mobile of the user held before login, and passed to
        // SDMShared.onUserReceived; other codes are ignored.
        new SDMAsyncReceive<>(SDMUser.vasLoginTask(subscribedUser), new ResponseListener() {
            @Override
            public void onResponseReceived(Response response) {
                if (response.getCode() == 200) {
                    SDMUser user = (SDMUser) response.getObject();
                    user.setSubscribed(true);
                    user.setMobile(subscribedUser.getMobile());

                    SDMShared.onUserReceived(user);
                }
            }
        }).start();

        setSubscriptionMenuStatus(false);

        // Going home is posted 1000 ms later on the navigation view, so it does not wait for the
        // login response.
        mainActivity.getNavigationView().postDelayed(new Runnable() {
            @Override
            public void run() {
                mainActivity.goToHome();
            }
        }, 1000);
    }

    public static void onUnauthorized(boolean unSubscribed) {

        MCIMainActivity mainActivity = (MCIMainActivity) SDMShared.getMainActivity();

        if (mainActivity == null)
            return;

        // The toast and the analytics event appear only after an explicit unsubscribe; the intro
        // screen opens in both cases.
        if (unSubscribed) {
            SdmUtils.showToastResource(R.string.mci_un_subscribed_successfully, mainActivity);
            Analytics.trackAction("Subscription", "unSubscribed");
        }

        ((MCIMainActivity) SDMShared.getMainActivity()).goToIntroduction();
    }

    private static void setSubscriptionMenuStatus(boolean subscribe) {
        if (SDMShared.getContext() == null) {
            return;
        }

        // true sets the extend-subscription title and false sets the unsubscribe title;
        // onAuthenticated passes false.
        int menuId = subscribe ? R.string.mci_extend_subscribe : R.string.mci_un_subscribe;
        SDMViewUtils.setItemTitle(subscriptionMenu, R.id.action_subscription, menuId, SDMShared.getContext());
    }

    public static void showUnSubscriptionDialog() {

        // This context is cast to Activity when Yes is tapped, so it must be an activity for the
        // unsubscribe step to start.
        final Context context = SDMShared.getContext();

        if (context == null) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);

        builder.setMessage(SDMShared.getContext().getString(R.string.mci_want_un_subscribe));
        builder.setCancelable(true);

        builder.setPositiveButton(SDMShared.getContext().getString(R.string.sdm_yes), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                unSubscribeUser((Activity) context);
            }
        });

        builder.setNegativeButton(SDMShared.getContext().getString(R.string.sdm_no), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.cancel();
            }
        });

        builder.create().show();
    }

    /**
     * The action string goes under the "action" extra key, and the result returns to the calling
     * activity's onActivityResult with REQUEST_CODE.
     */
    private static void startSubscriptionActivity(String action, Activity activity) {
        Intent intent = new Intent(activity, MCISubscriptionActivity.class);

        Bundle bundle = new Bundle();
        bundle.putString("action", action);

        intent.putExtras(bundle);

        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    public static void subscribeUser(Activity activity) {
        startSubscriptionActivity("subscribe", activity);
    }

    public static void unSubscribeUser(Activity activity) {
        startSubscriptionActivity("un_subscribe", activity);

    }
}
