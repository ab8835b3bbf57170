/*
 * Lazily loads a properties resource from the app's raw resources into a single shared instance
 * and answers typed questions about it. getInstance loads on the first call, and again on any
 * later call while nothing has loaded. Lookups match the property key to a ConfigEntry constant's
 * exact name. When the key is absent, they fall back to that constant's default.
 */
package com.zenrelor.maps5.config;

import com.zenrelor.maps5.R;
import com.zenrelor.maps5.app.R66Application;
import com.zenrelor.maps5.logging.R66Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AppConfig {
    /**
     * Created eagerly, but config stays null until getInstance triggers load.
     */
    private static AppConfig instance = new AppConfig();
    private Properties config = null;

    private AppConfig() {
    }

    public static AppConfig getInstance() {
        if (!instance.isLoaded()) {
            try {
                instance.load();
            } catch (Exception e) {
                // Any load failure, including an IOException from reading, reaches callers as an
                // unchecked exception.
                throw new RuntimeException("Could not load config");
            }
        }
        return instance;
    }

    public boolean useOpenGl() {
        return getBoolean(ConfigEntry.use_open_gl);
    }

    public R66Log.Level getLogLevel() {
        R66Log.Level level = R66Log.Level.WARN;
        // The level depends only on the application's release-logging switch: DEBUG when allowed,
        // otherwise WARN.
        if (R66Application.getInstance().allowLoggingInReleaseMode()) {
            level = R66Log.Level.DEBUG;
        }

        return level;
    }

    public boolean isEmulator() {
        // The comparison ignores case. A missing target key falls back to "emulator", so an absent
        // key yields true.
        return getString(ConfigEntry.target).equalsIgnoreCase("emulator");
    }

    private boolean getBoolean(ConfigEntry key) {
        String value = config.getProperty(key.name());
        boolean result;

        if (value != null) {
            // Only "true" in any case counts, so "yes" or "1" read as false.
            result = value.equalsIgnoreCase("true");
        } else {
            result = key.defaultValue.equalsIgnoreCase("true");
        }

        return result;
    }

    private String getString(ConfigEntry key) {
        String result = config.getProperty(key.name());

        if (result == null) {
            result = key.defaultValue;
        }

        return result;
    }

    private boolean isLoaded() {
        return config != null;
    }

    private void load() throws IOException {
        InputStream is = R66Application.getInstance().getResources().openRawResource(R.raw.config);

        try {
            config = new Properties();
            config.load(is);
        } finally {
            // The stream is closed in finally even when parsing throws.
            is.close();
        }
    }

    /**
     * Each constant's name is the property key.
     */
    enum ConfigEntry {
        use_open_gl("false"),
        log_level("DEBUG"),
        target("emulator");

        public final String defaultValue;

        ConfigEntry(String defaultValue) {
            this.defaultValue = defaultValue;
        }
    }
}
