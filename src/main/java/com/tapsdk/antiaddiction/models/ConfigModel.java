/*
 * Loads the game's common config from the service and hands it to the two places that read it:
 * AntiAddictionSettings, whose copy supplies the device-side play check's rules, prompts and
 * holidays, and UIConfigHelper, which takes the authorization tip. Nothing happens until the
 * returned Observable is subscribed. Both stores are updated inside map, on the thread that runs
 * the request.
 */
package com.tapsdk.antiaddiction.models;

import android.content.Context;

import com.tapsdk.antiaddiction.entities.CommonConfig;
import com.tapsdk.antiaddiction.entities.Prompt;
import com.tapsdk.antiaddiction.reactor.Observable;
import com.tapsdk.antiaddiction.reactor.functions.Func1;
import com.tapsdk.antiaddiction.rest.api.AntiAddictionApi;
import com.tapsdk.antiaddiction.settings.AntiAddictionSettings;
import com.tapsdk.antiaddiction.skynet.Skynet;
import com.tapsdk.antiaddiction.utils.UIConfigHelper;

import java.util.List;

public class ConfigModel {

    /**
     * Fetches the game's common config, keeps it in AntiAddictionSettings and takes the login account's
     * authorization tips from ui_config's first auth_identify_words entry, then emits true.
     */
    public Observable<Boolean> fetchAndSetupCommonConfigAsync(Context context, String clientId) {
        // Needs the Retrofit registered by AntiAddictionKit.init.
        AntiAddictionApi antiAddictionApi = Skynet.getService(Skynet.RETROFIT_FOR_ANTI_ADDICTION,
                AntiAddictionApi.class);
        return antiAddictionApi.fetchCommonConfig(clientId).map(new Func1<CommonConfig, Boolean>() {
            @Override
            public Boolean call(CommonConfig commonConfig) {
                AntiAddictionSettings.getInstance().setCommonConfig(commonConfig);
                List<Prompt> prompts = commonConfig.uiConfig == null ? null
                        : commonConfig.uiConfig.authIdentifyPromptList;
                // Set to null when the list is missing or empty, so a tip from an earlier config
                // does not linger.
                UIConfigHelper.INSTANCE.tapAuthorizationTipsPrompt =
                        prompts == null || prompts.isEmpty() ? null : prompts.get(0);
                return true;
            }
        });
    }
}
