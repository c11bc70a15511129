/*
 * Builds one position block of a match lineup. It inflates a container with home and away columns
 * and adds one player row per squad entry to each side. It then fills each row in list order from
 * the player cache. Rows are matched to entries by counting, so the i-th home entry fills the i-th
 * home row. The block title comes from the first entry's position.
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
import com.soldelin.sdm.match.model.SDMMatch;
import com.soldelin.sdm.match.model.SDMMatchSquad;
import com.soldelin.sdm.player.SDMPlayer;
import com.soldelin.sdm.player.SDMPlayerFragment;
import com.soldelin.sdm.view.SDMEntityFragment;
import com.soldelin.sdm.view.SDMImageDisplay;

import java.util.List;

public class SDMMatchSquadsView {
  
  private Context context;
  private boolean showPlayerDetails = true;
	
	public SDMMatchSquadsView(SDMMatch match, Context context) {
	  this.context = context;
  }
	
	/**
	 * Expects a non-empty list, since the title reads squads.get(0), and treats the first entry's
	 * position as the title for the whole block. A pid of -1 marks an empty slot, shown with the
	 * no-player image and text. Example: entries home, away, home give two home rows and one away
	 * row, and the third entry fills home row index 1.
	 */
	public View createView(List<SDMMatchSquad> squads, ViewGroup parent) {
	  int homeSquadCount = 0, awaySquadCount = 0;
	  int homeIndex = 0, awayIndex = 0;
	  View view = LayoutInflater.from(context).
        inflate(R.layout.sdm_match_squads_type, parent, false);
	  for (SDMMatchSquad ms : squads) {
	    if (ms.isHome())
	      homeSquadCount++;
	    else
	      awaySquadCount++;
	  }
	  
	  LinearLayout homeLayout = (LinearLayout) view.findViewById(R.id.home_layout);
	  LinearLayout awayLayout = (LinearLayout) view.findViewById(R.id.away_layout);
	  
	  // Rows must exist before the fill loop, which looks them up by child index. Each side's row
	  // count was taken in the loop above.
	  addPlayerRows(homeSquadCount, true, homeLayout);
	  addPlayerRows(awaySquadCount, false, awayLayout);
	  
	  for (int i = 0; i < squads.size(); i++) {
	    SDMMatchSquad ms = squads.get(i);
	    View row;
	    if (ms.isHome())
	      row = homeLayout.getChildAt(homeIndex++);
	    else
	      row = awayLayout.getChildAt(awayIndex++);
	    
	    // Clears any listener so a row becomes clickable only once a cached player is found below.
	    row.setOnClickListener(null);
	    
	    TextView shirtNumber = (TextView) row.findViewById(R.id.player_shirt);
	    ImageView image = (ImageView) row.findViewById(R.id.player_image);
	    TextView name = (TextView) row.findViewById(R.id.player_name);
	    
	    if (ms.getPid() != (-1)) {
	      SDMPlayer player = SDMShared.getPlayer(ms.getPid());
	      // A pid missing from the cache leaves the image and name as inflated, but the shirt
	      // number is still set.
	      if (player != null){
	        player.setDoFadeIn(showPlayerDetails);
          SDMImageDisplay.displayImage(player, image, true);
          name.setText(player.getShortName());
          row.setOnClickListener(SDMEntityFragment.createOpenListener
              (SDMPlayerFragment.class, player));
	      }
	      // A zero or negative shirt number hides the field instead of showing 0.
	      if (ms.getShirtNumber() > 0)
	        shirtNumber.setText(ms.getShirtNumber()+"");
	      else
	        shirtNumber.setVisibility(View.GONE);
	    }
	    else {
	      image.setImageResource(R.drawable.sdm_no_player);
	      name.setText(context.getResources().getString(R.string.sdm_no_squad));
	    }
	  }
	  
	  TextView squadName = (TextView) view.findViewById(R.id.match_squad_name);
	  SDMMatchSquad ms = squads.get(0);
	  if (ms.getPid() != (-1)) {
	    squadName.setText(ms.getPositionName(context));
	    squadName.setVisibility(View.VISIBLE);
	  }
	  else
	    squadName.setVisibility(View.GONE);	    
	  return view;
	}
	
	private void addPlayerRows(int count, boolean home, LinearLayout layout) {
	  int layoutId;
	  // Home rows use the right-hand row layout and away rows use the left-hand one.
	  if (home)
	    layoutId = R.layout.sdm_match_squad_right;
	  else
	    layoutId = R.layout.sdm_match_squad_left;
	  for (int i = 0; i < count; i++) {
	    layout.addView(LayoutInflater.from(context).inflate(layoutId, layout, false));
	  }
	}
}
