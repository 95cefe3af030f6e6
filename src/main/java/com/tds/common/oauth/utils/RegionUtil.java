/*
 * Static helper that maps an int region code onto one of RegionType's two constants and never
 * returns null.
 */
package com.tds.common.oauth.utils;

import com.tds.common.oauth.RegionType;

public class RegionUtil {
    /**
     * TapConfig's regionType 0 is CN, any other value IO.
     */
    public static RegionType getRegionType(int regionType) {
        return regionType == 0 ? RegionType.CN : RegionType.IO;
    }
}
