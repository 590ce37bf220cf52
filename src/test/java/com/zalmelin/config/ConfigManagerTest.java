/*
 * Checks that ConfigManager takes its modules and server properties from the connected server.
 * After reset() no module named in Modules is held, and a module granted on the server shows only
 * after the next reset(). A property reads as the server's value or its default.
 */
package com.zalmelin.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.zalmelin.client.ClientFixture;
import com.zalmelin.modules.Modules;
import com.zalmelin.properties.ServerProperty;
import com.zalmelin.standin.StandInServer;

import java.lang.reflect.Field;

import org.junit.Test;

/**
 * The modules and the server properties are the server's, asked once a connection (until reset()); nothing is
 * granted locally, and a property the server has not set reads as its default.
 */
public class ConfigManagerTest {

    @Test
    public void modulesAreTheServersLicenceUntilReset() throws Exception {
        final StandInServer server = ClientFixture.server();
        ConfigManager.getInstance().reset();
        // Every public field of Modules is read reflectively as its String value, so constants
        // added later are covered too.
        for (final Field constant : Modules.class.getFields()) {
            assertFalse(constant.getName(), ConfigManager.getInstance().hasModule((String) constant.get(null)));
        }

        server.grantModule(Modules.LINKS);
        try {
            // The grant is not seen before reset(), because the module list was already fetched
            // for this connection.
            assertFalse(ConfigManager.getInstance().hasModule(Modules.LINKS));
            ConfigManager.getInstance().reset();
            assertTrue(ConfigManager.getInstance().hasModule(Modules.LINKS));
            assertFalse(ConfigManager.getInstance().hasModule(Modules.RIGHTS));
        }
        finally {
            // The finally block revokes the module and resets again, so later tests see the
            // original licence.
            server.revokeModule(Modules.LINKS);
            ConfigManager.getInstance().reset();
        }
    }

    @Test
    public void propertiesAreTheServersOrTheDefault() throws Exception {
        // server() is called only to make sure a connection exists before the properties are read.
        ClientFixture.server();
        assertEquals("true", ConfigManager.getInstance().getProperty(ServerProperty.USEDATABASE));
        assertEquals(8, ConfigManager.getInstance().getIntProperty(ServerProperty.NB_CATEGORIES));
        assertFalse(ConfigManager.getInstance().getBooleanProperty(ServerProperty.NT_AUTO_LOGON));
    }
}
