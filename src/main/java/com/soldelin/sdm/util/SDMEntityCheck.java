package com.soldelin.sdm.util;

import com.soldelin.sdm.model.SDMEntity;

/**
 * Tells SDMEntityFragment.inflateView whether the entity can be bound yet.
 */
public interface SDMEntityCheck {
    Boolean check(SDMEntity entity);
}
