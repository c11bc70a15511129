/*
 * Holds one match event, with its type code, player, team, minute text and home flag, parsed from
 * a JSON object. It also turns a JSON array of events into groups ordered by minute for display.
 * Type codes map to localized names and drawable ids. buildEventGroups drops the codes that
 * isKnownType rejects. areEventGroupsEqual compares two groupings by group count, group sizes and
 * first minutes.
 */
package com.soldelin.sdm.match.model;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.util.Log;

import com.soldelin.sdm.util.SdmUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

public class SDMEvent implements Serializable {
  
  private static final long serialVersionUID = 2938978404561741915L;
  private int type;
  private int pid;
  private int tid;
  private int mid;
  private String minute;
  private boolean isHome;
  
  /**
   * minute stays "", so getMinute gives 0 until setMinute is given digits.
   */
  public SDMEvent(){
    minute = "";
  }
  
  /**
   * tid is the home team id, and isHome is set when the event's own team id equals it.
   */
  public SDMEvent(JSONObject json, int tid) {
    parseJson(json, tid);
  }
  
  public void setPid(int pid) {
    this.pid = pid;
  }

  public void setTid(int tid) {
    this.tid = tid;
  }

  /**
   * Parsed on every call: the first run of digits, so stoppage time "45+2" gives 45 and a text
   * without digits gives 0. The text itself is still available from getMinuteText.
   */
  public int getMinute() {
    return SdmUtils.parseLeadingInt(minute);
  }
  
  public int getPid() {
    return pid;
  }

  public int getTid() {
    return tid;
  }

  public int getType() {
    return type;
  }
  
  public boolean isHome() {
    return isHome;
  }

  /**
   * Code 15 has a name and an icon below but is not accepted here, so buildEventGroups drops it.
   */
  public boolean isKnownType() {
    switch (type) {
    case 2:
    case 3:
    case 4:
    case 1:
    case 9:
    case 7:
    case 8:
    case 5:
    case 6:
      return true;
    default:
      return false;
    }
  }
  
  public void setMinute(String minute) {
    this.minute = minute;
  }

  public String getMinuteText() {
    return minute;
  }
  
  public String getTypeName(Context context) {
    switch (type) {
    case 2:
      return context.getString(R.string.sdm_yellow_card);
    case 3:
      return context.getString(R.string.sdm_yellow_card2);
    case 4:
      return context.getString(R.string.sdm_red_card);
    case 1:
      return context.getString(R.string.sdm_goal);
    case 9:
      return context.getString(R.string.sdm_own_goal);
    case 7:
      return context.getString(R.string.sdm_penalty_goal);
    case 15:
      return context.getString(R.string.sdm_no_event);
    case 8:
      return context.getString(R.string.sdm_penalty_missed);
    case 5:
      return context.getString(R.string.sdm_subin);
    case 6:
      return context.getString(R.string.sdm_subout);
    default:
      return "";
    }
  }
  
  /**
   * Drawables are looked up by name at runtime, so the result is 0 when a name has no matching
   * drawable as well as for unhandled codes. Substitution icons (codes 5 and 6) use the right-hand
   * variant for home events and the left-hand variant for away events.
   */
  public int getTypeIconResId(Context context) {
    switch (type) {
    case 2:
      return context.getResources().getIdentifier("sdm_yc", "drawable", context.getPackageName());
    case 3:
      return context.getResources().getIdentifier("sdm_yc2", "drawable", context.getPackageName());
    case 4:
      return context.getResources().getIdentifier("sdm_rc", "drawable", context.getPackageName());
    case 1:
      return context.getResources().getIdentifier("sdm_ball", "drawable", context.getPackageName());
    case 9:
      return context.getResources().getIdentifier("sdm_own_goal", "drawable", context.getPackageName());
    case 7:
      return context.getResources().getIdentifier("sdm_penalty", "drawable", context.getPackageName());
    case 15:
      return context.getResources().getIdentifier("sdm_hour", "drawable", context.getPackageName());
    case 8:
      return context.getResources().getIdentifier("sdm_penalty_missed", "drawable", context.getPackageName());
    case 5:
      return isHome() ? 
          context.getResources().getIdentifier("sdm_subin_right", "drawable", context.getPackageName()):
            context.getResources().getIdentifier("sdm_subin_left", "drawable", context.getPackageName());
    case 6:
      return isHome() ? 
          context.getResources().getIdentifier("sdm_subout_right", "drawable", context.getPackageName()):
            context.getResources().getIdentifier("sdm_subout_left", "drawable", context.getPackageName());
    default:
      return 0;
    }
  }

  public void setType(int type) {
    this.type = type;
  }

  public void setHome(boolean isHome) {
    this.isHome = isHome;
  }

  /**
   * The instance itself is not read. tid is passed to each parsed event to set its home flag, and
   * a null array gives an empty result.
   */
  public List<List<SDMEvent>> buildEventGroups(JSONArray events, int tid) {
    List<List<SDMEvent>> groups = new ArrayList<List<SDMEvent>>();
    List<SDMEvent> eventList = new ArrayList<SDMEvent>();
    if (events != null) {
      for (int i = 0; i < events.size(); i++) {
        JSONObject json = (JSONObject) events.get(i);
        SDMEvent newEvent = new SDMEvent(json, tid);
        if (!newEvent.isKnownType()) {
          Log.d("SDMEvent", "Event of type " + newEvent.getType() + " is not supported!");
          continue;
        }
        // Insertion sort by getMinute: each new event goes before the first event with an equal or
        // later minute, so events sharing a minute come out in reverse arrival order. Example:
        // arrivals at minutes 10, 45, 10 end as the second 10, then the first 10, then 45.
        int insertIdx = 0;
        while (insertIdx < eventList.size() && 
            eventList.get(insertIdx).getMinute() < newEvent.getMinute())
          insertIdx++;
        eventList.add(insertIdx, newEvent);
      }
    }
    // A new group starts whenever the minute rises, and since the list is sorted each group holds
    // exactly one minute's events. MIN_VALUE makes the first event always open a group.
    int oldMinute = Integer.MIN_VALUE;
    for (int i = 0; i < eventList.size(); i++) {
      int minute = eventList.get(i).getMinute();
      int eventType = eventList.get(i).getType();
      if (minute > oldMinute) {
        oldMinute = minute;
        groups.add(new ArrayList<SDMEvent>());
      }
      // Each type-6 event is inserted at index 0 of its group, so with two of them in one minute
      // the later-added one comes first.
      if (eventType == 6)
        // If it's a substitution it should be shown before in event views
        groups.get(groups.size() - 1).add(0, eventList.get(i));
      else
        groups.get(groups.size() - 1).add(eventList.get(i));
    }
    return groups;
  }

  /**
   * The minute is kept as raw text, and getMinute parses it on each call.
   */
  public void parseJson(JSONObject json, int tid) {
    setPid(SdmUtils.optInt(json, "pid"));
    int teamId = SdmUtils.optInt(json, "tid");
    setTid(teamId);
    setHome(teamId == tid);
    setMinute(SdmUtils.optString(json, "minute"));
    setType(SdmUtils.optInt(json, "type"));
  }
  
  /**
   * Two groupings match when they have the same number of groups, each pair of groups has the same
   * size, and their first events share a minute. Types and players are not compared, so an event
   * swapped for another at the same minute still counts as equal.
   */
  public static synchronized boolean areEventGroupsEqual(
      List<List<SDMEvent>> list1, List<List<SDMEvent>> list2) {
    
    if (list1 == list2)
      return true;
    
    if (list1 == null || list2 == null)
      return false;
    
    if (list1.size() != list2.size())
      return false;
    
    for (int i = 0; i < list1.size(); i++) {
      List<SDMEvent> l1 = list1.get(i);
      List<SDMEvent> l2 = list2.get(i);
      if (l1 == l2)
        continue;
      
      if (l1 == null || l2 == null)
        return false;
      
      if (l1.size() != l2.size())
        return false;
      
      if (l1.size() == 0)
        return true;
      
      // Only check for minutes.
      // All events in a group have the same minute, so we can compare the first one
      if (l1.get(0).getMinute() != l2.get(0).getMinute())
        return false;
    }
    return true;
  }
}
