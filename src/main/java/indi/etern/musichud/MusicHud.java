/*
 * Hands out Log4j loggers named after the given class; it is never instantiated.
 */
package indi.etern.musichud;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public final class MusicHud {
    private MusicHud() {
    }

    public static Logger getLogger(Class<?> type) {
        return LogManager.getLogger(type);
    }
}
