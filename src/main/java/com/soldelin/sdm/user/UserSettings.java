/*
 * Keeps app-usage timestamps, a launch counter, the notification preference and a set of one-time
 * helper flags in memory. All are loaded at once from one SharedPreferences file in the
 * constructor and written back at once by saveSettings. Setters only change memory, so a change is
 * lost unless saveSettings or save runs afterwards. Timestamps and the counter default to 0,
 * notifications default to enabled, and every flag defaults to false. Some accessors are
 * synchronized on the instance and others are not, and several method names differ from the field
 * they touch.
 */
package com.soldelin.sdm.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

public class UserSettings {

    /**
     * The file name and keys must stay the same in the constructor and saveSettings. A renamed key
     * would load its default on the next start and drop the old value.
     */
    private String prefsName = "SDMUserSettings";
    private String firstOpenedKey = "firstOpened";
    private String lastOpenedKey = "lastOpened";
    private String lastClosedKey = "lastClosed";
    private String lastSubscriptionKey = "lastSubscription";
    private String visitCounterKey = "visitCounter";
    private String notificationAutomaticKey = "isNotificationAutomatic";
    private String appRatedKey = "isAppRated";
    private String teamVisitedKey = "isTeamVisited";
    private String menuVisitedKey = "isMenuVisited";
    private String matchVisitedKey = "isMatchVisited";
    private String matchRowVisitedKey = "isMatchRowVisited";
    private String predictionVisitedKey = "isPredictionVisited";
    private String notifSwipeVisitedKey = "isNotifSwipeVisited";
    private String competitionMenuVisitedKey = "isCompetitionMenuVisited";
    private String fieldStretchVisitedKey = "isFieldStretchVisited";
    private String telegramVisitedKey = "isTelegramVisited";
    private String profileEditorVisitedKey = "isProfileEditorVisited";

    /**
     * Needed again in saveSettings to reopen the same preference file.
     */
    private Context context;
    private long firstOpened;
    private long lastOpened;
    private long lastClosed;
    private long lastSubscription;
    private int visitCounter;
    private boolean notificationAutomatic;
    private boolean appRated;
    private boolean teamVisited;
    private boolean menuVisited;
    private boolean matchVisited;
    private boolean matchRowVisited;
    private boolean predictionVisited;
    private boolean notifSwipeVisited;
    private boolean competitionMenuVisited;
    private boolean fieldStretchVisited;
    private boolean telegramVisited;
    private boolean profileEditorVisited;

    public UserSettings(Context context) {
        this.context = context;
        SharedPreferences sharedPreferences = context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE);

        /*
         * Load all user settings
         */
        this.firstOpened = sharedPreferences.getLong(this.firstOpenedKey, 0);
        this.lastOpened = sharedPreferences.getLong(this.lastOpenedKey, 0);
        this.lastClosed = sharedPreferences.getLong(this.lastClosedKey, 0);
        this.lastSubscription = sharedPreferences.getLong(this.lastSubscriptionKey, 0);
        this.visitCounter = sharedPreferences.getInt(this.visitCounterKey, 0);
        // Notifications are the only setting that defaults to true, so a fresh install starts with
        // them enabled.
        this.notificationAutomatic = sharedPreferences.getBoolean(this.notificationAutomaticKey, true);
        this.appRated = sharedPreferences.getBoolean(this.appRatedKey, false);
        this.teamVisited = sharedPreferences.getBoolean(this.teamVisitedKey, false);
        this.menuVisited = sharedPreferences.getBoolean(this.menuVisitedKey, false);
        this.matchVisited = sharedPreferences.getBoolean(this.matchVisitedKey, false);
        this.matchRowVisited = sharedPreferences.getBoolean(this.matchRowVisitedKey, false);
        this.predictionVisited = sharedPreferences.getBoolean(this.predictionVisitedKey, false);
        this.notifSwipeVisited = sharedPreferences.getBoolean(this.notifSwipeVisitedKey, false);
        this.competitionMenuVisited = sharedPreferences.getBoolean(this.competitionMenuVisitedKey, false);
        this.fieldStretchVisited = sharedPreferences.getBoolean(this.fieldStretchVisitedKey, false);
        this.telegramVisited = sharedPreferences.getBoolean(this.telegramVisitedKey, false);
        this.profileEditorVisited = sharedPreferences.getBoolean(this.profileEditorVisitedKey, false);

        // Logs every loaded value on one line, which is useful for checking what a device has
        // stored.
        Log.d("SDMUserSettings", "firstOpened: " + this.firstOpened + ", lastOpened: " + this.lastOpened + ", lastClosed:" + this.lastClosed
                + ", lastSubscription:" + this.lastSubscription + ", activityVisited:" + this.visitCounter + ", isNotifAuto: " + this.notificationAutomatic
                + ", isAppRated: " + this.appRated + ", isMenuVisited: " + this.menuVisited + ", isNotifSwipeVisited: " + this.notifSwipeVisited
                + ", isMatchVisited: " + this.matchVisited + ", isMatchRowVisited: " + this.matchRowVisited + ", isPredictionVisited: " + this.predictionVisited
                + ", isTeamVisited: " + this.teamVisited + ", isCompetitionMenuVisited: " + this.competitionMenuVisited + ", isFieldStretchVisited: " + this.fieldStretchVisited
                + ", isTelegramVisited" + this.telegramVisited + ", isProfileEditorVisited" + this.profileEditorVisited);
    }

    /**
     * Writes the field stored under visitCounterKey, which getLaunchCount reads. Unlike the
     * getter, this setter is not synchronized.
     */
    public void setLaunchCount(int visitCounter) {
        this.visitCounter = visitCounter;
    }

    /**
     * Writes lastClosed, which getLastClosed returns.
     */
    public void setLastPausedAt(long lastClosed) {
        this.lastClosed = lastClosed;
    }

    public synchronized int getLaunchCount() {
        return this.visitCounter;
    }

    /**
     * Writes lastSubscription, the same field that getTimestamp returns.
     */
    public void setSubscriptionTimestamp(long lastSubscription) {
        this.lastSubscription = lastSubscription;
    }

    /**
     * Writes matchVisited, which isMatchFollowHelperVisited reads.
     */
    public synchronized void setMatchFollowHelperVisited(boolean visited) {
        this.matchVisited = visited;
    }

    public synchronized void setMenuHelperVisited(boolean visited) {
        this.menuVisited = visited;
    }

    public synchronized boolean isMatchRowHelperVisited() {
        return this.matchRowVisited;
    }

    /**
     * Writes the notificationAutomatic field, which isNotificationEnabled reads and which defaults
     * to true.
     */
    public synchronized void setNotificationEnabled(boolean notificationAutomatic) {
        this.notificationAutomatic = notificationAutomatic;
    }

    public synchronized boolean isMenuHelperVisited() {
        return this.menuVisited;
    }

    public synchronized void setTeamFollowHelperVisited(boolean teamVisited) {
        this.teamVisited = teamVisited;
    }

    public synchronized boolean isNotificationEnabled() {
        return this.notificationAutomatic;
    }

    public boolean isPredictionHelperVisited() {
        return this.predictionVisited;
    }

    public synchronized boolean isTeamFollowHelperVisited() {
        return this.teamVisited;
    }

    /**
     * Returns the flag written by setTelegramAsked.
     */
    public boolean isReminderShown() {
        return this.telegramVisited;
    }

    /**
     * Writes every field, including ones this class never changes, so they are saved with whatever
     * values were loaded.
     */
    public synchronized void saveSettings() {

        // The else branch only logs. Nothing is written, and the in-memory values are kept.
        if (this.context != null) {

            // Save user settings
            SharedPreferences.Editor sharedPreferencesEditor =
                    this.context.getSharedPreferences(this.prefsName, Context.MODE_PRIVATE).edit();

            /*
             * Save all user settings
             */
            sharedPreferencesEditor.putLong(this.firstOpenedKey, this.firstOpened);
            sharedPreferencesEditor.putLong(this.lastOpenedKey, this.lastOpened);
            sharedPreferencesEditor.putLong(this.lastClosedKey, this.lastClosed);
            sharedPreferencesEditor.putLong(this.lastSubscriptionKey, this.lastSubscription);
            sharedPreferencesEditor.putInt(this.visitCounterKey, this.visitCounter);
            sharedPreferencesEditor.putBoolean(this.notificationAutomaticKey, this.notificationAutomatic);
            sharedPreferencesEditor.putBoolean(this.appRatedKey, this.appRated);
            sharedPreferencesEditor.putBoolean(this.teamVisitedKey, this.teamVisited);
            sharedPreferencesEditor.putBoolean(this.menuVisitedKey, this.menuVisited);
            sharedPreferencesEditor.putBoolean(this.matchVisitedKey, this.matchVisited);
            sharedPreferencesEditor.putBoolean(this.matchRowVisitedKey, this.matchRowVisited);
            sharedPreferencesEditor.putBoolean(this.predictionVisitedKey, this.predictionVisited);
            sharedPreferencesEditor.putBoolean(this.notifSwipeVisitedKey, this.notifSwipeVisited);
            sharedPreferencesEditor.putBoolean(this.competitionMenuVisitedKey, this.competitionMenuVisited);
            sharedPreferencesEditor.putBoolean(this.fieldStretchVisitedKey, this.fieldStretchVisited);
            sharedPreferencesEditor.putBoolean(this.telegramVisitedKey, this.telegramVisited);
            sharedPreferencesEditor.putBoolean(this.profileEditorVisitedKey, this.profileEditorVisited);

            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so this call does not block. UserManager uses commit instead.
            sharedPreferencesEditor.apply();

            Log.d("SDMUserSettings", "User settings saved.");
        }
        else
            Log.d("SDMUserSettings", "User settings saving failed.");
    }

    /**
     * Writes firstOpened, which getFirstRunAt reads.
     */
    public void setFirstRunAt(long firstOpened) {
        this.firstOpened = firstOpened;
    }

    public long getLastClosed() {
        return this.lastClosed;
    }

    /**
     * lastOpened has no getter in this class. It only reaches storage through saveSettings.
     */
    public synchronized void setLastOpened(long lastOpened) {
        this.lastOpened = lastOpened;
    }

    /**
     * Reads appRated, which setRateAsked writes.
     */
    public synchronized boolean isRated() {
        return this.appRated;
    }

    public synchronized void setMatchRowHelperVisited(boolean matchRowVisited) {
        this.matchRowVisited = matchRowVisited;
    }

    public void setPredictionHelperVisited(boolean predictionVisited) {
        this.predictionVisited = predictionVisited;
    }

    public void setTelegramAsked(boolean telegramVisited) {
        this.telegramVisited = telegramVisited;
    }

    public long getFirstRunAt() {
        return firstOpened;
    }

    public void setCompetitionPriorityHelperVisited(boolean competitionMenuVisited) {
        this.competitionMenuVisited = competitionMenuVisited;
    }

    public synchronized void setNotificationSwipeHelperVisited(boolean notifSwipeVisited) {
        this.notifSwipeVisited = notifSwipeVisited;
    }

    public synchronized boolean isMatchFollowHelperVisited() {
        return this.matchVisited;
    }

    public synchronized boolean isNotificationSwipeHelperVisited() {
        return this.notifSwipeVisited;
    }

    /**
     * Writes appRated, which isRated returns.
     */
    public synchronized void setRateAsked(boolean appRated) {
        this.appRated = appRated;
    }

    public void setFieldStretchHelperVisited(boolean fieldStretchVisited) {
        this.fieldStretchVisited = fieldStretchVisited;
    }

    public boolean isCompetitionPriorityHelperVisited() {
        return this.competitionMenuVisited;
    }

    public boolean isFieldStretchHelperVisited() {
        return this.fieldStretchVisited;
    }

    /**
     * Returns lastSubscription, the value set by setSubscriptionTimestamp.
     */
    public long getTimestamp() {
        return this.lastSubscription;
    }

    /**
     * Alias for saveSettings. Its locking comes from that synchronized method.
     */
    public void save() {
        saveSettings();
    }
}
