/*
 * Custom layout that inflates the ad view and shows an ad by its type. Type 2 hides the image at
 * 50 dp height, type 1 displays the image with a click handler at 48 dp, and a null ad only hides
 * the image.
 */
package com.soldelin.sdm.advertise;

import Com.valreto.soldelin.R;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.soldelin.sdm.util.view.SDMViewUtils;
import com.soldelin.sdm.view.SDMImageDisplay;

public class SDMAdvertiseWidget extends RelativeLayout {
  private ImageView adImage;

  public SDMAdvertiseWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
    LayoutInflater.from(context).inflate(R.layout.sdm_advertise, this);
    adImage = (ImageView) findViewById(R.id.soldelin_ad);
  }

  public
  ImageView getTarafariImageView() {
    return adImage;
  }

  /**
   * Must be called once the widget has layout params from its parent, since both ad branches write
   * getLayoutParams().height. Any other type leaves the view unchanged.
   */
  public void setAdvertise(SDMAdvertise advertise) {
    if (advertise != null) {
      int adType = advertise.getAdType();
      if (adType == 2) {
        adImage.setVisibility(GONE);
        getLayoutParams().height = SDMViewUtils.dpToPx(50, getContext());

      }
      else if (adType == 1) {
        adImage.setVisibility(VISIBLE);

        SDMImageDisplay.displayImage(advertise,
                                     adImage, false);
        adImage.setOnClickListener(advertise.getClickListener(getContext()));
        getLayoutParams().height = SDMViewUtils.dpToPx(48, getContext());
      }
    }
    else {
      adImage.setVisibility(GONE);
    }
  }
}
