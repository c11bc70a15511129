/*
 * One lineup entry of a match, with player, team, shirt number and pitch position text, parsed
 * from JSON. It also has helpers that turn a JSON array of entries into groups by position.
 * Setting the pitch position text reduces it to a position code. groupByPosition sorts entries by
 * the display order of that code and splits them into one list per code. selectNonStarterGroups
 * then picks out the bench, coach and unknown groups.
 */
package com.soldelin.sdm.match.model;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.util.Log;
import android.util.SparseIntArray;

import com.soldelin.sdm.util.SdmUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SDMMatchSquad implements Serializable {

  private static final long serialVersionUID = 2930983324561742215L;
  private int mid;
  private int pid;
  private String pitchPosition;
  private int shirtNumber;
  private int tid;
  private boolean isHome;
  private int position;
  
  public SDMMatchSquad(JSONObject json, int tid) {
    parseJson(json, tid);
  }
  
  /**
   * Leaves position at 0, which getPositionName reads as goalkeeper, and leaves pitchPosition
   * null.
   */
  public SDMMatchSquad() {
    
  }
  
  // Maps each position code to its display order
  private SparseIntArray buildPositionOrder() {
    // Higher values come first after sorting: coach 4, then goalkeeper 0, attacker 3, midfielder
    // 2, defender 1, bench -1, and 5 last.
    SparseIntArray order = new SparseIntArray();
    order.put(5, 0);
    order.put(-1, 1);
    order.put(1, 2);
    order.put(2, 3);
    order.put(3, 4);
    order.put(0, 5);
    order.put(4, 6);
    
    return order;
  }
  
  /**
   * The instance serves only as a helper, and tid decides which entries are home. Home and away
   * entries land in the same groups.
   */
  public List<List<SDMMatchSquad>> parseSquads(JSONArray jsonSquads, int tid) {
    List<SDMMatchSquad> squads = new ArrayList<SDMMatchSquad>();
    if (jsonSquads != null) {
      for (int i = 0; i < jsonSquads.size(); i++) {
        JSONObject json = (JSONObject) jsonSquads.get(i);
        SDMMatchSquad newSquad = new SDMMatchSquad(json, tid);
        squads.add(newSquad);
      }
    }
    return groupByPosition(squads);
  }
  
  public void setPid(int pid) {
    this.pid = pid;
  }
  
  public void setShirtNumber(int shirtNumber) {
    this.shirtNumber = shirtNumber;
  }

  public int getPosition() {
    return position;
  }

  public void setTid(int tid) {
    this.tid = tid;
  }

  public boolean isHome() {
    return isHome;
  }

  public int getPid() {
    return pid;
  }

  public String getPitchPosition() {
    return pitchPosition;
  }

  public int getShirtNumber() {
    return shirtNumber;
  }

  /**
   * A group's kind is read from its first entry, and empty groups are skipped. The matching groups
   * are added by reference, and a null or empty input gives an empty list.
   */
  public static synchronized List<List<SDMMatchSquad>> selectNonStarterGroups(
      List<List<SDMMatchSquad>> squadGroups) {
    List<List<SDMMatchSquad>> nonStarterGroups = new ArrayList<List<SDMMatchSquad>>();
    if (squadGroups != null && squadGroups.size() > 0) {
      for (int i = 0; i < squadGroups.size(); i++) {
        List<SDMMatchSquad> list = squadGroups.get(i);
        if (list.size() > 0) {
          int type = list.get(0).getPosition();
          if (type == -1 || 
              type == 4 ||
              type == 5) {
            nonStarterGroups.add(list);
          }
        }
      }
    }
    
    return nonStarterGroups;
  }
  
  public void setMid(int mid) {
    this.mid = mid;
  }
  
  /**
   * Only the first character decides the code, and the match is case-sensitive: 'A' gives 3, 'D'
   * 1, 'G' 0, 'M' 2, lower-case 'c' 4 and lower-case 's' -1. Any other first character, or empty
   * text, gives 5. Expects non-null text.
   */
  public void setPitchPosition(String pitchPosition) {
    this.pitchPosition = pitchPosition;
    if (pitchPosition.length() > 0) {
      switch (pitchPosition.charAt(0)) {
      case 'A':
        position = 3;
        break;
      case 'D':
        position = 1;
        break;
      case 'G':
        position = 0;
        break;
      case 'M':
        position = 2;
        break;
      case 'c':
        position = 4;
        break;
      case 's':
        position = -1;
        break;
      default:
        position = 5;
        break;
      }
    }
    else
      position = 5;
  }

  /**
   * Returns an empty list for null or empty input.
   */
  public List<List<SDMMatchSquad>> groupByPosition(List<SDMMatchSquad> squadList) {
    
    List<List<SDMMatchSquad>> squadGroups = new ArrayList<List<SDMMatchSquad>>();
    List<SDMMatchSquad> squadsSorted = new ArrayList<SDMMatchSquad>();
    
    if (squadList == null || squadList.size() == 0)
      return squadGroups;
    
    SparseIntArray positionOrder = buildPositionOrder();
    
    // Keep the list sorted by descending display order, then by ascending pid
    for (int i = 0; i < squadList.size(); i++) {
      SDMMatchSquad currentSquad = squadList.get(i);
      int pid = currentSquad.getPid();
      int position  = positionOrder.get(currentSquad.getPosition());
      int insertIdx = 0;
      // Stops at the first entry with a lower display order, or with the same order and a pid no
      // smaller than the new one. Example: pids 7, 3, 5 at one order end as 3, 5, 7, and an entry
      // with a lower order goes after all of them.
      while (insertIdx < squadsSorted.size()) {
        int oldPosition = positionOrder.get(squadsSorted.get(insertIdx).getPosition());
        int oldPid = squadsSorted.get(insertIdx).getPid();
        if (oldPosition < position)
          break;
        else if (oldPosition == position && oldPid >= pid)
          break;
        
        insertIdx++;
      }
      squadsSorted.add(insertIdx, currentSquad);
    }
    
    // Orders only fall along the sorted list, so a new group starts at each drop. This gives one
    // group per distinct order, from highest to lowest.
    int oldPosition = Integer.MAX_VALUE;
    for (int i = 0; i < squadsSorted.size(); i++) {
      SDMMatchSquad currentSquad = squadsSorted.get(i);
      int position = positionOrder.get(currentSquad.getPosition());
      if (position < oldPosition) {
        oldPosition = position;
        squadGroups.add(new ArrayList<SDMMatchSquad>());
      }
      squadGroups.get(squadGroups.size() - 1).add(currentSquad);
    }
    
    Log.d("SDMMatchSquad", squadsSorted.size() + " squads in " + squadGroups.size() + " positions");
    return squadGroups;
  }
  
  /**
   * Codes come from setPitchPosition, and 5 or any other unlisted code gives the unknown text.
   */
  public String getPositionName(Context context) {
    switch (position) {
    case -1:
      return context.getResources().getString(R.string.sdm_onbench);
    case 3:
      return context.getResources().getString(R.string.sdm_attacker);
    case 1:
      return context.getResources().getString(R.string.sdm_defender);
    case 0:
      return context.getResources().getString(R.string.sdm_goalkeeper);
    case 2:
      return context.getResources().getString(R.string.sdm_midfielder);
    case 4:
      return context.getResources().getString(R.string.sdm_coach);
    default:
      return context.getResources().getString(R.string.sdm_unknown);
    }
  }

  public void setHome(boolean isHome) {
    this.isHome = isHome;
  }

  /**
   * The position code is derived inside setPitchPosition. The entry is home when its own team id
   * equals the given tid.
   */
  public void parseJson(JSONObject json, int tid) {
    setMid(SdmUtils.optInt(json, "mid"));
    setPid(SdmUtils.optInt(json, "pid"));
    setPitchPosition(SdmUtils.optString(json, "pitch_position"));
    setShirtNumber(SdmUtils.optInt(json, "snumber"));
    int teamId = SdmUtils.optInt(json, "tid");
    setTid(teamId);
    setHome(teamId == tid);
  }
}
