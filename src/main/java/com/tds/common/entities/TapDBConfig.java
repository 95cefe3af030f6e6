/*
 * Analytics options carried inside TapConfig: an on switch, a channel and a game version.
 */
package com.tds.common.entities;

public class TapDBConfig {
    /**
     * Enabled unless setEnable(false) is called; channel and gameVersion stay null until set.
     */
    private boolean enable = true;
    private String channel;
    private String gameVersion;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getGameVersion() {
        return gameVersion;
    }

    public void setGameVersion(String gameVersion) {
        this.gameVersion = gameVersion;
    }
}
