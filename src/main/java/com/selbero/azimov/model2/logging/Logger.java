package com.selbero.azimov.model2.logging;

import com.squareup.otto.Bus;

/**
 * Static wrapper around a shared {@link Bus} instance
 */
public final class Logger {

	/**
	 * One shared instance, created when the class loads, serves every static call.
	 */
	private static final Bus bus = new LoggerDelegate();
	private final static String tag = Logger.class.toString();
	
	/**
	 * Gets the shared instance
	 * @return the Bus
	 */
	public static Bus getBus(){
		return bus;
	}
	
	/** Ensure factory only */
	private Logger(){}
	
	/**
	 * Passes the object to the shared instance's register()
	 * @param object the object
	 */
	public static void register(final Object object){
		bus.register(object);
	}
	/**
	 * Passes the object to the shared instance's unregister(), ignoring an IllegalArgumentException
	 * @param object the object
	 */
	public static void unregister(final Object object){
			// An IllegalArgumentException is swallowed only here; register and post let it
			// through to the caller.
			try
			{
				bus.unregister(object);

			}
			catch (IllegalArgumentException ignored){
				
			}
	}
	/**
	 * Passes the object to the shared instance's post()
	 * @param event the object
	 */
	public static void post(final Object event){
		bus.post(event);
	}
}
