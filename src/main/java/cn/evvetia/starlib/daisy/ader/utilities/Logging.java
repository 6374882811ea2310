package cn.evvetia.starlib.daisy.ader.utilities;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Static helpers for logging.
 */
public class Logging {
	
	/**
	 * Only the static helpers are meant to be used, so no instance can be created.
	 */
	private Logging() {
	}
	
        /**
         * Log an information message.
         * @param loggerName The name of the logger to use.
         * @param message The message to be logged.
         */
	public static void logInfo(String loggerName, String message) {
		// Loggers come from java.util.logging by name, so calls with the same name share one
		// logger.
		Logger.getLogger(loggerName).info(message);
	}
	
        /**
         * Log a severe warning message.
         * @param loggerName The name of the logger to use.
         * @param message The message to be logged.
         * @param e The exception that caused the severe warning to be logged.
         */
	public static void logSevereWarning(String loggerName, String message, Throwable e) {
		Logger.getLogger(loggerName).log(Level.SEVERE, message, e);
	}
}
