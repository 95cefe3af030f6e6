/*
 * Adds a third final slot to TwoTuple; the constructor stores the given reference as it is.
 */
package com.tapsdk.antiaddiction.entities;

public class ThreeTuple<U, V, W> extends TwoTuple<U, V> {
    public final W thirdParam;

    public ThreeTuple(final U firstParam, final V secondParam, final W thirdParam) {
        super(firstParam, secondParam);
        this.thirdParam = thirdParam;
    }
}
