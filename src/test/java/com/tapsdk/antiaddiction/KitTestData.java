/*
 * Static helpers shared by the kit and UI tests: resetting the kit's static flags by reflection,
 * writing the stub's rule properties, and generating valid ID numbers for a given age.
 */
package com.tapsdk.antiaddiction;

import stubserver.AntiAddictionStub;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

/** What the kit and UI tests share: the kit's static state, the stand-in's rules, ID numbers. */
public final class KitTestData {
    private KitTestData() {
    }

    /** The kit keeps its state in statics: a test that needs it fresh makes it uninitialised. */
    public static void resetKit() throws Exception {
        // With both flags false, AntiAddictionKit.initialized() reads false again, as the UI test
        // asserts after a failed init.
        for (String name : new String[]{"initialized", "standalone"}) {
            Field field = AntiAddictionKit.class.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, false);
        }
    }

    public static void rules(String start, String end, int limit) {
        AntiAddictionStub.RULES.addProperty("night_strict_start", start);
        AntiAddictionStub.RULES.addProperty("night_strict_end", end);
        AntiAddictionStub.RULES.addProperty("child_common_time_limit", limit);
        // The holiday limit gets the same value, so results don't depend on whether today is a
        // holiday.
        AntiAddictionStub.RULES.addProperty("child_holiday_time_limit", limit);
    }

    /** ID number (GB 11643) of someone who turned `years` yesterday. */
    public static String id(int years) {
        String base = "110101" + LocalDate.now().minusYears(years).minusDays(1).format(DateTimeFormatter.BASIC_ISO_DATE) + "123";
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // (1 << (17 - i)) % 11 gives the weights 7, 9, 10, 5 and so on, ending in 2. For
            // example, 2^17 = 131072 and 131072 % 11 = 7.
            sum += (base.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        // The remainder picks the check character: remainder 2 gives X, and remainder 10 gives 2.
        return base + "10X98765432".charAt(sum % 11);
    }
}
