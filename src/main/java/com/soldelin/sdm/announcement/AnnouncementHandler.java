/*
 * Drives startup announcements. The constructor requests the active key list, and the callback
 * looks up each key in a private SharedPreferences store. Keys with no stored entry are fetched
 * individually. Stored entries not yet visited are shown as dialogs until one is shown. Fetched
 * announcements return through the same onPostExecute and are shown without the update interval
 * check. Closing or confirming a dialog saves the announcement back to the store, sometimes marked
 * visited.
 */
package com.soldelin.sdm.announcement;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.TaskCallback;
import com.soldelin.sdm.view.AnnouncementDialog;

import java.util.ArrayList;

public class AnnouncementHandler implements TaskCallback {
    Context context;

    /**
     * The fetch starts during construction, so the context must already be usable when this object
     * is created.
     */
    public AnnouncementHandler(Context context) {
        this.context = context;
        new AnnouncementFetcher().fetchList(this);
    }


    /**
     * This one callback serves both fetch kinds: an ArrayList result is the key list from
     * fetchList, and an Announcement result is one item from fetchAnnouncement. Null or failed
     * results fall through both checks and do nothing.
     */
    @Override
    synchronized public void onPostExecute(Object ob) {
        Response response = ((Response) ob);
        if (response.getCode() == 200) {
            if (response.getObject() instanceof Announcement) {
                Announcement announcement = (Announcement) response.getObject();
                showAnnouncement(announcement, true);
            } else if (response.getObject() instanceof ArrayList) {
                ArrayList<String> announcements = (ArrayList<String>) response.getObject();
                for (int i = 0; i < announcements.size(); ++i) {
                    String key = announcements.get(i);
                    Announcement announcement = loadAnnouncement(key);
                    // A missing entry triggers a separate fetch. The loop keeps going, so several
                    // fetches can be in flight, and each result may open its own dialog.
                    if (announcement == null) {
                        new AnnouncementFetcher().fetchAnnouncement(key, this);
                    } else if (!announcement.isVisited()) {
                        // The loop stops after the first dialog shown from the store, so at most
                        // one stored announcement appears per list result.
                        if (showAnnouncement(announcement, false)) {
                            break;
                        }
                    } else {
                        Log.d(getClass().getSimpleName(), announcement.getName() + " is visited.");
                    }
                }
            }
        }
    }

    // 18 is the version code of this build
    private boolean showAnnouncement(Announcement announcement, boolean forced) {
        // Chooses a dialog by type and returns true only if one was shown. Update announcements
        // are shown only when the remote version is above 18. Deprecated ones are shown when the
        // version is 18 or more, problem ones always, and intro ones only when the version is
        // exactly 18.
        String type = announcement.getType();
        if (type.equals("update")) {
            int remoteVersion = announcement.getVersion();
            int openCount = SDMShared.getUserSettings().getLaunchCount();
            int updateNoticeInterval = 10;

            Log.d(AnnouncementHandler.class.getSimpleName(), "appVersion: 18 nextVersion: " + remoteVersion);

            // Unless forced, an update is only offered on every tenth open
            if (18 < remoteVersion && (forced || openCount % updateNoticeInterval == 0)) {
                AnnouncementDialog dialog = new AnnouncementDialog();
                dialog.setListener(new AnnouncementDialog().new DialogListener() {
                    @Override
                    public void onConfirm() {
                        SdmUtils.openStoreListing(AnnouncementHandler.this.context);
                        // Confirming also runs onCancel, so both buttons save the announcement.
                        // Visited stays false, so later launches reload it from the store and can
                        // offer it again, instead of fetching it.
                        onCancel();
                    }

                    @Override
                    public void onCancel() {
                        AnnouncementHandler.this.saveAnnouncement(announcement);
                    }
                });
                dialog.setContent(announcement.getTitle(), announcement.getContent());
                dialog.setIcons(R.drawable.sdm_update, R.drawable.sdm_check_mark);
                dialog.setButtonTexts(context.getString(R.string.sdm_update), context.getString(R.string.sdm_later));
                dialog.show(true);
                Analytics.trackAction("SDMAnnounce", "update");
                return true;
            }
            if (18 != remoteVersion) {
                Log.d(AnnouncementHandler.class.getSimpleName(), "Notify update on next " + (updateNoticeInterval - openCount % updateNoticeInterval) + " opens");
            }
            else {
                Log.d(AnnouncementHandler.class.getSimpleName(), "Application is up to date.");
            }
            return false;
        }
        // The deprecated dialog has one button. It opens the store listing and finishes the main
        // activity. The announcement is never saved here, so every launch fetches and shows it
        // again.
        if (type.equals("deprecated") && 18 <= announcement.getVersion()) {
            AnnouncementDialog dialog = new AnnouncementDialog();
            dialog.setListener(new AnnouncementDialog().new DialogListener() {
                @Override
                public void onConfirm() {
                    SdmUtils.openStoreListing(AnnouncementHandler.this.context);
                    SDMShared.getMainActivity().finish();
                }
            });
            dialog.setContent(announcement.getTitle(), announcement.getContent());
            dialog.setSecondButtonVisible(false);
            dialog.setIcons(R.drawable.sdm_error_triangle, R.drawable.sdm_flag_red);
            dialog.setButtonTexts(context.getString(R.string.sdm_update), "");
            dialog.show(false);
            Analytics.trackAction("SDMAnnounce", "deprecated");
            return true;
        }


        // Problem and intro dialogs mark the announcement visited only when confirmed. Until then,
        // the next key list shows them again from the store.
        AnnouncementDialog dialog = new AnnouncementDialog();
        dialog.setListener(new AnnouncementDialog().new DialogListener() {
            @Override
            public void onConfirm() {
                announcement.setVisited(true);
                AnnouncementHandler.this.saveAnnouncement(announcement);
            }
        });

        if (announcement.getType().equals("problem")) {
            dialog.setIcons(R.drawable.sdm_error_triangle, R.drawable.sdm_flag_red);
            Analytics.trackAction("SDMAnnounce", "problem");
        } else if (announcement.getType().equals("intro") && 18 == announcement.getVersion()) {
            dialog.setIcons(R.drawable.sdm_check_list, R.drawable.sdm_check_mark);
            Analytics.trackAction("SDMAnnounce", "introduction");
        } else {
            announcement.setVisited(true);
            saveAnnouncement(announcement);
            return false;
        }

        dialog.setContent(announcement.getTitle(), announcement.getContent());
        dialog.setSecondButtonVisible(false);
        dialog.setButtonTexts(context.getString(R.string.sdm_got_it), "");
        dialog.show(true);

        return true;
    }

    @Override
    public void onPreExecute() {

    }

    /**
     * Returns null when SdmUtils.fromJson yields nothing or when the entry still has the default
     * type "none". The caller then fetches that key from the server.
     */
    public Announcement loadAnnouncement(String name) {
        SharedPreferences preferences = context.getSharedPreferences("SDMAnnounce", Context.MODE_PRIVATE);
        String announcementRaw = preferences.getString(name, "");
        Announcement announcement = SdmUtils.fromJson(announcementRaw, Announcement.class);
        if (announcement == null || announcement.getType().equals("none")) {
            announcement = null;
        }
        return announcement;
    }

    public void saveAnnouncement(Announcement announcement) {
        SharedPreferences.Editor editor = context.getSharedPreferences("SDMAnnounce", Context.MODE_PRIVATE).edit();
        String announcementJson = new Gson().toJson(announcement);
        // The entry is stored under getName(), while loadAnnouncement looks it up by the key from
        // the server list. The two match only if the server's name field equals that key. apply()
        // writes asynchronously.
        editor.putString(announcement.getName(), announcementJson);
        editor.apply();
    }
}
