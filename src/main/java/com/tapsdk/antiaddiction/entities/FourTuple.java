/*
 * Extends the three-value tuple with a final fourth value, so one object can carry four values of
 * unrelated types.
 */
package com.tapsdk.antiaddiction.entities;

/**
 * Four tuple
 */
public class FourTuple<U, V, W, X> extends ThreeTuple<U, V, W> {

    /**
     * fourth parameter
     */
    public final X fourthParam;

    public FourTuple(final U firstParam, final V secondParam, final W thirdParam, final X fourthParam) {
        // The parent constructor stores the first three values, and only the fourth is assigned
        // here.
        super(firstParam, secondParam, thirdParam);
        this.fourthParam = fourthParam;
    }

    /**
     * A static factory that lets the compiler infer all four type arguments from the call instead
     * of spelling them out.
     */
    public static <U, V, W, X> FourTuple<U, V, W, X> create(final U firstParam, final V secondParam,
                                                            final W thirdParam, final X fourthParam) {
        return new FourTuple<>(firstParam, secondParam, thirdParam, fourthParam);
    }

    /**
     * Labels the fourth value "fourthParam" to match the field name.
     */
    @Override
    public String toString() {
        // Each value is joined by string concatenation, so a null value prints as "null" rather
        // than throwing.
        return "FourTuple{" +
                "firstParam=" + firstParam +
                ", secondParam=" + secondParam +
                ", thirdParam=" + thirdParam +
                ", fourthParam=" + fourthParam +
                '}';
    }
}
