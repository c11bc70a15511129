package com.soldelin.sdm.util;

/**
 * A function object that holds the argument it is to be applied to.
 */
public abstract class SDMFunction<A, R> {
    private A argument;

    public SDMFunction() {
    }

    public SDMFunction(A argument) {
        this.argument = argument;
    }

    public abstract R apply(A argument);

    /**
     * Applies the function to the argument it holds.
     */
    public R apply() {
        return apply(argument);
    }
}
