/*
 * Lists a full match's events and statistics in two LinearLayouts. bindEntity rebuilds each list
 * only when a different list object arrives than the one last drawn; oldEvents and oldStats track
 * those objects. onViewDetached clears them and the row builders, so the next view is filled from
 * scratch.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.soldelin.sdm.match.model.SDMEvent;
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.match.model.SDMMatchEventStats;
import com.soldelin.sdm.match.model.SDMMatchStat;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.view.SDMEntityFragment;

import java.util.ArrayList;
import java.util.List;

public class SDMMatchEventStatsFragment extends SDMEntityFragment {

    private MatchEventsView eventAdapter;
    private SDMMatchStatView statsAdapter;
    /**
     * The last lists drawn, compared by reference and not by content.
     */
    private List<SDMMatchStat> oldStats;
    private List<List<SDMEvent>> oldEvents;


    @Override
    public void onViewDetached(View rootView) {
        super.onViewDetached(rootView);
        eventAdapter=null;
        statsAdapter=null;
        oldEvents=null;
        oldStats=null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflateView(inflater, container,
                R.layout.sdm_match_event_stats, new SDMEntityCheck() {

                    @Override
                    public Boolean check(SDMEntity checkedEntity) {
                        return checkedEntity.isReady()
                                && checkedEntity.isFull();
                    }
                });
    }

    @Override
    public boolean bindEntity(View convertView, SDMEntity entity) {
        // Binding needs only a full entity, which is cast to SDMMatchEventStats to reach its
        // match.
        if (convertView != null && entity.isFull()) {
            SDMMatch match = ((SDMMatchEventStats)entity).getMatch();
            List<List<SDMEvent>> events;
            if (match.hasEvents()) {
                events = match.getEvents();
            } else {
                // placeholder row shown when the match has no events
                SDMEvent defaultEvent = new SDMEvent();
                // The placeholder is a single home-side event of type 15 in a group of its own.
                defaultEvent.setHome(true);
                defaultEvent.setType(15);
                List<SDMEvent> defaultList = new ArrayList<>();
                defaultList.add(defaultEvent);
                // This list is new on every call, so a match without events has its placeholder
                // rebuilt on each bind.
                events = new ArrayList<>();
                events.add(defaultList);
            }
            if (eventAdapter == null) {
                this.eventAdapter = new MatchEventsView(this.getActivity(),
                        match);
            } else {
                // A reused builder has its highlight turned off before rows are added.
                eventAdapter.setHighlighted(false);
            }
            // This is an identity check. The same list object from the match skips the rebuild,
            // while a new object with equal content still triggers it.
            if (oldEvents != events) {
                LinearLayout eventsLayout = (LinearLayout) convertView
                        .findViewById(R.id.events_layout);
                eventsLayout.removeAllViews();
                for (List<SDMEvent> item : events) {
                    eventsLayout.addView(eventAdapter
                            .buildEventsView(item, eventsLayout));
                }
                eventsLayout.setVisibility(View.VISIBLE);
                oldEvents = events;
            }

            if(statsAdapter==null){
                statsAdapter = new SDMMatchStatView(getActivity());
            }
            List<SDMMatchStat> stats;
            if(match.hasStats() && match.getStats().hasStats()) {
                stats=match.getStats().getStats();
            }
            else{
                // Without stats, the last drawn list is reused, so stats equals oldStats and the
                // section is left as it is. If nothing was ever drawn, both are null and the loop
                // is skipped.
                stats=oldStats;
            }
            if (oldStats != stats) {
                LinearLayout statsLayout = (LinearLayout) convertView
                        .findViewById(R.id.stats_layout);
                statsLayout.removeAllViews();
                for (SDMMatchStat item : stats) {
                    statsLayout.addView(statsAdapter.createView(item,
                            statsLayout));
                }
                statsLayout.setVisibility(View.VISIBLE);
                oldStats = stats;
            }
            // Reached for every full entity, whether or not anything was rebuilt.
            stopStatusAnimation();
            return true;
        }
        return false;
    }

}
