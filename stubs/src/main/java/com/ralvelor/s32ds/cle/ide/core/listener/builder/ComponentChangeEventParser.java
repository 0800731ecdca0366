/*
 * Stand-in for the IDE core bundle's component-change bus (com.ralvelor.s32ds.cle.ide.core): reads an event.
 */
package com.ralvelor.s32ds.cle.ide.core.listener.builder;

import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeEvent;

/**
 * Reads the parts of a {@link ComponentChangeEvent}
 */
public class ComponentChangeEventParser {

	/** Parameter that holds an event's payload */
	public static final String PAYLOAD = "payload"; //$NON-NLS-1$

	private final ComponentChangeEvent event;

	public ComponentChangeEventParser(ComponentChangeEvent event) {
		this.event = event;
	}

	public String getArchetype() {
		return event.getArchetypeId();
	}
}
