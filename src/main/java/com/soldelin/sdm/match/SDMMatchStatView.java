/*
 * Builds one statistics row comparing a home value with an away value. Both numbers are shown as
 * text, and each side gets a circle whose size grows with its share of the total. A negative home
 * value hides both circles and shows dashes instead.
 */
package com.soldelin.sdm.match;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.soldelin.sdm.match.model.SDMMatchStat;

public class SDMMatchStatView {
  private Context context;
  
  public SDMMatchStatView(Context context) {
    this.context = context;
  }
  
  public View createView(SDMMatchStat matchStat, ViewGroup parent) {
    View view = LayoutInflater.from(context).
        inflate(R.layout.sdm_match_stats_row, parent, false);
    // The left-hand references are looked up under the stat_right ids and the right-hand ones
    // under the stat_left ids. Home values go to the left-hand references.
    View viewLeft = view.findViewById(R.id.stat_right);
    View viewRight = view.findViewById(R.id.stat_left);
    TextView statName = (TextView) view.findViewById(R.id.stat_name); 
    TextView statLeftValue = 
        (TextView) viewLeft.findViewById(R.id.stat_right_value);
    TextView statRightValue = 
        (TextView) viewRight.findViewById(R.id.stat_left_value);
    ImageView circleLeft = 
        (ImageView) viewLeft.findViewById(R.id.stat_right_circle);
    ImageView circleRight = 
        (ImageView) viewRight.findViewById(R.id.stat_left_circle);

    // Only the home value is tested for a missing stat, and the away value is then shown as it is.
    if (matchStat.getHomeValue() >= 0) {
      statLeftValue.setText(matchStat.getHomeValue()+"");
      statRightValue.setText(matchStat.getAwayValue()+"");
      double homeVal = matchStat.getHomeValue();
      double awayVal = matchStat.getAwayValue();
      double sum = homeVal + awayVal;
      // Both shares stay 0 when the sum is 0, so each circle then gets only the inner size and no
      // division by zero happens.
      double ratioLeft = 0, ratioRight = 0;
      if (sum > 0) 
        ratioLeft = matchStat.getHomeValue() / sum;
      if (sum > 0) 
        ratioRight = matchStat.getAwayValue() / sum;
      int maxRadius = (int) context.getResources().
          getDimension(R.dimen.sdm_match_stat_radius);
      int innerRadius = (int) context.getResources().
          getDimension(R.dimen.sdm_match_stat_hollow_radius);
      
      RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) circleLeft.getLayoutParams();
      // Only the band between the hollow and full dimension scales with the share. Example: a full
      // dimension of 40 and a hollow of 10 with values 3 and 1 give shares 0.75 and 0.25. The
      // sizes are then 30*0.75+10=32 and 30*0.25+10=17, because the int cast truncates 17.5.
      int radius = 
          (maxRadius - innerRadius); 
      lp.height = lp.width = (int)(radius * ratioLeft) + innerRadius;
      lp = (RelativeLayout.LayoutParams) circleRight.getLayoutParams();
      lp.height = lp.width = (int)(radius * ratioRight) + innerRadius;
          
      circleLeft.setVisibility(View.VISIBLE);
      circleRight.setVisibility(View.VISIBLE);
      
    }
    else {
      statLeftValue.setText("-");
      statRightValue.setText("-");
      circleLeft.setVisibility(View.GONE);
      circleRight.setVisibility(View.GONE);
    }
    
    statName.setText(context.getResources().getString(matchStat.getNameId()));
    return view;
  }
}
