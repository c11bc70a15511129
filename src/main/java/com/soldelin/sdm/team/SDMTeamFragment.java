/*
 * Drives the team screen: a header with crest, name, country and a like/follow widget, and a pager
 * of tabs once the team is full. bindEntity looks up the header views into a ViewHolder on its
 * first call and refreshes their contents on every call. The like/follow widget is configured and
 * the pager adapter created only after the team becomes full. onViewDetached clears both caches so
 * the next view gets fresh lookups. The widget reports count changes through call, which writes
 * them onto the held team.
 */
package com.soldelin.sdm.team;

import Com.valreto.soldelin.R;

import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.helper.HelperTips;
import com.soldelin.sdm.model.SDMCountry;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Callback;
import com.soldelin.sdm.util.SDMEntityCheck;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.util.view.SDMLikeFollowWidget;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

public class SDMTeamFragment extends SDMEntityFragment implements Callback {

    private SDMTeamPagerAdapter pagerAdapter = null;
    private ViewHolder viewHolder = null;

    /**
     * Passes the header, page indicator and ad view to SDMViewUtils; does nothing when the
     * fragment has no view. Runs on each bind and on configuration change.
     */
    private void adjustHeaderVisibility() {
        View root = getView();
        if (root != null) {
            View teamHeader = root.findViewById(R.id.team_header);
            View pageIndicator = root.findViewById(R.id.page_indicator);
            SDMViewUtils.adjustViewVisibility(getHostActivity(), teamHeader, pageIndicator, getAdvertiseView());
        }
    }

    @Override
    public boolean bindEntity(View root, SDMEntity entity) {
        // Returns false without touching the view when there is no root or the entity is not
        // ready, and true otherwise.
        if (root != null && entity.isReady()) {
            SDMTeam team = (SDMTeam) entity;
            // Lookups run once per view; onViewDetached resets the holder so a recreated view is
            // not bound through stale references.
            if (viewHolder == null) {
                viewHolder = new ViewHolder();
                viewHolder.views.put("teamImage", root.findViewById(R.id.team_image));
                viewHolder.views.put("teamName", root.findViewById(R.id.team_name));
                View teamCountry = root.findViewById(R.id.team_country);
                viewHolder.views.put("countryName", teamCountry.findViewById(R.id.text));
                viewHolder.views.put("countryImage", teamCountry.findViewById(R.id.image));
                viewHolder.views.put("likeFollow", root.findViewById(R.id.like_follow));
            }
            ImageView teamImage = (ImageView) viewHolder.views.get("teamImage");
            TextView teamName = (TextView) viewHolder.views.get("teamName");
            TextView countryName = (TextView) viewHolder.views.get("countryName");
            ImageView countryImage = (ImageView) viewHolder.views.get("countryImage");
            SDMLikeFollowWidget likeFollow = (SDMLikeFollowWidget) viewHolder.views.get("likeFollow");
            // The isInitialized guard keeps repeated binds from reconfiguring the widget and
            // showing the tip again; it waits for a full team because a basic load leaves both
            // counts at -1.
            if (team.isFull() && !likeFollow.isInitialized()) {
                likeFollow.configure("team", team.getId(), 0, team.getLikedFrom(), 0, team.getFollowedFrom(), this);
                HelperTips.showTeamFollowTip(likeFollow.getFollowButton(), likeFollow.getLikeButton());
            }
            SDMImageDisplay.displayImage(team, teamImage, true);
            teamName.setText(team.getDisplayName());
            SDMCountry country = team.getCountry();
            // A country id of 0 is shown as unknown, with the country's empty-state image.
            if (country.getId() != 0) {
                countryName.setText(country.getName());
                SDMImageDisplay.displayImage(country, countryImage, true);
            } else {
                countryName.setText(getActivity().getResources().getString(R.string.sdm_unknown));
                countryImage.setImageResource(country.getEmptyImage());
            }
            adjustHeaderVisibility();
            // The pager and its indicator appear only for a full team, since the adapter's
            // constructor leaves zero pages otherwise; the status animation also stops at that
            // point.
            if (team.isFull()) {
                if (pagerAdapter == null) {
                    pagerAdapter = new SDMTeamPagerAdapter(this);
                    View pageIndicator = root.findViewById(R.id.page_indicator);
                    pageIndicator.setVisibility(View.VISIBLE);
                    pagerAdapter.attachPager((ViewPager) root.findViewById(R.id.info_pager), pageIndicator);
                }
                stopStatusAnimation();
            }
            return true;
        }
        return false;
    }

    @Override
    public void call(Object o) {
        // Strings starting with "follow" or "like" update the matching count, read from the
        // message by SdmUtils.parseLeadingInt; other messages and non-strings are ignored.
        if (o instanceof String && getEntity() != null) {
            SDMTeam team = (SDMTeam) getEntity();
            String msg = (String) o;
            if (msg.startsWith("follow"))
                team.setFollowedFrom(SdmUtils.parseLeadingInt(o.toString()));
            else if (msg.startsWith("like"))
                team.setLikedFrom(SdmUtils.parseLeadingInt(o.toString()));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        adjustHeaderVisibility();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The entity counts as displayable once it is ready and the held team has a country, which
        // bindEntity reads without a null check.
        return inflateView(inflater, container, R.layout.sdm_team, new SDMEntityCheck() {
            @Override
            public Boolean check(SDMEntity entity) {
                return entity != null &&
                        entity.isReady() &&
                        ((SDMTeam) getEntity()).getCountry() != null;
            }
        });
    }

    /**
     * Clearing both caches makes bindEntity redo the lookups and build a new adapter for the next
     * root view.
     */
    @Override
    public void onViewDetached(View root) {
        super.onViewDetached(root);
        viewHolder = null;
        pagerAdapter = null;
    }
}
