/*
 * A two-button widget that toggles like and follow for one target through network tasks and shows
 * the result on four-state buttons. A click disables both buttons, marks the clicked one busy, and
 * sends a create or delete request. onPostExecute reads the response, updates the stored ids and
 * button states, reports "like <id>" or "follow <id>" to the callback, and re-enables both
 * buttons. Without a login, SDMShared.showLogin receives this widget; call then repeats the click
 * on a non-null argument and otherwise restores the buttons. configure must run before any click,
 * since it sets the type, target and callback.
 */
package com.soldelin.sdm.util.view;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.Callback;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.ResponseTaskFactory;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.TaskCallback;

/**
 * Also handles loading states
 */
public class SDMLikeFollowWidget extends LinearLayout implements TaskCallback, Callback {
    private SDMFourStateButton likeButton;
    private SDMFourStateButton followButton;
    private String type;
    private int targetId;
    private boolean likeMode; // if true, click that has happened is on like button, else follow button is clicked
    /**
     * -1 means unknown and shows "passive", 0 shows "off", and a positive value is the id parsed
     * from a response and shows "on".
     */
    private long likedFrom = -1;
    /**
     * Uses the same encoding as likedFrom, for the follow button.
     */
    private long followedFrom = -1;
    private Callback callback;
    /**
     * Set only by configure.
     */
    private boolean initialized = false;

    public SDMLikeFollowWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.sdm_like_follow, this, true);

        likeButton = (SDMFourStateButton) findViewById(R.id.like_button);
        followButton = (SDMFourStateButton) findViewById(R.id.follow_button);

        likeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performToggle(true);
            }
        });
        followButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                performToggle(false);
            }
        });
    }

    /**
     * Re-applies the stored ids to repaint both buttons, replacing the "busy" state, then
     * re-enables clicks.
     */
    private synchronized void refreshState() {
        setLikedFrom(likedFrom);
        setFollowedFrom(followedFrom);
        setBothClickable(true);
    }

    private synchronized void setBothClickable(boolean clickable) {
        likeButton.setClickable(clickable);
        followButton.setClickable(clickable);
    }

    @Override
    public synchronized void call(Object arg) {
        if (arg != null) {
            if (likeMode) {
                // performClick runs the same listener, so the toggle is retried in the current
                // mode.
                likeButton.performClick();
            } else {
                followButton.performClick();
            }
        } else {
            refreshState();
        }
    }

    public View getFollowButton() {
        return followButton;
    }

    public long getFollowedFrom() {
        return followedFrom;
    }

    public View getLikeButton() {
        return likeButton;
    }

    public long getLikedFrom() {
        return likedFrom;
    }

    @Override
    public void onPreExecute() {

    }

    @Override
    public synchronized void onPostExecute(Object arg) {
        // Returns without touching the buttons, leaving them disabled.
        if (getContext() == null) {
            return;
        }
        final Response response = (Response) arg;
        // On success the body text carries the new id; on internal code 14 it starts with the
        // limit.
        final String message = response.getObject().toString();
        if (response.getCode() == 200) {
            // Internal codes 20 and 21 are handled as a successful create, and the body is parsed
            // as the new id. Code 22 resets the id to 0.
            if (response.getCodeInternal() == 20 || response.getCodeInternal() == 21) {
                String action = likeMode ? "like" : "follow";
                Analytics.trackAction("SDMMatch".equals(type) ? "SDMMatch" : "SDMTeam", action);
                if (likeMode) {
                    setLikedFrom(SdmUtils.parseIntSafe(message));
                    callback.call("like " + getLikedFrom());
                    // An id of 0 or -1 counts as not followed, so a successful like chains a
                    // follow click through the same toggle path.
                    if (followedFrom <= 0) { // Not followed yet, automatically follow it
                        followButton.performClick();
                        // The follow's own response restores the buttons.
                        return;
                    }
                } else {
                    setFollowedFrom(SdmUtils.parseIntSafe(message));
                    callback.call("follow " + getFollowedFrom());
                }
            } else if (response.getCodeInternal() == 22) {
                if (likeMode) {
                    setLikedFrom(0);
                    callback.call("like " + getLikedFrom());
                } else {
                    setFollowedFrom(0);
                    callback.call("follow " + getFollowedFrom());
                }
            }
            refreshState();
        } else if (response.getCodeInternal() == 3) {
            SDMShared.logout();
            performToggle(likeMode);
        } else {
            if (response.getCodeInternal() == 14) {
                // Code 14 takes the limit from the body's leading number. "team" or "match" in the
                // body picks the unit word for the toast. For a body starting "50" and containing
                // "team", the toast shows the limit text followed by " (50", a space, the team
                // string and ")". Any other failure only restores the buttons.
                int max = SdmUtils.parseLeadingInt(message);
                String str = "";
                if (message.contains("team")) {
                    str = " " + getContext().getString(R.string.sdm_team);
                } else if (message.contains("match")) {
                    str = " " + getContext().getString(R.string.sdm_match);
                }
                SdmUtils.showToast(getContext().getString(R.string.sdm_maximum_reached) + " (" + max + str + ")");
            }
            refreshState();
        }
    }

    public void setFollowedFrom(long id) {
        this.followedFrom = id;
        // -1 shows "passive", 0 shows "off", and 57 shows "on".
        if (id < 0) {
            followButton.setState("passive");
        } else {
            followButton.setState(id > 0 ? "on" : "off");
        }
    }

    public void setLikedFrom(long id) {
        this.likedFrom = id;
        if (id < 0) {
            likeButton.setState("passive");
        } else {
            likeButton.setState(id > 0 ? "on" : "off");
        }
    }

    /**
     * A positive stored id sends a delete; 0 or -1 sends a create. The buttons stay disabled until
     * onPostExecute or call runs refreshState.
     */
    private synchronized void performToggle(boolean likeArg) {
        setBothClickable(false);
        likeMode = likeArg;
        if (SDMShared.isLogin()) {
            String token = SDMShared.getUser().getToken();
            if (likeMode) {
                likeButton.setState("busy");
                new ResponseTaskFactory().createNetworkTask(likedFrom > 0 ? "delete" : "create", 2, type, targetId, token, this);
            } else {
                followButton.setState("busy");
                new ResponseTaskFactory().createNetworkTask(followedFrom > 0 ? "delete" : "create", 1, type, targetId, token, this);
            }
        } else {
            SDMShared.showLogin(this);
        }
    }

    /**
     * Setup is done after constructor
     */
    public void configure(String type, int targetID, int likeVisibility, long likedFrom, int followVisibility, long followedFrom, Callback callback) {
        this.type = type;
        this.targetId = targetID;
        likeButton.setVisibility(likeVisibility);
        followButton.setVisibility(followVisibility);

        setLikedFrom(likedFrom);
        setFollowedFrom(followedFrom);

        // A null callback is replaced by one that only logs, so onPostExecute can call it without
        // a check.
        this.callback = callback != null ? callback : new Callback() {
            @Override
            public void call(Object id) { // This will be called when liked or followed
                Log.d("SDMLikeFollowWidget", "No one to receive: " + id);
            }
        };

        initialized = true;

        // Clicks are enabled only here and in refreshState.
        setBothClickable(true);
    }

    public boolean isInitialized() {
        return this.initialized;
    }
}
