/*
 * One statistic with a home count and an away count. nameId is the string resource that
 * SDMMatchStatView shows as the row label.
 */
package com.soldelin.sdm.match.model;

import java.io.Serializable;

public class SDMMatchStat implements Serializable{
  private static final long serialVersionUID = 2938978324561742121L;
  private int nameId;
  private int homeValue;
  private int awayValue;
  private String name = "";
  
  public SDMMatchStat() {

  }
  
  /**
   * Compares field by field. name starts empty and no shown member changes it, so it matches for
   * every instance built here.
   */
  public boolean equalsStat(SDMMatchStat other) {
    return other != null &&
        homeValue == other.homeValue &&
        awayValue == other.awayValue &&
        name.equals(other.name) &&
        nameId == other.nameId;
  }

  public int getAwayValue() {
    return awayValue;
  }

  public int getHomeValue() {
    return homeValue;
  }

  public int getNameId() {
    return nameId;
  }

  public SDMMatchStat(int nameId, int homeValue, int awayValue) {
    this.nameId = nameId;
    this.homeValue = homeValue;
    this.awayValue = awayValue;
  }
}
