/*
 * Enum singleton whose volatile field lets UI threads see a prompt set elsewhere.
 */
package com.tapsdk.antiaddiction.utils;

import com.tapsdk.antiaddiction.entities.Prompt;

/**
 * Prompts of the fetched common config that the UI shows.
 */
public enum UIConfigHelper {
    INSTANCE;

    public volatile Prompt tapAuthorizationTipsPrompt;
}
