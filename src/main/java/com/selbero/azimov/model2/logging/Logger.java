package com.selbero.azimov.model2.logging;

import com.squareup.otto.Bus;

/**
 * Static wrapper around a shared {@link Bus} instance
 */
public final class Logger {

	/**
	 * One shared instance, created when the class loads, serves every static call.
	 */
	private static final Bus logger = new LoggerDelegate();
	private final static String tag = Logger.class.toString();
	
	/**
	 * Gets the shared instance
	 * @return the Bus
	 */
	public static Bus getLogger(){
		return logger;
	}
	
	/** Ensure factory only */
	private Logger(){}
	
	/**
	 * Passes the object to the shared instance's register()
	 * @param message the object
	 */
	public static void logDebug(final Object message){
		logger.register(message);
	}
	/**
	 * Passes the object to the shared instance's unregister(), ignoring an IllegalArgumentException
	 * @param message the object
	 */
	public static void logError(final Object message){
			// An IllegalArgumentException is swallowed only here; logDebug and logWarning let it
			// through to the caller.
			try
			{
				logger.unregister(message);

			}
			catch (IllegalArgumentException ignored){
				
			}
	}
	/**
	 * Passes the object to the shared instance's post()
	 * @param message the object
	 */
	public static void logWarning(final Object message){
		logger.post(message);
	}
}
