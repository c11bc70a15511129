/*
 * Hosts the app's screens as fragments in three layers: a base screen in the content frame that
 * uses the back stack, plus two overlay layers that are added without back-stack entries. The
 * fields mContent, mOverContent and mOverall track the fragment on each layer, and they are saved
 * and restored through the instance-state bundle under the three tag strings. Shared state lives
 * in SDMShared: the fragment depth counter, the paused flag and the last exit attempt time. Back
 * presses remove the outer overlay first, then the inner one, then pop the stack, and finally
 * offer dialogs or leave the app.
 */
package com.soldelin.sdm;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import com.soldelin.sdm.competition.SDMCompetitionsFragment;
import com.soldelin.sdm.competition.model.SDMCompetitions;
import com.soldelin.sdm.f.IntroActivity;
import com.soldelin.sdm.helper.HelperTips;
import com.soldelin.sdm.login.LoginActivity;
import com.soldelin.sdm.match.SDMMatchFragment;
import com.soldelin.sdm.match.SDMMatchesFragment;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.node.NodeListsFragment;
import com.soldelin.sdm.notification.NotificationController;
import com.soldelin.sdm.notification.SDMNotificationService;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.player.SDMPlayerFragment;
import com.soldelin.sdm.predict.SDMPredictPointsAllFragment;
import com.soldelin.sdm.user.SDMUserFragment;
import com.soldelin.sdm.user.SDMUserManager;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.Validator;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMEntityFragment;

import java.util.List;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;
import uk.co.chrisjenx.calligraphy.CalligraphyContextWrapper;

public class SDMMainActivity extends AppCompatActivity {

    /**
     * These tags are the bundle keys for the saved fragments, and they also select which field
     * setAuxiliaryContent updates.
     */
    private static final String mContentTag = "mContent";
    private static final String mOverContentTag = "mOverContent";
    private static final String mOverAllTag = "mOverAll";

    /**
     * Base screen in R.id.content_frame; set by both add paths, re-read after each back pop, and
     * nulled by popAllFragmentTransitions.
     */
    private Fragment mContent;
    /**
     * Overlay fragments have no back-stack entry, so onBackPressed and removeFragment clear these
     * fields by hand.
     */
    private Fragment mOverContent;
    private Fragment mOverall;

    private void doExitAction(final Context context) {
        final long now = SdmUtils.currentTimestamp();
        // Two presses within 3 units of SdmUtils.currentTimestamp leave the app. For example, a
        // press at 100 records 100 and shows the toast; a press at 102 gives 2 < 3 and backgrounds
        // the task; a press at 104 instead gives 4, so the toast shows again and 104 is recorded.
        if (now - SDMShared.getAppExitAttemptedAt() < 3) {
            // get out
            moveTaskToBack(true);
        } else {
            // show a toast
            SdmUtils.showToastResource(R.string.sdm_app_close_desc, context);
            // Only the press that showed the toast is recorded, so a press that leaves the app
            // does not reset the window.
            SDMShared.setAppExitAttemptedAt(now);
        }
    }

    /**
     * Debug output only: stack size, the shared depth counter, the fragment class and, for entity
     * fragments with an entity, its title.
     */
    private void fragmentManagerLog(Fragment fragment) {
        String logStr = "stackCount: " + getSupportFragmentManager().getBackStackEntryCount() +
                " depth:" + SDMShared.getFragmentDepth();

        logStr += " (" + fragment.getClass().getSimpleName();
        if (fragment instanceof SDMEntityFragment) {
            if (((SDMEntityFragment) fragment).getEntity() != null) {
                logStr += ":" + ((SDMEntityFragment) fragment).getEntity().getTitle();
            }
        }
        logStr += ")";

        Log.d(getClass().getSimpleName(), logStr);
    }

    /**
     * These three screen types get a flat toolbar, and every other screen gets the raised one. It
     * is called after each base-content change, including back pops.
     */
    private void onContentChanged(Fragment baseContent) {
        if (baseContent instanceof SDMMatchesFragment ||
                baseContent instanceof SDMPredictPointsAllFragment ||
                baseContent instanceof NodeListsFragment) {
            removeToolbarShadow();
        } else {
            addToolbarShadow();
        }

    }

    private void printBackStack(FragmentManager fragmentManager) {
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i ++) {
            String logString = "stack[" + i + "]: " + fragmentManager.getBackStackEntryAt(i).getName();
            Log.d("SDMMainActivity", logString);
        }
    }

    /**
     * Replace main content
     * @param newContent
     */
    private void replaceBaseContent(Fragment newContent) {
        // Used when the depth cap is reached: it swaps the top entry instead of stacking. The
        // depth counter is left unchanged because one entry is popped and one is pushed.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (newContent.isAdded()) {
            Log.d(getClass().getSimpleName(), newContent.getClass().getSimpleName() + " is already added!");
            ft.show(newContent);
            ft.commit();
        }
        else {
            // popBackStack is asynchronous, so the pop is queued and runs before or along with
            // this transaction rather than at once.
            getSupportFragmentManager().popBackStack();

            ft.replace(R.id.content_frame, newContent);
            ft.addToBackStack(newContent.getClass().getSimpleName());
            ft.commit();
        }

        mContent = newContent;

        fragmentManagerLog(newContent);
    }

    /**
     * Shows the fragment in the given auxiliary frame and remembers it under the target tag
     */
    private synchronized boolean setAuxiliaryContent(Fragment newContent, int frameId, String targetFrame, boolean ignoreIfExisting) {
        // A null is rejected here. Callers that want to clear a layer go through setOverContent or
        // setOverallContent, which route null to removeFragment.
        if (newContent == null) {
            // in order to set content to null the removeFragment method should be called
            return false;
        }

        // Check to see if there is already message frame and ignoreIfExisting is enable
        if (ignoreIfExisting) {
            if (targetFrame.equals(mOverContentTag)) {
                if (mOverContent != null) {
                    return false;
                }
            }
            else if (targetFrame.equals(mOverAllTag)) {
                if (mOverall != null) {
                    return false;
                }
            }
        }

        // Committing after the state has been saved throws IllegalStateException, so while paused
        // the request is dropped and false is returned. The caller must retry after onResume if it
        // still wants the overlay.
        if (SDMShared.isActivityPaused()) {
            // Ignore the update to avoid IllegalStateException
            return false;
        }

        // Overlays are added without addToBackStack, so they stack above the base content and
        // never change the depth counter.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (newContent.isAdded()) {
            Log.d(getClass().getSimpleName(), newContent.getClass().getSimpleName() + " is already added!");
            ft.show(newContent);
            ft.commit();
        }
        else {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(frameId, newContent);
            ft.commit();
        }

        // A targetFrame matching neither tag still adds the fragment, but no field remembers it,
        // so the back button and clearOverContents cannot remove it.
        if (targetFrame.equals(mOverAllTag)) {
            mOverall = newContent;
        }
        else if (targetFrame.equals(mOverContentTag)) {
            mOverContent = newContent;
        }

        fragmentManagerLog(newContent);

        return true;
    }

    protected Fragment getBaseContent() {
        return mContent;
    }

    /**
     * Once the depth reaches SdmUtils.getMaxFragmentDepth() and the flag is set, the new screen
     * replaces the current one instead of stacking on it. An IllegalStateException is swallowed
     * after being printed, and then mContent and the toolbar shadow may not reflect the request.
     */
    public synchronized void addBaseContent(Fragment newContent, boolean ignoreIfExistingParams) {
        try {
            Log.d(getClass().getSimpleName(), "Adding " + newContent.getClass().getSimpleName() + " ...");
            // Only callers passing true are subject to the depth cap. Passing false always stacks
            // a new entry, whatever the current depth is.
            if (ignoreIfExistingParams &&
                    SDMShared.getFragmentDepth() >= SdmUtils.getMaxFragmentDepth()) {
                replaceBaseContent(newContent);
            } else {
                addBaseContent(newContent);
            }
            // This runs after either branch so the toolbar elevation matches the screen that was
            // just shown.
            onContentChanged(newContent);
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        }
    }

    public void addToolbarShadow() {
        // Toolbar.setElevation exists only from API 21. On older versions the shadow is left as
        // the layout defines it.
        if (Build.VERSION.SDK_INT >= 21) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.sdm_toolbar);
            toolbar.setElevation(SDMViewUtils.dpToPx(4, this));
        }
    }

    @Override
    protected void attachBaseContext(Context newBase) {
        // The Calligraphy wrapper must be in place before any view is inflated so the default font
        // from onCreate applies to all views.
        super.attachBaseContext(CalligraphyContextWrapper.wrap(newBase));
    }

    /**
     * Overall is removed first, matching the back-button order. removeFragment treats a null as
     * success and nulls each field it removes.
     */
    public synchronized void clearOverContents() {
        removeFragment(mOverall);
        removeFragment(mOverContent);
    }

    /**
     * The first fragment in the manager's list whose class is the given class or a subclass is
     * returned, or null when none matches.
     */
    public Fragment findFragment(Class<?> fragmentClass) {
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragmentClass.isAssignableFrom(fragment.getClass())) {
                return fragment;
            }
        }

        return null;
    }

    public void goToCompetitions() {
        // The whole back stack is popped first, so the new screen becomes the root entry and the
        // depth counter drops once per popped entry.
        popAllFragmentTransitions();
        SDMCompetitionsFragment compFragment = new SDMCompetitionsFragment();
        compFragment.show(new SDMCompetitions(), true);
    }

    public void goToHome() {
        popAllFragmentTransitions();
        SDMMatchesFragment homeFragment = new SDMMatchesFragment();
        homeFragment.show(new SDMEntity(), false, false);
    }

    /**
     * This must run before anything else in onCreate, because every later step reads SDMShared.
     */
    public void initializeGlobalVariables() {
        SDMShared.setAdvertiseByDefault(true);
        SDMShared.setAnnouncementEndpoint("com_soldelin_sdm_v2");
        SDMShared.init(SDMUserManager.class, NotificationController.class, this);
    }

    @Override
    public synchronized void onBackPressed() {
        FragmentManager fragmentManager = getSupportFragmentManager();

        int stackCount = fragmentManager.getBackStackEntryCount();
        // Back removes the top overlay first, then the inner one, and only pops the stack when
        // neither is shown.
        if (mOverall != null) {
            removeFragment(mOverall);
        }
        else if (mOverContent != null) {
            // Remove message
            removeFragment(mOverContent);
        }
        else if (stackCount > 1) {
            long startTime = System.currentTimeMillis();
            // The superclass pops the top back-stack entry, so the fields are re-read from the
            // frames afterwards.
            super.onBackPressed();
            Log.d("SDMMainActivity",
                    "onBackPressed duration: " + (System.currentTimeMillis() - startTime) + " ms");
            SDMShared.decreaseFragmentDepth();

            mContent = fragmentManager.findFragmentById(R.id.content_frame);

            Fragment over = fragmentManager.findFragmentById(R.id.over_content_frame);
            Fragment all = fragmentManager.findFragmentById(R.id.overall_frame);

            // A fragment found in a frame counts only if it is still added; otherwise the field is
            // cleared so the next back press does not try to remove it.
            mOverContent = (over != null && over.isAdded()) ? over : null;
            mOverall = (all != null && all.isAdded()) ? all : null;

            Log.d("SDMMainActivity",
                    "mContent: " + (mContent == null ? "null" : mContent.getClass().getSimpleName()));
            Log.d("SDMMainActivity",
                    "mOverContent: " + (mOverContent == null ? "null" : mOverContent.getClass().getSimpleName()));
            Log.d("SDMMainActivity",
                    "mOverall: " + (mOverall == null ? "null" : mOverall.getClass().getSimpleName()));
            onContentChanged(mContent);
        }
        else {
            // These dialogs appear only at the root with no overlays. With launch count 18, 18 %
            // 15 = 3 shows the rate prompt if the user has not rated. At 19, 19 % 15 = 4 shows the
            // membership prompt if the reminder was not yet shown. Any other count goes to the
            // exit logic.
            if (shouldShowRateDialog()) {
                SDMViewUtils.showEvaluateDialog(this);
            }
            else if (!SDMShared.getUserSettings().isReminderShown() &&
                    SDMShared.getUserSettings().getLaunchCount() % 15 == 4) {
                SDMViewUtils.showMembershipDialog(this);
            }
            else {
                // There are no more fragments in the stack.
                doExitAction(this);
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        Log.d(getClass().getSimpleName(), "onConfigurationChanged");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shared state is set up and its saved state loaded before super.onCreate, so it is in
        // place when the framework recreates saved fragments there.
        initializeGlobalVariables();

        SDMShared.setMainActivity(this);
        SDMShared.onLoadInstanceState();

        Log.d(getClass().getSimpleName(), "onCreate");

        super.onCreate(savedInstanceState);

        // Set Fonts
        CalligraphyConfig.initDefault(new CalligraphyConfig.Builder()
                .setDefaultFontPath("fonts/Shabnam.ttf")
                .setFontAttrId(R.attr.fontPath)
                .build()
        );

        // A first-run time of zero or less means none was ever stored. The hook runs before the
        // time is written, so a subclass sees true on the first launch only.
        boolean firstTime = (SDMShared.getUserSettings().getFirstRunAt() <= 0);
        onCreate(firstTime);

        if (firstTime) {
            SDMShared.getUserSettings().setFirstRunAt(SdmUtils.currentTimestamp());
        }

        // Layout root view
        prepareContentView();

        // The fields are reset before any restore so a denied access check leaves no stale
        // references.
        mContent = null;
        mOverContent = null;
        mOverall = null;

        // Request access
        if (!isContentAccessible()) {
            // Access denied.
            return;
        }

        if (savedInstanceState != null) {
            // Fragment stuff
            FragmentManager fragmentManager = getSupportFragmentManager();

            mContent = fragmentManager.getFragment(savedInstanceState, mContentTag);
            mOverContent = fragmentManager.getFragment(savedInstanceState, mOverContentTag);
            mOverall = fragmentManager.getFragment(savedInstanceState, mOverAllTag);
            // When SDMShared reports lost data, restored fragments would duplicate the rebuilt
            // screens. The stack is emptied (which also nulls mContent) and the overlays are
            // removed, so the main screen is created fresh below.
            if (SDMShared.isDataLost()) {
                Log.d(getClass().getSimpleName(), "data is lost");

                // Pop stacks to avoid duplicated view
                popAllFragmentTransitions();

                clearOverContents();
            }
        }

        if (mContent == null) {
            // Load main screen
            final SDMEntityFragment firstFragment = new SDMMatchesFragment();
            firstFragment.setEntity(new SDMEntity(), false, true);
            mContent = firstFragment;
        }
        // The true flag applies the depth cap. A restored mContent that is still added is only
        // shown, not added again.
        addBaseContent(mContent, true);

        // Load message
        setAuxiliaryContent(mOverContent, R.id.message_frame, mOverContentTag, false);

        // After a data-loss reset these fields are null, so both calls return false without
        // changing anything.
        setAuxiliaryContent(mOverall, R.id.overall_frame, mOverAllTag, false);

        // Update toolbar shadow
        onContentChanged(mContent);
    }

    protected void onCreate(boolean firstRun) {
        // Hook for subclasses, firstRun is true on the first launch
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);

        // The four items use custom action views, which do not trigger the menu callback on their
        // own. Each click listener first lets HelperTips show its tips, and only when it returns
        // false does it run the item's normal action, which reaches onOptionsItemSelected.
        final Menu m = menu;
        MenuItem logoutMenu = menu.findItem(R.id.action_logout);
        final MenuItem homeMenu = menu.findItem(R.id.action_home);
        final MenuItem competitionMenu = menu.findItem(R.id.action_competitions);
        final MenuItem notificationMenu = menu.findItem(R.id.action_notification);
        final MenuItem newsMenu = menu.findItem(R.id.action_news);

        final View homeView = homeMenu.getActionView();
        final View competitionView = competitionMenu.getActionView();
        final View notificationView = notificationMenu.getActionView();
        final View newsView = newsMenu.getActionView();

        SDMViewUtils.setItemTitle(menu, R.id.action_profile, R.string.sdm_user_profile, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_rate, R.string.sdm_rate, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_feedback, R.string.sdm_feedback, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_intro, R.string.sdm_app_intro, this);
        SDMViewUtils.setItemTitle(menu, R.id.action_logout, R.string.sdm_logout, this);

        // The logout item and the notification view are handed to shared code, which updates them
        // later from outside this activity.
        SDMShared.initWidgets(logoutMenu, notificationView);
        SDMShared.getNotificationManager().setWidget(notificationView);

        final SDMMainActivity activity = this;
        final Validator tipsValidator = new Validator() {
            @Override
            public boolean isValid() {
                return HelperTips.showMenuTips(competitionView,
                        notificationView, newsView, activity);
            }
        };
        homeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tipsValidator.isValid()) {
                    // Default behaviour
                    m.performIdentifierAction(homeMenu.getItemId(), 0);
                }
            }
        });
        competitionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tipsValidator.isValid()) {
                    // Default behaviour
                    m.performIdentifierAction(competitionMenu.getItemId(), 0);
                }
            }
        });
        notificationView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tipsValidator.isValid()) {
                    // Default behaviour
                    m.performIdentifierAction(notificationMenu.getItemId(), 0);
                }
            }
        });
        newsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same check that tipsValidator performs, written inline.
                if (!HelperTips.showMenuTips(competitionView,
                        notificationView, newsView, activity)) {
                    // Default behaviour
                    m.performIdentifierAction(newsMenu.getItemId(), 0);
                }
            }
        });

        return true;
    }

    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {
        // The framework calls this for each view the factory creates. It stores whatever
        // findViewById returns for R.id.main_layout within that view.
        View v = super.onCreateView(name,context,attrs);

        if (v != null) {
            SDMShared.setMainLayout((ViewGroup)v.findViewById(R.id.main_layout));
        }

        return v;
    }

    @Override
    public synchronized boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == R.id.action_feedback) {
            SdmUtils.sendFeedbackEmail(this);
            return true;
        }
        else if (id == R.id.action_rate) {
            SdmUtils.openStoreListing(this);
            return true;
        }
        else if (id == R.id.action_intro) {
            Intent intent = new Intent(this, IntroActivity.class);
            startActivity(intent);
            return true;
        }
        else if (id == R.id.action_logout) {
            Intent myIntent;
            // A single item serves as both login and logout, depending on the session state.
            if (!SDMShared.isLogin()) {
                myIntent = new Intent(this, LoginActivity.class);
                startActivity(myIntent);
            }
            else {
                // The username is read before logout so the toast can still name the user.
                String username = SDMShared.getUser().getUsername();

                SDMShared.logout();

                SdmUtils.showToast(getString(R.string.sdm_logged_out) + " " +
                        ((username == null) ? "" : username));
                Analytics.trackAction("SDMLogin", "logout");
            }
            return true;
        }
        else if (id == R.id.action_profile) {
            // Start loading
            SDMUserFragment.open();
            return true;
        }

        // Request access
        if (!isContentAccessible()) {
            // Access denied
            SdmUtils.showToastResource(R.string.sdm_error_access_denied, this);
            // When access is denied, the item is handed to the superclass instead of being
            // reported as handled.
            return super.onOptionsItemSelected(item);
        }

        if (id == R.id.action_home) {
            goToHome();
        }
        else if (id == R.id.action_competitions) {
            goToCompetitions();
        }
        else if (id == R.id.action_notification) {
            NotificationController manager = SDMShared.getNotificationManager();
            if (manager != null) {
                manager.showFragment();
            }
        }
        else if (id == R.id.action_news) {
            SdmUtils.openNewsApp(this);
        }

        // Items that pass the access check are reported as handled even when they match none of
        // the ids above.
        return true;
    }

    @Override
    protected void onPause() {
        super.onPause();

        Log.d(getClass().getSimpleName(), "paused.");

        SDMShared.getUserSettings().setLastPausedAt(SdmUtils.currentTimestamp());
        // The paused flag makes setAuxiliaryContent drop requests until onResume clears it.
        SDMShared.setActivityPaused(true);

        SDMShared.flushChangesToResources();
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(getClass().getSimpleName(), "resumed");

        SDMShared.setActivityPaused(false);

        SDMShared.checkResources();

        // Check Bundle
        Bundle bundle = getIntent().getExtras();
        // An activity reopened from recents gets its old intent back. Skipping that case stops a
        // stale notification from opening its screen again.
        final boolean launchedFromHistory = (getIntent().getFlags() &
                Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) != 0;
        if (bundle != null && !launchedFromHistory) {
            if (bundle.containsKey("NotificationCallerId")) {
                String caller = bundle.getString("NotificationCallerId");
                // The parsed key must have at least three parts, with the second and third as
                // decimal integers; otherwise parseInt throws here.
                String []  parts = SDMNotificationService.parseKey(caller);

                String callerType = parts[0];
                int callerId = Integer.parseInt(parts[1]);
                int matchEvent = Integer.parseInt(parts[2]);

                if (callerType.equals("match")) {
                    SDMMatchFragment matchFragment = new SDMMatchFragment();
                    matchFragment.setDesiredTab(matchEvent);

                    matchFragment.show(SDMShared.addMatch(new SDMMatch(callerId)));
                }
                else if (callerType.equals("player")) {
                    SDMPlayerFragment playerFragment = new SDMPlayerFragment();
                    playerFragment.show(SDMShared.addPlayer(new SDMPlayer(callerId)));
                }

                // The extra is removed after it is handled so later resumes with the same intent
                // do not reopen the screen.
                getIntent().removeExtra("NotificationCallerId");
            }
        }

        // The count grows on every resume, not only on cold starts, so the dialog checks in
        // onBackPressed cycle with foreground returns.
        SDMShared.getUserSettings().setLaunchCount(SDMShared.getUserSettings().getLaunchCount() + 1);
    }

    @Override
    public void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);

        // The first exception stops the remaining puts, and it is printed rather than rethrown, so
        // some layers may not be restored.
        try {
            SDMShared.onSaveInstanceState();

            if (mContent != null) {
                Log.d("SDMMainActivity", "onSaveInstanceState.mContent");
                getSupportFragmentManager().putFragment(outState, mContentTag, mContent);
            }
            if (mOverContent != null) {
                Log.d("SDMMainActivity", "onSaveInstanceState.mMessage");
                getSupportFragmentManager().putFragment(outState, mOverContentTag, mOverContent);
            }
            if (mOverall != null) {
                Log.d("SDMMainActivity", "onSaveInstanceState.mOverall");
                getSupportFragmentManager().putFragment(outState, mOverAllTag, mOverall);
            }

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Subclasses can override this to deny access. onCreate then shows no content, and the
     * navigation items show a denial toast.
     */
    protected boolean isContentAccessible() {
        return true;
    }

    protected synchronized boolean popAllFragmentTransitions() {
        try {
            FragmentManager fragmentManager = getSupportFragmentManager();

            // The count is read once and each entry is popped synchronously, with the depth
            // counter decreased once per pop. If an exception occurs partway through, mContent is
            // left as it was and false is returned.
            int stackCount = fragmentManager.getBackStackEntryCount();
            for (int i = 0; i < stackCount; i++) {
                fragmentManager.popBackStackImmediate();
                SDMShared.decreaseFragmentDepth();
            }

            mContent = null;
            return true;
        }
        catch (IllegalStateException ex) {
            ex.printStackTrace();
        }

        return false;
    }

    public void prepareContentView() {
        // Layout root view
        setContentView(R.layout.sdm_main);

        // Layout actionbar
        Toolbar toolbar = (Toolbar) findViewById(R.id.sdm_toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {

            // The coloredText arguments are passed through unchanged.
            getSupportActionBar().setTitle(SDMViewUtils.coloredText(getResources().getString(R.string.app_title),
                    4, R.color.primary_text, this));
        }
    }

    /**
     * A null fragment counts as already removed. Only the overlay fields are cleared here;
     * removing the base fragment leaves mContent pointing at it.
     */
    public synchronized boolean removeFragment(Fragment fragment) {
        try {
            if (fragment == null) {
                return true;
            }

            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.remove(fragment);
            ft.commit();

            // The field is cleared only after a successful commit. A failed commit leaves it set
            // so a later back press can retry.
            if (fragment == mOverall) {
                mOverall = null;
            }
            else if (fragment == mOverContent) {
                mOverContent = null;
            }

            Log.d(getClass().getSimpleName(), fragment.getClass().getSimpleName() + " is removed.");
            return true;
        }
        catch (IllegalStateException ex) {
            ex.printStackTrace();

            Log.d(getClass().getSimpleName(), fragment.getClass().getSimpleName() + " removal failed.");
            return false;
        }
    }

    public void removeToolbarShadow() {
        if (Build.VERSION.SDK_INT >= 21) {
            Toolbar toolbar = (Toolbar) findViewById(R.id.sdm_toolbar);
            toolbar.setElevation(0);
            toolbar.invalidate();
        }
    }

    /**
     * getClass() keeps a subclass restarting as itself. The activity is finished and then a fresh
     * instance is started, which runs onCreate again.
     */
    public void restart() {
        final Intent intent = new Intent();
        intent.setClass(this, getClass());
        finish();
        startActivity(intent);
    }

    /**
     * A null argument removes the current over-content fragment; anything else goes through
     * setAuxiliaryContent with the over-content tag.
     */
    public synchronized boolean setOverContent(Fragment newContent, boolean ignoreIfExistingParams) {
        if (newContent == null) {
            return removeFragment(mOverContent);
        }

        return setAuxiliaryContent(newContent, R.id.over_content_frame, mOverContentTag, ignoreIfExistingParams);
    }

    public synchronized boolean setOverallContent(Fragment newContent, boolean ignoreIfExistingParams) {
        if (newContent == null) {
            return removeFragment(mOverall);
        }

        return setAuxiliaryContent(newContent, R.id.overall_frame, mOverAllTag, ignoreIfExistingParams);
    }

    /**
     * This is protected so subclasses can change the prompt. With the default rule it fires at
     * launch counts 3, 18, 33 and so on, until the user has rated.
     */
    protected boolean shouldShowRateDialog() {
        return !SDMShared.getUserSettings().isRated() &&
                SDMShared.getUserSettings().getLaunchCount() % 15 == 3;
    }

    /**
     * Add content
     * @param newContent
     */
    private void addBaseContent(Fragment newContent) {
        // The fragment is added rather than replaced, so the previous screen stays in the frame
        // underneath and returns when this entry is popped.
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (newContent.isAdded()) {
            Log.d(getClass().getSimpleName(), newContent.getClass().getSimpleName() + " is already added!");
            ft.show(newContent);
            ft.commit();
        }
        else {
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            ft.add(R.id.content_frame, newContent);
            ft.addToBackStack(newContent.getClass().getSimpleName());

            ft.commit();
            // Depth grows only when a new entry is stacked, for example from 2 to 3. Re-showing an
            // already added fragment leaves it unchanged, matching the single decrease per pop.
            SDMShared.increaseFragmentDepth();
        }

        mContent = newContent;

        fragmentManagerLog(newContent);
    }
}
