/*
 * Wraps a match as an SDMEntity for lineup data. A non-null match passes its full flag on and
 * marks the wrapper ready, while a null one only resets the reference.
 */
package com.soldelin.sdm.match.model;

import com.soldelin.sdm.model.SDMEntity;

public class SDMMatchSquads extends SDMEntity {
  
  private SDMMatch match;

  public SDMMatchSquads(SDMMatch match) {
    setMatch(match);
  }
  
  public void setMatch(SDMMatch match) {
    this.match = match;
    if (match != null) {
      setFull(match.isFull());
      setReady(true);
    }
  }
  
  public SDMMatch getMatch() {
    return match;
  }
}
