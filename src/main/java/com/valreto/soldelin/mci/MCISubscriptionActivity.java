/*
 * Runs the subscription flow for a phone number on this operator's service. It reads an action
 * extra, then does one of three things: it checks a stored number, asks the user for an 11-digit
 * number, or unsubscribes. A status request either hands off to MTNMainActivity, starts a
 * subscribe request followed by an SMS-code confirmation, or finishes with RESULT_OK. The steps
 * share state through the "soldelin" SharedPreferences file. "mobile" holds the number, or the
 * literal "mobile" when none is stored. "subfin" marks a finished subscription, and "OptId"
 * carries the subscribe reply into the confirm call. Each Retrofit call shows the loading dialog
 * before it is enqueued, and NetFailed hides it on errors.
 */
package com.valreto.soldelin.mci;

import Com.valreto.soldelin.R;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.Toast;

import com.valreto.soldelin.MTNMainActivity;
import com.valreto.soldelin.PreferenceStore;
import com.valreto.soldelin.SDMApplicationMCI;
import com.valreto.soldelin.mci.model.AuthorizaztionAnswer;
import com.valreto.soldelin.mci.model.SubscribeRequestAnswer;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.view.SDMButton;
import com.soldelin.sdm.util.view.SDMEditText;
import com.soldelin.sdm.util.view.SDMTextView;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MCISubscriptionActivity extends AppCompatActivity {
    /**
     * Extra key under which callers put one of the three action values below; DecideAction
     * compares them ignoring case.
     */
    final public static String KEY="action";
    final public static String SUBSCRIBE="subscribe";
    final public static String UN_SUBSCRIBE="un_subscribe";
    final public static String AUTHENTICATE="authenticate";
    SDMEditText editText;
    SDMButton button;
    SDMTextView textView;
    /**
     * The anonymous callback in doRealAuthentication uses that method's parameter of the same
     * name, not this field.
     */
    String etText=null;
    /**
     * Set from the intent extra and switched to SUBSCRIBE when the server reports the number as
     * unsubscribed.
     */
    String action;
    private SharedPreferences prefs;
    /**
     * showPD replaces this reference whenever the current dialog is not showing; hidePD dismisses
     * only the instance referenced at that moment.
     */
    public Dialog dialog = null;
    /**
     * Both are sent as the first two arguments of every API call in this class.
     */
    static public String SERVER_NAME="havadari";
    static public String TOKEN="TOKEN_PLACEHOLDER";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Log.d(MCISubscriptionActivity.class.getSimpleName(), "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.subscribe_mcn);
        // The action handling below writes to these views, so they must be bound first.
        getView();
        getIncommingAction();



    }

    private void getIncommingAction() {
        // Without extras no action runs and the button keeps no click listener, so the screen does
        // nothing.
        if(getIntent().getExtras()==null)
            return;
        action = getIntent().getExtras().getString(KEY);
        Log.d("ACTION",action);
        // A stored number with a finished subscription means the user is already subscribed
        if(!GetSharedPrefrenceByKey("mobile").equals("mobile") && GetSharedPrefrenceByKey("subfin").equalsIgnoreCase("yes")) {
            // This is a case-sensitive literal match, unlike DecideAction. For a subscribed user,
            // every other action, SUBSCRIBE included, re-checks the stored number.
            if(action.equals("un_subscribe"))
                doUnsubscribe();
            else {
                Log.d("mobile","doAuthenticate");
                doAuthenticate();
            }
        }
        else
            DecideAction(action);
    }

    private void getView() {
        editText = (SDMEditText) findViewById(R.id.input_mobile_number);
        button = (SDMButton) findViewById(R.id.btn_sign_up);
        textView = (SDMTextView) findViewById(R.id.sdm_tv);
    }


    /**
     * Reached from getIncommingAction only when no finished subscription is stored, so the
     * enter_phone branch applies there. AUTHENTICATE and SUBSCRIBE both end in doAuthenticate,
     * which in that case only installs the button listener.
     */
    private void DecideAction(String action) {
        Log.wtf("action", action );
        if (action.equalsIgnoreCase(AUTHENTICATE)) {
            if (GetSharedPrefrenceByKey("mobile").equals("mobile")|| !GetSharedPrefrenceByKey("subfin").equalsIgnoreCase("yes"))
                textView.setText(R.string.enter_phone);
            else
                textView.setText(R.string.authenticate_msg);
            doAuthenticate();
        } else if (action.equalsIgnoreCase(SUBSCRIBE)) {
            textView.setText(R.string.subscribe_msg);
            editText.setError(getString(R.string.enter_number));
            doAuthenticate();
        } else if (action.equalsIgnoreCase(UN_SUBSCRIBE)) {
            textView.setText(R.string.unsubscribe_msg);
            // Shows the stored value read-only; it can be the literal "mobile" when no number is
            // stored. doUnsubscribe sends that same value.
            editText.setText(GetSharedPrefrenceByKey("mobile"));
            editText.setEnabled(false);
            doUnsubscribe();

        }
    }

    /**
     * With a stored number and "subfin" set to "yes", the input is hidden and the check starts at
     * once. Otherwise nothing is sent until the user taps the button.
     */
    private void doAuthenticate() {
        Log.wtf("athenticate?","yes");
        if(!GetSharedPrefrenceByKey("mobile").equals("mobile") && GetSharedPrefrenceByKey("subfin").equalsIgnoreCase("yes")){
            Log.wtf("athenticate?","not equal"+GetSharedPrefrenceByKey("mobile"));

            textView.setText("در حال احراز هویت لطفا صبر کنید.");
            showJustTv();
            etText=GetSharedPrefrenceByKey("mobile");

            doRealAuthentication(etText);

        }
        else {

            Log.wtf("athenticate?", "equal");

            button.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    // Only the length is checked, so any 11 characters pass. Any other length
                    // shows an error and sends no request.
                    if (editText.getText().toString().length() != 11)
                        editText.setError("شماره همراه خود را به درستی وارد کنید.");
                    else {
                        etText = editText.getText().toString();
                        doRealAuthentication(etText);
                    }
                }
            });
        }
    }

    /**
     * Stores the number before the request runs, because doUnsubscribe and the code-confirm step
     * read it back from preferences rather than from etText.
     */
    private void doRealAuthentication(final String etText) {
        Log.d("doRealAuthentication",etText);
        SaveInSharedPref("mobile",etText);
        showPD();
        Call<AuthorizaztionAnswer> call = SDMApplicationMCI.getInstance().createRestClient().getApiService().StatusRequest(SERVER_NAME, TOKEN, etText);
        final String[] irancellPres={"0901","0902","0903","0905","0930","0933","0935","0936","0937","0938","0939"};
        call.enqueue(new Callback<AuthorizaztionAnswer>() {
            @Override
            public void onResponse(Call<AuthorizaztionAnswer> call, Response<AuthorizaztionAnswer> response) {
                // A non-2xx HTTP response goes to the prefix check below; a 2xx response whose
                // body status is not 200 goes to NetFailed.
                if(response.isSuccessful()) {
                    hidePD();
                    if (response.body().getStatus() == 200) {
                        // The operator field is checked before the subscribed flag. NEW_TASK with
                        // CLEAR_TASK replaces the whole task, so back navigation cannot return
                        // here.
                        if ("mtn".equals(response.body().getRegex_operator()))
                        {
                            PreferenceStore.putPreference(getApplicationContext(),"operator","mtn");
                            Intent intent = new Intent(getApplicationContext(),MTNMainActivity.class);
                            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            finish();
                            startActivity(intent);
                        }
                        else if (response.body().getData().getSubscribed().equalsIgnoreCase("False") ) {
                            action=SUBSCRIBE;
                            doSubscribe();
                        }
                        else if(response.body().getData().getSubscribed().equalsIgnoreCase("True")) {
                            // Setting "subfin" makes the next launch skip straight to checking the
                            // stored number. The caller gets RESULT_OK and MCISubscription is told
                            // with false.
                            setResult(Activity.RESULT_OK, new Intent());
                            SaveInSharedPref("subfin", "yes");
                            MCISubscription.onAuthenticated(false);
                            finish();
                        }

                    }
                    else
                    {
                        NetFailed(response.toString());
                    }

                }
                else
                {
                    // Numbers with these prefixes belong to MTN, so switch to the MTN flow
                    for (String s: irancellPres) {
                        // The first matching prefix launches MTNMainActivity and returns, so
                        // NetFailed runs only when no prefix matches.
                        if(etText.startsWith(s)) {
                            PreferenceStore.putPreference(getApplicationContext(), "operator", "mtn");
                            Intent intent = new Intent(getApplicationContext(), MTNMainActivity.class);
                            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            finish();
                            startActivity(intent);
                            return;
                        }
                    }
                    NetFailed(response.toString());

                }
            }

            @Override
            public void onFailure(Call<AuthorizaztionAnswer> call, Throwable t) {
                // Network or conversion errors end here; the throwable is not inspected.
                NetFailed("ONFAILURE");
            }
        });
    }

    /**
     * Sends the number currently in editText. A reply still reporting unsubscribed carries UserId
     * and OptId; both are stored before the screen switches to code entry.
     */
    private void doSubscribe() {
        showPD();
        Call<SubscribeRequestAnswer> call = SDMApplicationMCI.getInstance().createRestClient().getApiService().SubscribeRequest(SERVER_NAME, TOKEN, editText.getText().toString());
        call.enqueue(new Callback<SubscribeRequestAnswer>() {
            @Override
            public void onResponse(Call<SubscribeRequestAnswer> call, Response<SubscribeRequestAnswer> response) {
                if(response.isSuccessful()) {
                    hidePD();
                    if (response.body().getStatus() == 200) {
                        // Any other subscribed value, such as "true", only hides the dialog and
                        // leaves the screen unchanged.
                        if(response.body().getData().getSubscribed().equalsIgnoreCase("false")) {
                            SaveInSharedPref("UserId", response.body().getUserId());
                            SaveInSharedPref("OptId", response.body().getOptId());
                            EnterSubscribCode();
                        }

                    }
                    else
                    {
                        NetFailed(response.toString());
                    }

                }
                else
                {
                    NetFailed("failed");
                }
            }

            @Override
            public void onFailure(Call<SubscribeRequestAnswer> call, Throwable t) {
                NetFailed("ONFAILURE");
            }
        });
    }

    /**
     * Hides the input, shows progress and sends the stored "mobile" value. A confirmed unsubscribe
     * resets both keys, so getIncommingAction treats the next launch as a new user. The app then
     * logs out and restarts MCIMainActivity.
     */
    private void doUnsubscribe() {
        showJustTv();
        textView.setText("در حال لغو اشترک چند لحظه صبر کنید.");

        showPD();
        Call<SubscribeRequestAnswer> call = SDMApplicationMCI.getInstance().createRestClient().getApiService().UnSubscribeRequest(SERVER_NAME, TOKEN, GetSharedPrefrenceByKey("mobile"));
        call.enqueue(new Callback<SubscribeRequestAnswer>() {
            @Override
            public void onResponse(Call<SubscribeRequestAnswer> call, Response<SubscribeRequestAnswer> response) {
                if(response.isSuccessful()) {
                    if (response.isSuccessful()) {
                        hidePD();
                        if (response.body().getStatus() == 200 && response.body().getData().getSubscribed().equalsIgnoreCase("false")) {
                            ShowSuccessMSg("عضویت شما با موفقیت لغو شد.");
                            // Writing the key as its own value makes
                            // GetSharedPrefrenceByKey("mobile") return "mobile", exactly as if
                            // nothing were stored.
                            SaveInSharedPref("mobile", "mobile");
                            SaveInSharedPref("subfin", "no");
                            setResult(Activity.RESULT_OK, new Intent());
                            MCISubscription.onUnauthorized(true);
                            Intent intent = new Intent(getApplicationContext(), MCIMainActivity.class);
                            SDMShared.logout();
                            ((MCIUserManager) SDMShared.getUserManager()).setMCISubscribed(false);
                            // The new task replaces this one, which removes this activity without
                            // a finish() call.
                            intent.setFlags(intent.getFlags() | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);

                        } else {
                            NetFailed(response.toString());
                        }

                    } else {
                        NetFailed(response.toString());
                    }

                }
                else
                {
                    NetFailed(response.toString());
                }
            }

            @Override
            public void onFailure(Call<SubscribeRequestAnswer> call, Throwable t) {
                NetFailed("ONFAILURE");
            }
        });
    }

    /**
     * Reuses the same EditText and button for the SMS code; the new listener replaces the
     * authentication one. Each tap sends the stored mobile, the typed code and the stored OptId.
     */
    private void EnterSubscribCode() {
        editText.setText("");
        editText.setError("کد پیامکی");
        textView.setText("لطفا کدی که برای شما پیامک شده وارد کنید.");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                showPD();

                final String mobile = GetSharedPrefrenceByKey("mobile");
                Call<SubscribeRequestAnswer> call = SDMApplicationMCI.getInstance().createRestClient().getApiService().ConfirmRequest(SERVER_NAME, TOKEN,
                        mobile, editText.getText().toString(), GetSharedPrefrenceByKey("OptId"));
                call.enqueue(new Callback<SubscribeRequestAnswer>() {
                    @Override
                    public void onResponse(Call<SubscribeRequestAnswer> call, Response<SubscribeRequestAnswer> response) {
                        if (response.isSuccessful()) {
                            hidePD();
                            // The reply counts as confirmed only when data is non-null and
                            // subscribed is "true". The number is then copied into the shared user
                            // and saved before finishing with RESULT_OK.
                            if (response.body().getData()!=null && response.body().getData().getSubscribed().equalsIgnoreCase("true")) {
                                ShowSuccessMSg("شما با موفقیت مشترک شده اید.");
                                SaveInSharedPref("subfin","yes");
                                SDMShared.getUser().setMobile(mobile);
                                SDMShared.getUserManager().saveUser();
                                setResult(Activity.RESULT_OK, new Intent());
                                MCISubscription.onAuthenticated(true);
                                finish();

                            } else {
                                // The listener stays in place, so the user can type another code
                                // and tap again.
                                ShowَAlertMSg("اشتراک شما تایید نشد لطفا دوباره تلاش کنید.");
                            }

                        } else {
                            NetFailed(response.toString());
                        }

                    }

                    @Override
                    public void onFailure(Call<SubscribeRequestAnswer> call, Throwable t) {
                        NetFailed("ONFAILURE");
                    }
                });
            }
        });
    }

    /**
     * Only the input controls are hidden; textView stays visible for status messages.
     */
    private void showJustTv() {
        editText.setVisibility(View.GONE);
        button.setVisibility(View.GONE);
    }

    private void ShowSuccessMSg(String Msg) {
        Toast.makeText(this,Msg, Toast.LENGTH_LONG).show();
    }

    private void ShowَAlertMSg(String Msg) {
        Toast.makeText(this,Msg, Toast.LENGTH_LONG).show();
    }

    /**
     * The detail string is ignored; every failure shows the same error_msg toast.
     */
    private void NetFailed(String s) {
        hidePD();
        ShowَAlertMSg(getString(R.string.error_msg));
    }

    // Returns the key itself when nothing is stored under it
    public String GetSharedPrefrenceByKey(String key) {
        return getSharedPreferences().getString(key, key);
    }

    /**
     * Loaded lazily from the application context, so every activity that uses the "soldelin" file
     * reads the same values.
     */
    private SharedPreferences getSharedPreferences() {
        if (prefs == null) {
            prefs = getApplicationContext().getSharedPreferences(
                    "soldelin", Context.MODE_PRIVATE);
        }
        return prefs;
    }

    /**
     * apply() writes to disk in the background, but later reads through the same SharedPreferences
     * see the new value at once.
     */
    public void SaveInSharedPref(String Key, String Value) {
        SharedPreferences.Editor editor = getSharedPreferences().edit();
        editor.putString(Key, Value);
        editor.apply();
    }

    public void showPD() {
        // Equivalent to "dialog == null || !dialog.isShowing()". Two quick calls keep the first
        // visible dialog; a dismissed one is replaced by a new instance.
        if (dialog == null || dialog != null
                && !dialog.isShowing()) {
            dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(
                    new ColorDrawable(android.graphics.Color.TRANSPARENT));
            // Cancelable, so back dismisses the dialog while the request keeps running.
            dialog.setCancelable(true);

            dialog.setContentView(R.layout.sdm_loading);
            ImageView img = (ImageView) dialog.findViewById(R.id.img);
            RotateAnimation rotate = new RotateAnimation(0, 360,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotate.setInterpolator(new LinearInterpolator());
            // One full turn every 700 ms, repeating indefinitely.
            rotate.setRepeatCount(Animation.INFINITE);
            rotate.setDuration(700);
            img.startAnimation(rotate);
            dialog.show();
        }
    }

    public void hidePD() {
        if (dialog != null) {
            dialog.dismiss();
        }

    }

    /**
     * Empty override, so the back key does nothing. The screen is left only through finish() or
     * the new-task launches above.
     */
    @Override
    public void onBackPressed() {

    }
}
