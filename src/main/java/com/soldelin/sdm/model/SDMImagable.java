/*
 * Holds image state for entities: a primary and an alternate image address, a placeholder
 * resource, and flags for whether an image exists, has loaded or was not found, whether to fade it
 * in and whether to cache it on disk. Addresses start empty, so hasImageUrl and hasAltImageAddress
 * return false until an address is set or the getter is overridden.
 */
package com.soldelin.sdm.model;

import java.io.Serializable;

public class SDMImagable implements Serializable {

    private static final long serialVersionUID = 2930978324561742215L;

    private String imageAddress = "";
    private String altImageAddress = "";
    /**
     * Resource id of the placeholder, 0 until set; SDMCountry overrides getEmptyImage instead of
     * setting it.
     */
    private int emptyImage;
    private boolean hasImage = true;
    private boolean imageLoaded = false;
    private boolean imageNotFound = false;
    private boolean doFadeIn = true;
    private boolean diskCache = true;

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public String getImageAddress() {
        return this.imageAddress;
    }

    public int getEmptyImage() {
        return emptyImage;
    }

    public boolean hasAltImageAddress() {
        String address = getAltImageAddress();
        return (address != null) && address.length() > 0;
    }

    public boolean hasImage() {
        return(hasImage);
    }

    public boolean hasImageUrl() {
        // Goes through getImageAddress, so an address built by a subclass such as SDMCountry is
        // counted. A null address and an empty one both mean no URL.
        String address = getImageAddress();
        return (address != null) && (address.length() > 0);
    }

    public boolean isDiskCache() {
        return diskCache;
    }

    public boolean isDoFadeIn() {
        return doFadeIn;
    }

    /**
     * Returns this so calls can be chained.
     */
    public SDMImagable setDoFadeIn(boolean doFadeIn) {
        this.doFadeIn = doFadeIn;
        return this;
    }

    public boolean isImageLoaded() {
        return imageLoaded;
    }

    public void setImageLoaded(boolean imageLoaded) {
        this.imageLoaded = imageLoaded;
    }

    public boolean isImageNotFound() {
        return imageNotFound;
    }

    public void setImageNotFound(boolean imageNotFound) {
        this.imageNotFound = imageNotFound;
    }

    public void setDiskCache(boolean shouldCache) {
        this.diskCache = shouldCache;
    }

    public void setEmptyImage(int emptyImage) {
        this.emptyImage = emptyImage;
    }

    public void setImageAddress(String address) {
        imageAddress = address;
    }

    public void setAltImageAddress(String altImageAddress) {
        this.altImageAddress = altImageAddress;
    }

    public String getAltImageAddress() {
        return this.altImageAddress;
    }
}
