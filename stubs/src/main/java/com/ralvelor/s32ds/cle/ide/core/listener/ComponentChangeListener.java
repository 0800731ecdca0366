/*
 * Stand-in for the IDE core bundle's component-change bus (com.ralvelor.s32ds.cle.ide.core): a listener of the bus.
 */
package com.ralvelor.s32ds.cle.ide.core.listener;

/**
 * Listener of component changes published on {@link ComponentListenerManager#INSTANCE}
 */
public interface ComponentChangeListener {

	/**
	 * Called for every event published on the bus
	 */
	void onComponentChange(ComponentChangeEvent event);
}
