/*
 * Stand-in for the IDE core bundle's component-change bus (com.ralvelor.s32ds.cle.ide.core): keeps the listeners and
 * notifies them.
 */
package com.ralvelor.s32ds.cle.ide.core.listener;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The component-change bus
 */
public enum ComponentListenerManager {
	INSTANCE;

	private final CopyOnWriteArrayList<ComponentChangeListener> listeners = new CopyOnWriteArrayList<>();

	public void addComponentChangeListener(ComponentChangeListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeComponentChangeListener(ComponentChangeListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Hands the event to every listener
	 */
	public void notifyComponentChange(ComponentChangeEvent event) {
		listeners.forEach(l -> l.onComponentChange(event));
	}
}
