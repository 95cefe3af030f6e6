/*
 * Pair of final references; AntiAddictionKit reads a cached user's token from firstParam and age
 * limit from secondParam.
 */
package com.tapsdk.antiaddiction.entities;

public class TwoTuple<U, V> {
    public final U firstParam;
    public final V secondParam;

    public TwoTuple(final U firstParam, final V secondParam) {
        this.firstParam = firstParam;
        this.secondParam = secondParam;
    }
}
