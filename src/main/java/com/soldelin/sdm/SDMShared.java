package com.soldelin.sdm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import com.soldelin.sdm.announcement.AnnouncementHandler;
import com.soldelin.sdm.login.LoginActivity;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.model.EntityCache;
import com.soldelin.sdm.model.SDMEntityPriority;
import com.soldelin.sdm.notification.NotificationController;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.team.SDMTeam;
import com.soldelin.sdm.user.SDMUser;
import com.soldelin.sdm.user.SDMUserManager;
import com.soldelin.sdm.user.UserSettings;
import com.soldelin.sdm.util.Callback;
import com.soldelin.sdm.util.EventBus;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.Validator;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * Holder for shared data between SDM instances.
 */
public class SDMShared {
  /**
   * Counter adjusted one step at a time by increase/decreaseFragmentDepth. Nothing bounds it, so
   * extra decreases take it below zero.
   */
  private static int fragmentDepth = 0;

  /**
   * The three entity caches stay null until the first get or add for their type creates them.
   */
  private static Validator subscriptionHandler = null;
  private static EntityCache matches = null;
  private static EntityCache players = null;
  private static EntityCache teams = null;
  private static EventBus dispatcher = null;

  public static SDMEntityPriority competitionPriority = null;
  public static boolean subFailed = false;

  private static ViewGroup mainLayout = null;
  private static boolean activityIsPaused;
  private static SDMUserManager userManager;
  private static UserSettings userSettings;
  private static SDMMainActivity mainActivity;
  private static Callback loginCaller = null;
  private static MenuItem logoutMenu = null;
  private static String announcementEndpoint;
  private static AnnouncementHandler announceManager;
  private static NotificationController notificationManager;
  private static Context context = null;
  private static boolean advertiseByDefault = true;


  private static long appExitAttemptedAt = 0;


  /* Matches */

  public static synchronized SDMMatch getMatch(int id) {
    if (matches == null) {
      matches = new EntityCache(SDMMatch.class);
    }

    return (SDMMatch) matches.get(id);
  }

  public static synchronized SDMMatch addMatch(SDMMatch match) {
    if (matches == null) {
      matches = new EntityCache(SDMMatch.class);
    }

    // Returns whatever the cache's addOrUpdate gives back, cast to SDMMatch.
    return (SDMMatch) matches.addOrUpdate(match);
  }

  /* Players */
  public static synchronized SDMPlayer getPlayer(int id) {
    if (players == null) {
      players = new EntityCache(SDMPlayer.class);
    }

    return (SDMPlayer) players.get(id);
  }

  public static synchronized SDMPlayer addPlayer(SDMPlayer player) {
    if (players == null) {
      players = new EntityCache(SDMPlayer.class);
    }

    return (SDMPlayer) players.addOrUpdate(player);
  }

  /* Teams */
  public static synchronized SDMTeam getTeam(int id) {
    if (teams == null) {
      teams = new EntityCache(SDMTeam.class);
    }

    return (SDMTeam) teams.get(id);
  }

  public static synchronized SDMTeam addTeam(SDMTeam team) {
    if (teams == null) {
      teams = new EntityCache(SDMTeam.class);
    }

    return (SDMTeam) teams.addOrUpdate(team);
  }

  /* Fragment Depth */
  public static synchronized int getFragmentDepth() {
    return fragmentDepth;
  }

  public static synchronized void increaseFragmentDepth() {
    fragmentDepth++;
  }

  public static synchronized void decreaseFragmentDepth() {
    fragmentDepth--;
  }

  /* Event Bus */
  public static EventBus getDispatcher() {
    return dispatcher;
  }

  /**
   * A match cache that was never created counts as lost data, the same as an empty one.
   */
  public static boolean isDataLost() {
    if (matches == null || matches.size() == 0) {
      return true;
    }

    return false;
  }

  /**
   * Gets current main activity.
   *
   * @return current main activity.
   */
  public static synchronized SDMMainActivity getMainActivity() {
    return mainActivity;
  }

  /**
   * Gets current user.
   *
   * @return current user.
   */
  public static synchronized SDMUser getUser() {
    // With no user manager, every call returns a new, empty SDMUser, so changes made to it are not
    // kept.
    if (getUserManager() != null) {
      return getUserManager().getUser();
    }

    return new SDMUser();
  }

  public static synchronized UserSettings getUserSettings() {
    return userSettings;
  }

  /**
   * Gets current user signUp.
   *
   * @return current user signUp.
   */
  public static synchronized SDMUser getUserSignUpData() {
    if (getUserManager() != null) {
      return getUserManager().getUserSignUpData();
    }

    return new SDMUser();
  }

  /**
   * Gets current user user id
   *
   * @return current user id.
   */
  public static synchronized int getUserId() {
    // -1 means no logged-in user; logout also resets the stored user's id to -1.
    return isLogin() ? getUser().getId() : -1;
  }

  /**
   * Gets the SdmUserManager of current application.
   * @return the SdmUserManager of current application.
   */
  public static synchronized SDMUserManager getUserManager() {
    return userManager;
  }
  
  /**
   * Gets current user username.
   *
   * @return current user username.
   */
  public static synchronized String getUsername() {
    // A null username is reported as an empty string.
    return getUser().getUsername() != null ? getUser().getUsername() : "";
  }

  /**
   * Returns true if the current activity is paused.
   *
   * @return true if the current activity is paused.
   */
  public static synchronized boolean isActivityPaused() {
    return activityIsPaused;
  }

  /**
   * Returns true if the user is logged in.
   *
   * @return true if the user is logged in.
   */
  public static synchronized boolean isLogin() {
    // Stays false until init has set a user manager.
    return userManager != null && userManager.isLogin();
  }

  /**
   * Returns true if the user manager that init created reports a subscription.
   *
   * @return true if the user is subscribed.
   */
  public static synchronized boolean isUserSubscribed() {
    return userManager != null && userManager.isSubscribed();
  }

  /**
   * Initializes this shared class with its requirements.
   *
   * @param context the context that has called the function.
   */
  public static synchronized void init(Class userManagerType,
                                      Class notificationManagerType,
                                      Context context) {
    // The context must be stored before prepareDatabases, because getCompetitionPriority builds
    // its priority table from this context.
    SDMShared.context = context;
    prepareDatabases();
    if (dispatcher == null) {
      dispatcher = new EventBus();
    }
    
    // The user manager is replaced on every init. The other managers below are created only once
    // and kept on later calls.
    userManager = (SDMUserManager) SdmUtils.newInstanceMatching(userManagerType, new Object[]{context});
    
    if (userSettings == null) {
      userSettings = new UserSettings(context);
    }

    if (announceManager == null) {
      announceManager = new AnnouncementHandler(context);
    }
    // Relies on userSettings having been created just above; the last-opened time is refreshed on
    // every init.
    userSettings.setLastOpened(SdmUtils.currentTimestamp());

    if (notificationManager == null) {
      // The notification manager type must have a constructor that takes a Context.
      notificationManager = (NotificationController) SdmUtils.newInstanceMatching(notificationManagerType, new Object[]{context});
    }


    Log.d("SDMShared", "initialized");
  }

  /**
   * Call only after init: userManager and notificationManager are used here without null checks.
   */
  public static synchronized void initWidgets(MenuItem logoutItem, View widget) {
    if (logoutItem != null) {
      logoutMenu = logoutItem;
      // Has an effect only when the current user already has a non-empty token.
      onUserReceived(userManager.getUser());
    }

    if (widget != null) {
      notificationManager.setWidget(widget);
    }
    Log.d("SDMShared", "widgets initialized");

  }

  /**
   * Logs out the user
   */
  public static synchronized void logout() {

    // Clears the id, token and subscription on the stored user and persists it.
    // notificationManager must already exist.
    if (userManager != null) {
      userManager.getUser().setId(-1);
      userManager.getUser().setToken("");
      userManager.getUser().setSubscribed(false);
      userManager.saveUser();
    }
    notificationManager.refreshNotifications(false);
    if (logoutMenu != null) {
      logoutMenu.setVisible(false);
    }
  }

  /**
   * Prepares different database tables.
   */
  public static synchronized void prepareDatabases() {
    getCompetitionPriority();
  }

  /**
   * Loads the saved instance state.
   */
  public static synchronized void onLoadInstanceState() {
    long lastClosed = getUserSettings().getLastClosed();
    if (lastClosed > 0) {
      // Subtracts 3600 × 24 = 86400. For example, a timestamp of 1,000,000 gives 913,600, and a
      // lastClosed below that is more than a day old.
      long dayDiff = SdmUtils.currentTimestamp() - 3600 * 24; // 1 day

      if (lastClosed < dayDiff) {
      }
      else {
      }
    }
  }

  public static synchronized void onSaveInstanceState() {
  }

  public static synchronized void onUserReceived(SDMUser user) {
    // The token must be non-null here, since equals is called on it.
    if (user != null && !user.getToken().equals("")) {
      userManager.setUser(user);
      userManager.saveUser();
      notificationManager.refreshNotifications(false);
      logoutMenu.setVisible(true);
    }
  }

  /**
   * Passes the given object to the pending login caller and clears it.
   *
   * @param postLogin an object to return by callback.
   */
  public static synchronized void reportToLoginCaller(Object postLogin) {
    // The callback is cleared after its single call, so each showLogin leads to at most one
    // report.
    if (loginCaller != null) {
      loginCaller.call(postLogin);
      loginCaller = null;
    }
  }

  /**
   * Saves the specified user as sign-up data.
   *
   * @param user user to save.
   */
  public static synchronized void saveUserSignUpData(SDMUser user) {
    if (getUserManager() != null) {
      getUserManager().setUserSignUpData(user);
      getUserManager().saveUserSignUpData();
    }
  }

  /**
   * Removes the user signup data.
   */
  public static synchronized void clearUserSignUpData() {
    if (getUserManager() != null) {
      getUserManager().clearUserSignUpData();
    }
  }

  /**
   * Sets pause to a value specified.
   *
   * @param paused boolean value to pause the activity with.
   */
  public static synchronized void setActivityPaused(boolean paused) {
    activityIsPaused = paused;
    if (paused) {
      notificationManager.checkAndSave();
    }
    else {
      notificationManager.refreshNotifications(false);
    }

  }

  /**
   * Posts a task that does nothing to the main layout, if one is set.
   *
   * @param context   activity that hosts the main layout.
   * @param imageView an image view; currently unused.
   */
  public static synchronized void setBlurredBackground(Context context, final ImageView imageView) {
    if (mainLayout != null) {
      mainLayout.post(new Runnable() {
        @Override
        public void run() {
        }
      });
    }
  }

  /**
   * Sets the current main activity.
   *
   * @param activity current main activity.
   */
  public static synchronized void setMainActivity(SDMMainActivity activity) {
    mainActivity = activity;
  }

  /**
   * Set the main layout of the application.
   *
   * @param layout the main layout of the application.
   */
  public static synchronized void setMainLayout(ViewGroup layout) {
    mainLayout = layout;
  }

  /**
   * Show a login page accompanied by an optional callback.
   *
   * @param loginCaller optional callback to be used after a successful login.
   */
  public static synchronized void showLogin(final Callback loginCaller) {
    // While a callback is pending, or before a main activity is set, no login screen is opened. A
    // null callback leaves the slot empty, so later calls still open one.
    if (SDMShared.loginCaller == null && mainActivity != null) {
      SDMShared.loginCaller = loginCaller;

      Intent intent = new Intent(mainActivity, LoginActivity.class);
      mainActivity.startActivity(intent);
    }
  }

  /**
   * Notifies the subscription handler, if one is set.
   *
   * @return true if a subscription handler is set.
   */
  public static synchronized boolean showSubscription() {
    // Returns true whenever a handler is set, whatever isValid reports.
    if (getSubscriptionHandler() != null) {
      getSubscriptionHandler().isValid();
      return true;
    }

    return false;
  }

  public static synchronized Context getContext() {
    return context;
  }




  /**
   * Gets the competition priority of the user.
   *
   * @return a SDMEntityPriority instance.
   */
  public static synchronized SDMEntityPriority getCompetitionPriority() {
    // Created lazily from the stored context, which is null until init has run.
    if (competitionPriority == null) {
      competitionPriority = new SDMEntityPriority("competition", context);
    }

    return competitionPriority;
  }

  /**
   * Saves all changed resources.
   */
  public static synchronized void flushChangesToResources() {
    // Only resources that have already been created are saved.
    if (userSettings != null) {
      userSettings.saveSettings();
    }

    if (competitionPriority != null) {
      competitionPriority.save();
    }

    if (userManager != null) {
      userManager.saveUser();
    }
  }

  /**
   * Makes sure the competition priority is loaded.
   */
  public static synchronized void checkResources() {
    getCompetitionPriority();
  }





  public static String getAnnouncementEndpoint() {
    return announcementEndpoint;
  }

  public static void setAnnouncementEndpoint(String announcementEndpoint) {
    SDMShared.announcementEndpoint = announcementEndpoint;
  }

  public static synchronized NotificationController getNotificationManager() {
    return notificationManager;
  }

  public static boolean isAdvertiseByDefault() {
    return advertiseByDefault;
  }

  public static void setAdvertiseByDefault(boolean advertiseByDefault) {
    SDMShared.advertiseByDefault = advertiseByDefault;
  }

  public static void setFragmentDepth(int fragmentDepth) {
    SDMShared.fragmentDepth = fragmentDepth;
  }

  public static Validator getSubscriptionHandler() {
    return subscriptionHandler;
  }

  public static void setSubscriptionHandler(Validator subscriptionHandler) {
    SDMShared.subscriptionHandler = subscriptionHandler;
  }

  /* Utils */
  public static synchronized void configImageLoader(Context context) {
    if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
    // The image cache lives in a directory named SDMImageCache, resolved from the given context.
    File cacheDir = StorageUtils.getIndividualCacheDirectory(context, "SDMImageCache");
    ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(context);
    config.threadPoolSize(5);
    config.diskCache(new UnlimitedDiskCache(cacheDir));
    config.diskCacheFileCount(500);
    config.diskCacheFileNameGenerator(new HashCodeFileNameGenerator());
    config.threadPriority(5);
    // Images are fetched through the sdm.server setting, like every other request.
    config.imageDownloader(new BaseImageDownloader(context) {
      @Override
      protected InputStream getStreamFromNetwork(String imageUri, Object extra) throws IOException {
        return super.getStreamFromNetwork(SdmUtils.serverUrl(imageUri), extra);
      }
    });
    ImageLoader.getInstance().init(config.build());
  }

  public static long getAppExitAttemptedAt() {
    return appExitAttemptedAt;
  }

  public static void setAppExitAttemptedAt(long appExitAttemptedAt) {
    SDMShared.appExitAttemptedAt = appExitAttemptedAt;
  }
}
