/*
 * A single-method callback that receives one untyped argument from its caller.
 */
package com.soldelin.sdm.util;

public interface Callback {
    void call(Object arg);
}
