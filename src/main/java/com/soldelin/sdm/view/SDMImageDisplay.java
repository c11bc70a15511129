/*
 * Loads an imagable's picture into an ImageView with Universal Image Loader, and falls back to an
 * alternate address when the main one is not found. The outcome is recorded on both sides: flags
 * on the imagable, and the view's tag, set to 1 when loaded and 0 when failed. Callers that pass
 * skipIfTagged use that tag to avoid reloading. Items without an image or a URL get their empty
 * image resource set directly.
 */
package com.soldelin.sdm.view;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.soldelin.sdm.model.SDMImagable;

import java.io.FileNotFoundException;

public class SDMImageDisplay {
    /**
     * The class-wide lock covers only the setup of a request; the listener callbacks run later,
     * outside it.
     */
    public static synchronized void displayImage(final SDMImagable imagable, final ImageView imageView, final boolean skipIfTagged) {
        if(imagable != null && imageView != null) {
            if(imagable.hasImage() && imagable.hasImageUrl()){
                // a tag is set once a previous load has finished or failed
                if(skipIfTagged && imageView.getTag() != null)
                    return;

                DisplayImageOptions.Builder optBuilder =new DisplayImageOptions.Builder();
                optBuilder.showImageOnLoading(imagable.getEmptyImage());
                optBuilder.showImageOnFail(imagable.getEmptyImage());
                optBuilder.cacheInMemory(true);
                optBuilder.cacheOnDisk(imagable.isDiskCache());
                // The fade is used only while the image has never loaded, so later redraws of the
                // same imagable appear at once.
                if(imagable.isDoFadeIn() && !imagable.isImageLoaded())
                    optBuilder.displayer(new FadeInBitmapDisplayer(450));
                // After a not-found failure the alternate address replaces the main one for all
                // later loads of this imagable.
                String adr = imagable.isImageNotFound() ? imagable.getAltImageAddress() : imagable.getImageAddress();

                ImageLoader.getInstance().displayImage(adr,
                        imageView, optBuilder.build(), new SimpleImageLoadingListener() {
                            @Override
                            public void onLoadingStarted(String imageUri, View view) {}

                            @Override
                            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                imagable.setHasImage(true);
                                imagable.setImageLoaded(true);
                                imageView.setTag(1);
                            }


                            @Override
                            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                // Retries with the alternate address only for a not-found cause,
                                // when an alternate exists and the failed URI was not already that
                                // alternate. The recursive call picks the alternate because
                                // imageNotFound is now set. Any other failure marks the image
                                // absent, so a later call falls to the empty resource.
                                if(failReason.getCause() instanceof FileNotFoundException
                                        && imagable.hasAltImageAddress()
                                        && !imagable.getAltImageAddress().equals(imageUri)) {
                                    imagable.setImageNotFound(true);
                                    SDMImageDisplay.displayImage(imagable, imageView, skipIfTagged);
                                }
                                else {
                                    imagable.setHasImage(false);
                                    imageView.setTag(0);
                                }
                            }

            @Override
            public void onLoadingCancelled(String s, View view) {}
        });
        		
            } else {
                imageView.setImageResource(imagable.getEmptyImage());
            }
        }

    }

}
