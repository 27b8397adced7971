/*
 * Changes log4j logger levels at runtime and later restores them, remembering each logger's level
 * from before its first change. overrideDefaultLevel records that original level, stores the
 * requested level and applies it through Configurator. resetToDefaultLevels reapplies every
 * recorded original and forgets the overrides. getLoggerLevels returns a LoggerLevel snapshot of
 * the original and overridden levels for each logger in the log4j-core context. Every access to
 * the two maps happens under the lock on defaultValues, and a manager built as disabled throws
 * IllegalStateException from the two changing methods while reading still works.
 */
package rallemex.iccube.server.loggers;

import rallemex.iccube.olap.loggers.OlapLoggers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.logging.log4j.Level;
import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;
import org.apache.logging.log4j.core.LoggerContext;
import org.apache.logging.log4j.core.config.Configurator;
import org.jetbrains.annotations.Nullable;

public class OlapLoggerLevelManager {

    private final boolean disabled;
    /**
     * Never cleared: after a reset the recorded originals stay and still take precedence over the
     * live logger level.
     */
    private final Map<String, Level> defaultValues = new HashMap<>();
    private final Map<String, Level> overriddenValues = new HashMap<>();

    public OlapLoggerLevelManager(boolean disabled) {
        this.disabled = disabled;
    }

    public List<LoggerLevel> getLoggerLevels() {
        List<LoggerLevel> infos = new ArrayList<>();
        synchronized (defaultValues) {
            Logger root = LogManager.getRootLogger();
            // With a log4j API implementation other than log4j-core, the loop is skipped and an
            // empty list is returned.
            if (root instanceof org.apache.logging.log4j.core.Logger) {
                LoggerContext context = ((org.apache.logging.log4j.core.Logger) root).getContext();
                Collection<org.apache.logging.log4j.core.Logger> loggers = context.getLoggers();

                for (org.apache.logging.log4j.core.Logger logger : loggers) {
                    infos.add(createLoggerLevel_Unsafe(logger));
                }
            }
        }

        return infos;
    }

    // caller must hold the lock on defaultValues
    private LoggerLevel createLoggerLevel_Unsafe(Logger logger) {
        String name = logger.getName();
        String defaultLevel = level(getDefaultLevel_Unsafe(logger));
        boolean hasOverriddenLevel;
        String overriddenLevel;

        // containsKey rather than a null check, because a null level can be stored: overriding to
        // null reports hasOverriddenLevel true with overriddenLevel null.
        if (overriddenValues.containsKey(name)) {
            hasOverriddenLevel = true;
            overriddenLevel = level(overriddenValues.get(name));
        } else {
            hasOverriddenLevel = false;
            overriddenLevel = null;
        }

        return new LoggerLevel(name, defaultLevel, hasOverriddenLevel, overriddenLevel);
    }

    // caller must hold the lock on defaultValues
    @Nullable
    private Level getDefaultLevel_Unsafe(Logger logger) {
        String name = logger.getName();
        if (defaultValues.containsKey(name)) {
            return defaultValues.get(name);
        }

        return logger.getLevel();
    }

    public LoggerLevel overrideDefaultLevel(Logger logger, @Nullable Level level) {
        if (disabled) {
            throw new IllegalStateException("overriding logs is disabled");
        }

        String name = logger.getName();
        OlapLoggers.GENERAL.info("[LOG4J] overriding default level [" + logger.getName() + ":" + logger.getLevel() + "] to [" + level + "]");
        synchronized (defaultValues) {
            // putIfAbsent keeps the first original: a logger at INFO overridden to DEBUG and then
            // to TRACE still records INFO, so a reset returns it to INFO.
            defaultValues.putIfAbsent(name, logger.getLevel());
            overriddenValues.put(name, level);
            Configurator.setLevel(logger.getName(), level);

            return createLoggerLevel_Unsafe(logger);
        }
    }

    public void resetToDefaultLevels() {
        if (disabled) {
            throw new IllegalStateException("overriding logs is disabled");
        }

        OlapLoggers.GENERAL.info("[LOG4J] reset default levels");
        synchronized (defaultValues) {
            for (Map.Entry<String, Level> entry : defaultValues.entrySet()) {
                String name = entry.getKey();
                Level level = entry.getValue();
                Logger logger = LogManager.getLogger(name);
                Configurator.setLevel(logger.getName(), level);
            }

            overriddenValues.clear();
        }
    }

    @Nullable
    private static String level(@Nullable Level level) {
        // Null in, null out, so a logger without a level yields a null string.
        return level != null ? level.toString() : null;
    }

    /**
     * Snapshot of one logger's levels as strings, built while the lock on defaultValues is held.
     */
    public static class LoggerLevel {

        public final String name;
        @Nullable
        public final String defaultLevel;
        public final boolean hasOverriddenLevel;
        @Nullable
        public final String overriddenLevel;

        public LoggerLevel(
                String name,
                @Nullable String defaultLevel,
                boolean hasOverriddenLevel,
                @Nullable String overriddenLevel
        ) {
            this.name = name;
            this.defaultLevel = defaultLevel;
            this.hasOverriddenLevel = hasOverriddenLevel;
            this.overriddenLevel = overriddenLevel;
        }
    }
}
