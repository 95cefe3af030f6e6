/*
 * Language is resolved in two layers: configSDKLocalizeWith sets a region default, and
 * changeGameSelectedLanguage sets an override that wins while it is nonzero.
 */
package com.tds.common.localize;

/**
 * The SDK's display language: the one the game selected, else the default of its region.
 */
public class LocalizeManager {
    private static final int LANGUAGE_ZH_HANS = 1;
    private static final int LANGUAGE_EN = 2;
    private static volatile int regionLanguage = LANGUAGE_ZH_HANS;
    // 0 while the game has selected none
    private static volatile int gameSelectedLanguage;

    public static void configSDKLocalizeWith(int regionType) {
        // Any region type other than 0 maps to English.
        regionLanguage = regionType == 0 ? LANGUAGE_ZH_HANS : LANGUAGE_EN;
    }

    public static void changeGameSelectedLanguage(int language) {
        gameSelectedLanguage = language;
    }

    public static int getGameSelectedLanguage() {
        // Example: region type 1 and no selection give 2 (LANGUAGE_EN);
        // changeGameSelectedLanguage(0) clears the override again.
        return gameSelectedLanguage != 0 ? gameSelectedLanguage : regionLanguage;
    }
}
