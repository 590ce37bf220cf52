/*
 * Hands out one lazily created shared instance under a lock; its getInt passes each server
 * property to ConfigManager's getIntProperty and keeps no values itself.
 */
package com.zalmelin.properties;

import com.zalmelin.config.ConfigManager;

/**
 * The properties of the server the client is connected to.
 */
public final class ServerProperties {

    private static ServerProperties instance;

    private ServerProperties() {
    }

    public static synchronized ServerProperties getInstance() {
        if (null == instance) {
            instance = new ServerProperties();
        }
        return instance;
    }

    public int getInt(final ServerProperty property) {
        return ConfigManager.getInstance().getIntProperty(property);
    }
}
