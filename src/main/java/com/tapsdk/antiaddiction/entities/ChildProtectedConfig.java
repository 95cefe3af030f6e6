/*
 * Read by the device-side play check, which turns the curfew ends into seconds since midnight and
 * subtracts today's play from the limit that applies.
 */
package com.tapsdk.antiaddiction.entities;

import com.tds.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Play rules for minors: a night curfew window ("HH:mm", wrapping past midnight; equal ends mean
 * none) and daily limits in seconds.
 */
public class ChildProtectedConfig implements Serializable {

    /**
     * Parsed as "HH:mm"; a null value, or one without ':', counts as 0.
     */
    @SerializedName("night_strict_start")
    public String nightStrictStart;

    @SerializedName("night_strict_end")
    public String nightStrictEnd;

    @SerializedName("child_common_time_limit")
    public int childCommonTimeLimit;

    @SerializedName("child_holiday_time_limit")
    public int childHolidayTimeLimit;
}
