package com.tapsdk.antiaddiction.models;

/**
 * 0 means no restriction; the other values name the active restriction kind.
 */
public interface StrictType {
    /**
     * no strict mode
     */
    int NONE = 0;
    /**
     * night strict
     */
    int NIGHT = 1;
    /**
     * time limit
     */
    int TIME_LIMIT = 2;

    @interface Type {
    }
}
