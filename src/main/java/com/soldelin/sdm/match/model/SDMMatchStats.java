/*
 * A match statistics entity built from one JSON object. fillFrom reads the match id and eleven
 * home/away pairs into a fixed-order list of SDMMatchStat, each labeled by a string resource.
 * areEqual compares two such entities stat by stat at each index.
 */
package com.soldelin.sdm.match.model;

import Com.valreto.soldelin.R;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SdmUtils;

import java.util.ArrayList;
import java.util.List;

public class SDMMatchStats extends SDMEntity {
  
  /**
   * Null until fillFrom runs, and hasStats guards against that.
   */
  private List<SDMMatchStat> list;
  
  public SDMMatchStats(Object json) {
    super(json);
  }
  
  /**
   * Two entities whose lists are both null count as equal. So do lists of equal length whose stats
   * match at every index, which means the order of the stats matters.
   */
  public static synchronized boolean areEqual(
      SDMMatchStats ms1, SDMMatchStats ms2) {
    
    if (ms1 == ms2)
      return true;
    
    if (ms1 == null || ms2 == null)
      return false;
    
    if (ms1.getStats() == ms2.getStats()) {
      // both should be null or the same 
      return true;
    }
    
    if (ms1.getStats() == null || ms2.getStats() == null)
      return false;
    
    if (ms1.getStats().size() != ms2.getStats().size())
      return false;
    
    List<SDMMatchStat> s1 = ms1.getStats();
    List<SDMMatchStat> s2 = ms2.getStats();
    
    for (int i = 0; i < s1.size(); i++) {
      if (!s1.get(i).equalsStat(s2.get(i)))
        return false;
    }
    
    return true;
  }

  @Override
  public void fillFrom(Object json) {
    setId(SdmUtils.optInt(json, "mid"));
    // A fresh list is built on each call, so refilling replaces the earlier stats. The order of
    // the adds fixes both the row order and the index pairing that areEqual relies on.
    list = new ArrayList<SDMMatchStat>();
    list.add(new SDMMatchStat(
        R.string.sdm_attack, 
        SdmUtils.optInt(json, "home_attack"), 
        SdmUtils.optInt(json, "away_attack")));
    list.add(new SDMMatchStat(
        R.string.sdm_offside, 
        SdmUtils.optInt(json, "home_offside"), 
        SdmUtils.optInt(json, "away_offside")));
    list.add(new SDMMatchStat(
        R.string.sdm_foul, 
        SdmUtils.optInt(json, "home_foul"), 
        SdmUtils.optInt(json, "away_foul")));
    list.add(new SDMMatchStat(
        R.string.sdm_shot_on, 
        SdmUtils.optInt(json, "home_shot_on"), 
        SdmUtils.optInt(json, "away_shot_on")));
    list.add(new SDMMatchStat(
        R.string.sdm_shot_off, 
        SdmUtils.optInt(json, "home_shot_off"), 
        SdmUtils.optInt(json, "away_shot_off")));
    list.add(new SDMMatchStat(
        R.string.sdm_shot_wood, 
        SdmUtils.optInt(json, "home_shot_wood"), 
        SdmUtils.optInt(json, "away_shot_wood")));
    list.add(new SDMMatchStat(
        R.string.sdm_shot_block, 
        SdmUtils.optInt(json, "home_shot_block"), 
        SdmUtils.optInt(json, "away_shot_block")));
    list.add(new SDMMatchStat(
        R.string.sdm_freekick, 
        SdmUtils.optInt(json, "home_freekick"), 
        SdmUtils.optInt(json, "away_freekick")));
    list.add(new SDMMatchStat(
        R.string.sdm_corner, 
        SdmUtils.optInt(json, "home_corner"), 
        SdmUtils.optInt(json, "away_corner")));
    list.add(new SDMMatchStat(
        R.string.sdm_goalkick, 
        SdmUtils.optInt(json, "home_goalkick"), 
        SdmUtils.optInt(json, "away_goalkick")));
    list.add(new SDMMatchStat(
        R.string.sdm_throwin, 
        SdmUtils.optInt(json, "home_throwin"), 
        SdmUtils.optInt(json, "away_throwin")));
  }

  public List<SDMMatchStat> getStats() {
    return list;
  }
  
  /**
   * After fillFrom the list always holds eleven entries, so this is false only before filling.
   */
  public boolean hasStats() {
    return list != null && list.size() > 0;
  }
}
