/*
 * A broadcaster entity filled from a JSON object. fillFrom reads the id, the two names and a url,
 * then marks the entity ready and full. The create override lets SDMEntity code build new
 * instances from JSON.
 */
package com.soldelin.sdm.match.model;

import Com.valreto.soldelin.R;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.SdmUtils;

public class SDMBroadcaster extends SDMEntity {
  
  private String url;
  private String nameFA;
  private String nameEN;
  
  public SDMBroadcaster(int id) {
    super(id);
    // Blank defaults, so an instance built from an id returns empty text rather than null from
    // getUrl and getLocalizedName.
    url = nameEN = nameFA = "";
  }
  
  @Override
  public SDMEntity create(Object json) {
    return new SDMBroadcaster(json);
  }
  
  public SDMBroadcaster(Object json) {
    super(json);
  }

  @Override
  public void fillFrom(Object json) {
    setId(SdmUtils.optInt(json, "brid"));
    setNameFA(SdmUtils.optString(json, "name_fa"));
    setNameEN(SdmUtils.optString(json, "name_en"));
    setUrl(SdmUtils.optString(json, "url"));
    setReady(true);
    setFull(true);
  }
  
  /**
   * Prefers nameFA whenever it is non-empty and falls back to nameEN otherwise.
   */
  public String getLocalizedName(int idx) {
    return nameFA.length() > 0 ? nameFA: nameEN;
  }

  @Override
  public String getImageAddress() {
    // An id of 0 or less gives an empty address. Any other id becomes the image file name under a
    // fixed remote path.
    return getId() > 0 ?
        "http://images.example/sites/default/files/broadcasters/64x64/" + 
        getId() + ".png" : "";
  }

  @Override
  public int getEmptyImage() {
    return R.drawable.sdm_shield;
  }

  public void setNameFA(String nameFA) {
    this.nameFA = nameFA;
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String getUrl() {
    return url;
  }

  public void setNameEN(String nameEN) {
    this.nameEN = nameEN;
  }  
}
