/*
 * Process-wide cache of the registration status of each event, reached through a lazily built
 * singleton. Statuses live in a concurrent map, and findPending scans it for a pending event that
 * overlaps a given one.
 */
package com.selbero.azimov.u.state;

import com.selbero.azimov.model2.Event2;
import com.selbero.azimov.services.RegistrationStates.RegistrationStatus;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A local state cache
 */
public class StateCache {
	
	private static StateCache instance;
	
	private StateCache() {}
	
	public static synchronized StateCache getInstance() {
		if (null == instance) {
			instance = new StateCache();
		}
		return instance;
	}

	/**
	 * Only drops the shared reference; the next getInstance call builds a new cache with an empty
	 * map, while callers still holding the old instance keep its contents.
	 */
	public synchronized void reset() {
		synchronized (StateCache.class) {
			instance = null;
		}
	}
	
	private Map<Event2, RegistrationStatus> states = new ConcurrentHashMap<Event2, RegistrationStatus>();
	
	public void setState(Event2 event, RegistrationStatus state) {
		// ConcurrentHashMap rejects null keys and values, so null events are skipped here; a null
		// state still makes put throw.
		if (null != event) {
			states.put(event, state);
		}
	}
	
	public RegistrationStatus getState(Event2 event) {
		return states.get(event);
	}
	
	/**
	 * Returns the first pending overlapping event in map iteration order, which is unspecified, or
	 * null when none matches.
	 */
	public Event2 findPending(Event2 event) {
		for (Map.Entry<Event2, RegistrationStatus> entry: states.entrySet()) {
			if (RegistrationStatus.PENDING.equals(entry.getValue())) {
				Event2 e = entry.getKey();
				if (e.overlaps(event)) return e;
			}
		}
		
		return null;
	}
}
