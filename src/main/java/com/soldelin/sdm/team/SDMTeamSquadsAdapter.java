/*
 * Feeds an expandable list with a team's squads, where each group is one inner list from
 * squads.getSquads() and each child is an SDMPlayer in that list. Child rows cache their subviews
 * in a ViewHolder stored as the row's tag. They show the player's image, name and an affiliation
 * badge, and a click opens the player's fragment. Group headers take their icon and title from the
 * position of the group's first player, so every group is expected to hold at least one player.
 */
package com.soldelin.sdm.team;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldelin.sdm.SDMShared;
import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.player.SDMPlayerFragment;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;
import com.soldelin.sdm.view.ViewHolder;

import java.util.List;

public class SDMTeamSquadsAdapter extends BaseExpandableListAdapter {

    private SDMTeamSquads squads = null;
    private LayoutInflater layoutInflater = null;

    public SDMTeamSquadsAdapter(Context context, SDMTeamSquads squads) {
        super();
        this.layoutInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.squads = squads;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Indexes straight into the nested lists, so the positions must stay within the counts
        // reported by getGroupCount and getChildrenCount, or List.get throws.
        return this.squads.getSquads().get(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids are plain positions. This matches hasStableIds returning false, since an id
        // moves with the row when the lists change.
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        // Only a freshly inflated row gets a holder. A recycled convertView already carries one in
        // its tag, which the cast below relies on.
        if (convertView == null) {
            convertView = layoutInflater.inflate(R.layout.sdm_team_squads_row, parent, false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.views.put("playerRow", convertView.findViewById(R.id.player_row));
            viewHolder.views.put("playerImage", convertView.findViewById(R.id.player_image));
            viewHolder.views.put("playerName", convertView.findViewById(R.id.player_name));
            viewHolder.views.put("playerAffiliation", convertView.findViewById(R.id.player_affiliation));
            convertView.setTag(viewHolder);
        }

        SDMPlayer player = (SDMPlayer)getChild(groupPosition, childPosition);
        ViewHolder viewHolder = (ViewHolder)convertView.getTag();

        View playerRowView = viewHolder.views.get("playerRow");
        ImageView playerImageView = (ImageView)viewHolder.views.get("playerImage");
        TextView playerNameView = (TextView)viewHolder.views.get("playerName");
        ImageView playerAffImageView = (ImageView)viewHolder.views.get("playerAffiliation");

        // Update player row layout
        SDMImageDisplay.displayImage(player, playerImageView, false);
        playerNameView.setText(player.getTruncatedName(1000));
        // A national team shows each player's club badge when the club team id is positive.
        // Otherwise, or when the id is 0 or less, the player's country is shown. For example, a
        // national team and clubTeamId 12 give SDMShared.getTeam(12).
        SDMEntity playerAff;
        if (this.squads.getTeam().isNational() && player.getClubTeamId() > 0)
            playerAff = SDMShared.getTeam(player.getClubTeamId());
        else
            playerAff = player.getCountry();
        // Either lookup may return null. The shield drawable is set in that case so a recycled row
        // never keeps the previous player's badge.
        if (playerAff != null)
            SDMImageDisplay.displayImage(playerAff, playerAffImageView, false);
        else
            playerAffImageView.setImageResource(R.drawable.sdm_shield);

        // Instantiate action on player click
        playerRowView.setOnClickListener(SDMEntityFragment.createOpenListener(SDMPlayerFragment.class, player));

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.squads.getSquads().get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.squads.getSquads().get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return this.squads.getSquads().size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Header views get no holder, so the three findViewById calls run on every bind.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.sdm_team_squads_header, parent, false);
        }

        // The header is derived from child 0 of the group, so an empty squad list would fail here.
        SDMPlayer player = (SDMPlayer)getChild(groupPosition, 0);
        ImageView squadImage = (ImageView)convertView.findViewById(R.id.squad_image);
        TextView squadName = (TextView)convertView.findViewById(R.id.squad_name);
        ImageView groupIndicator = (ImageView)convertView.findViewById(R.id.indicator);

        squadImage.setImageResource(player.getPositionIcon());
        squadName.setText(player.getPositionName(parent.getContext()));
        // The indicator is set on every bind because the recycled view may come from a group in
        // the opposite state.
        if (isExpanded)
            groupIndicator.setImageResource(R.drawable.sdm_expanded);
        else
            groupIndicator.setImageResource(R.drawable.sdm_collapsed);

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
