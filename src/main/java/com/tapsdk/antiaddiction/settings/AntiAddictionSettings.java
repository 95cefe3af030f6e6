/*
 * Keeps anti-addiction state in one process-wide instance. The common config lives only in memory.
 * Per-user data goes to the private preference file tds_anti_addiction, under keys that end in the
 * user id. A user's token and age limit are written together and read back with defaults when
 * absent. Standalone play time is kept under one key per user and local day.
 */
package com.tapsdk.antiaddiction.settings;

import android.content.Context;
import android.content.SharedPreferences;

import com.tapsdk.antiaddiction.entities.CommonConfig;
import com.tapsdk.antiaddiction.entities.TwoTuple;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The fetched common config (in memory), and per user in SharedPreferences: the last
 * anti-addiction token and age limit, and the seconds played today in standalone mode.
 */
public class AntiAddictionSettings {
    private static final AntiAddictionSettings INSTANCE = new AntiAddictionSettings();

    /**
     * Volatile, so a config set on one thread is seen by reads on others; it is null until
     * setCommonConfig runs.
     */
    private volatile CommonConfig commonConfig;

    public static AntiAddictionSettings getInstance() {
        return INSTANCE;
    }

    public CommonConfig getCommonConfig() {
        return commonConfig;
    }

    public void setCommonConfig(CommonConfig commonConfig) {
        this.commonConfig = commonConfig;
    }

    /**
     * firstParam is the token ("" when none), secondParam the age limit (-1 when none).
     */
    public TwoTuple<String, Integer> getCachedUserInfo(Context context, String user) {
        SharedPreferences sp = preferences(context);
        return new TwoTuple<>(sp.getString("token_" + user, ""), sp.getInt("age_limit_" + user, -1));
    }

    public void saveUserInfo(Context context, String user, String token, int ageLimit) {
        // Both keys go in one edit, so once applied a reader never sees a new token paired with an
        // old age limit.
        preferences(context).edit().putString("token_" + user, token)
                .putInt("age_limit_" + user, ageLimit).apply();
    }

    /**
     * Adds seconds to the user's play time of today and returns the new total.
     */
    public synchronized long addTodayPlayTime(Context context, String user, long seconds) {
        // The key changes with the local calendar day, so each new day starts again from 0; keys
        // of past days stay in the file.
        String key = "played_" + user + "_"
                + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        SharedPreferences sp = preferences(context);
        // The synchronized method makes read, add and write one step for this instance, so two
        // adds at once are not lost. For example, 600 seconds saved today plus 60 returns 660.
        long total = sp.getLong(key, 0) + seconds;
        sp.edit().putLong(key, total).apply();
        return total;
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("tds_anti_addiction", Context.MODE_PRIVATE);
    }
}
