package com.tapsdk.antiaddiction.entities;

/**
 * Four tuple
 */
public class FourTuple<U, V, W, X> extends ThreeTuple<U, V, W> {

    /**
     * fourth parameter
     */
    public final X fourTuple;

    /**
     * The first three values are stored by ThreeTuple; only the fourth value is held here.
     */
    public FourTuple(final U firstParam, final V secondParam, final W thirdParam, final X fourParam) {
        super(firstParam, secondParam, thirdParam);
        this.fourTuple = fourParam;
    }

    /**
     * Factory that lets the caller's context infer all four type arguments.
     */
    public static <U, V, W, X> FourTuple<U, V, W, X> create(final U firstParam, final V secondParam,
                                                            final W thirdParam, final X fourParam) {
        return new FourTuple<>(firstParam, secondParam, thirdParam, fourParam);
    }

    /**
     * Labels the fourth value "fourTuple" to match the field name.
     */
    @Override
    public String toString() {
        return "FourTuple{" +
                "firstParam=" + firstParam +
                ", secondParam=" + secondParam +
                ", thirdParam=" + thirdParam +
                ", fourTuple=" + fourTuple +
                '}';
    }
}
