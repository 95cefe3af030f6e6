package com.tapsdk.antiaddiction.config;

/**
 * Options of the deprecated init path. It carries nothing the kit reads: that path runs without
 * Tap login.
 */
@Deprecated
public class AntiAddictionFunctionConfig {
}
