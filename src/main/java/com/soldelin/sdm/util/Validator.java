/*
 * A single check that reports whether the implementer's current state passes.
 */
package com.soldelin.sdm.util;

public interface Validator {
    boolean isValid();
}
