/*
 * Models an advertisement as an entity holding an image address and a click-through URL. Its
 * loader fetches the ad payload from the ads endpoint, parses it as JSON and builds a new instance
 * from it through fillFrom. attachTo copies another ad's fields in, or blanks them when given
 * null, and getClickListener opens the URL and records an analytics action.
 */
package com.soldelin.sdm.advertise;

import android.content.Context;
import android.view.View;

import com.soldelin.sdm.model.SDMEntity;
import com.soldelin.sdm.util.Analytics;
import com.soldelin.sdm.util.Response;
import com.soldelin.sdm.util.SDMFunction;
import com.soldelin.sdm.util.SdmUtils;
import com.soldelin.sdm.util.ServerRequester;

public class SDMAdvertise extends SDMEntity {
  private String url;

  public SDMAdvertise(Object object) {
    super(object);
  }

  @Override
  public SDMFunction<SDMEntity, Response> createLoader(SDMEntity entity) {
    return new SDMFunction<SDMEntity, Response>(entity) {
      @Override
      public synchronized Response apply(SDMEntity objectId) {
        // The current time in milliseconds is appended as the query, so each request URI differs.
        String uri = "https://ads.fanzone.example/mobile-ads?" + System.currentTimeMillis();

        ServerRequester requester = new ServerRequester();
        Response response = requester.requestWithRetry(uri, null, null, 5);
        response.setObject(new SDMAdvertise(new SdmUtils().parseJson(response.getMessage())));

        return response;
      }
    };
  }

  @Override
  public void fillFrom(Object object) {
    setImageAddress(SdmUtils.optString(object, "image"));
    setUrl(SdmUtils.optString(object, "url"));
    setDoFadeIn(false);
  }

  public void setUrl(String url) {
    this.url = url;
  }

  public String toString() {
    return getImageAddress() + "@" + getUrl();
  }

  public String getUrl() {
    return url;
  }

  @Override
  public void attachTo(SDMEntity that) {
    // Casting null yields null, so the blanking branch below is still reached for a null argument.
    SDMAdvertise another = (SDMAdvertise) that;
    if (another != null) {
      setUrl(another.getUrl());
      setImageAddress(another.getImageAddress());
    }
    else {
      setUrl("");
      setImageAddress("");
      setDoFadeIn(false);
    }
  }

  public View.OnClickListener getClickListener(final Context context) {
    return new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        SdmUtils.openUrl(getUrl(), context);
        Analytics.trackAction("SDMAdvertise", "fanzone");
      }
    };
  }

  // 1 is an image ad, 2 a video ad
  public int getAdType() {
    // Always reports an image ad, and the widget chooses its layout from this value.
    return 1;
  }
}
