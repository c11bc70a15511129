/*
 * Builds one row of a match's event timeline: a single inflated minute layout whose home and away
 * columns get one placeholder per event, which are then filled in list order with an event icon
 * and, when the event carries one, the player's picture and short name. The minute label is taken
 * from the first event only, so the events passed in are expected to share a minute.
 * setHighlighted must be called before buildEventsView to change whether player images fade in.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.match.model.SDMEvent;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.player.SDMPlayerFragment;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;

import java.util.List;

public class MatchEventsView {

    private Context context;
    /**
     * Passed to each player's setDoFadeIn before its image is displayed; true unless
     * setHighlighted changes it.
     */
    private boolean highlighted = true;

    public MatchEventsView(Context context, SDMMatch match) {
        this.context = context;
    }

    public View buildEventsView(List<SDMEvent> events, ViewGroup root) {
        int awayIndex = 0;
        int homeIndex = 0;
        String minute = "";
        View eventView = LayoutInflater.from(context).inflate(R.layout.sdm_match_event_minute, root, false);

        // Counting first gives each column exactly as many placeholders as it has events, so the
        // getChildAt calls below stay in range: with 2 home and 1 away events, home fills children
        // 0 and 1 and away fills child 0.
        int homeEventCount = 0;
        int awayEventCount = 0;
        for(SDMEvent event: events) {
            if(event.isHome())
                homeEventCount += 1;
            else
                awayEventCount += 1;
        }

        LinearLayout home = (LinearLayout) eventView.findViewById(R.id.home_layout);
        LinearLayout away = (LinearLayout) eventView.findViewById(R.id.away_layout);
        addPlaceholders(homeEventCount, true, home);
        addPlaceholders(awayEventCount, false, away);

        for(int i = 0; i < events.size(); ++i) {
            SDMEvent event = events.get(i);
            View viewToBeFilled;
            if(event.isHome())
                viewToBeFilled = home.getChildAt(homeIndex ++);
            else
                viewToBeFilled = away.getChildAt(awayIndex ++);

            // Cleared so a placeholder becomes clickable only when a known player is found below.
            viewToBeFilled.setOnClickListener(null);
            ImageView eventImage = (ImageView) viewToBeFilled.findViewById(R.id.event_image);
            eventImage.setImageResource(event.getTypeIconResId(context));

            final ImageView playerImage = (ImageView) viewToBeFilled.findViewById(R.id.player_image);
            final TextView playerName = (TextView) viewToBeFilled.findViewById(R.id.player_name);

            // events of type 15 carry no player
            if(event.getType() != 15) {
                SDMPlayer player = SDMShared.getPlayer(event.getPid());
                if(player != null) {
                    player.setDoFadeIn(highlighted);
                    SDMImageDisplay.displayImage(player, playerImage, true);
                    playerName.setText(player.getShortName());
                    viewToBeFilled.setOnClickListener(SDMEntityFragment.createOpenListener(SDMPlayerFragment.class, player));
                } else {
                    // Unknown player id: show the unknown label and a blank player's empty image
                    // instead of the placeholder's defaults.
                    playerName.setText(context.getString(R.string.sdm_unknown));
                    playerImage.setImageResource(new SDMPlayer(null).getEmptyImage());
                }
            } else {
                playerImage.setImageResource(0);
                playerName.setText("");
            }
        }

        TextView minuteView = (TextView) eventView.findViewById(R.id.minute);
        // The list must not be empty, since get(0) throws an IndexOutOfBoundsException on an empty
        // list.
        SDMEvent firstEvent = events.get(0);
        if(firstEvent.getType() == 15)
            minute = firstEvent.getTypeName(context);
        else {
            int value = firstEvent.getMinute();
            // Example: 45 gives "45", 0 or below gives "?", and 200 or more leaves the label empty
            // because minute starts as "".
            if(value <= 0)
                minute = "?";
            else if(value < 200)
                minute += value;
        }
        minuteView.setText(minute);
        return eventView;
    }

    private void addPlaceholders(int count, boolean isHome, LinearLayout parent) {
        // Home events use the right-hand layout and away events the left-hand one.
        int layoutId = isHome ? R.layout.sdm_match_event_right : R.layout.sdm_match_event_left;

        for(int i = 0; i < count; ++i) {
            parent.addView(LayoutInflater.from(context).inflate(layoutId, parent, false));
        }
    }

    public void setHighlighted(boolean highlighted) {
        this.highlighted = highlighted;
    }

}
