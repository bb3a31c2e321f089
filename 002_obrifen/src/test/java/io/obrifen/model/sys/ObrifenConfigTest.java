/*
 * Checks the order in which ObrifenConfig resolves a key: an override set in code, then a system
 * property, then the properties file, then the external provider, then the caller's default.
 * Overrides, the provider and system properties are all process-wide, so reset clears all three
 * after each test.
 */
package io.obrifen.model.sys;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ObrifenConfigTest {

    @AfterEach
    void reset() {
        ObrifenConfig.clearOverrides();
        ObrifenConfig.setExternalProvider(null);
        System.clearProperty("cfgtest.sys");
        System.clearProperty("cfgtest.override");
        System.clearProperty("cfgtest.flag");
    }

    @Test
    void resolutionOrder() {
        // obrifen.properties (test resources) sets cfgtest.file, .sys and .override
        ObrifenConfig.setExternalProvider(k -> k.startsWith("cfgtest.") ? "provider" : null);
        System.setProperty("cfgtest.sys", "sys");
        System.setProperty("cfgtest.override", "sys");
        ObrifenConfig.setProperty("cfgtest.override", "override");
        // An override wins over both a system property and the file.
        assertEquals("override", ObrifenConfig.getProperty("cfgtest.override"));
        // A system property wins over the file's value.
        assertEquals("sys", ObrifenConfig.getProperty("cfgtest.sys"));
        assertEquals("file", ObrifenConfig.getProperty("cfgtest.file"));
        // No source ahead of the provider holds cfgtest.other.
        assertEquals("provider", ObrifenConfig.getProperty("cfgtest.other"));
        ObrifenConfig.setExternalProvider(null);
        assertEquals("default", ObrifenConfig.getProperty("cfgtest.other", "default"));
        // Setting an override to null removes it, so the system property shows again.
        ObrifenConfig.setProperty("cfgtest.override", null);
        assertEquals("sys", ObrifenConfig.getProperty("cfgtest.override"));
    }

    @Test
    void booleanIsTrueOnlyForTrue() {
        // An unset key gives the default.
        assertTrue(ObrifenConfig.getBooleanProperty("cfgtest.flag", true));
        System.setProperty("cfgtest.flag", " TRUE ");
        // Case and surrounding whitespace are ignored: " TRUE " counts as true.
        assertTrue(ObrifenConfig.getBooleanProperty("cfgtest.flag", false));
        System.setProperty("cfgtest.flag", "yes");
        // Any other text, such as yes, is false even when the default is true.
        assertFalse(ObrifenConfig.getBooleanProperty("cfgtest.flag", true));
    }
}
