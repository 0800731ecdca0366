/*
 * Stand-in for the IDE core bundle's component-change bus (com.ralvelor.s32ds.cle.ide.core): builds an event.
 */
package com.ralvelor.s32ds.cle.ide.core.listener.builder;

import com.ralvelor.s32ds.cle.ide.core.listener.ComponentChangeEvent;

import java.util.HashMap;
import java.util.Map;

/**
 * Builder of {@link ComponentChangeEvent}; the payload goes under the parameter "payload"
 */
public class ComponentChangeEventBuilder {

	private String archetypeId;
	private String componentId;
	private String actionId;
	private final Map<String, Object> parameters = new HashMap<>();

	public static ComponentChangeEventBuilder builder() {
		return new ComponentChangeEventBuilder();
	}

	public ComponentChangeEventBuilder archetypeId(String id) {
		archetypeId = id;
		return this;
	}

	public ComponentChangeEventBuilder componentId(String id) {
		componentId = id;
		return this;
	}

	public ComponentChangeEventBuilder actionId(String id) {
		actionId = id;
		return this;
	}

	public ComponentChangeEventBuilder payload(Object payload) {
		parameters.put(ComponentChangeEventParser.PAYLOAD, payload);
		return this;
	}

	/**
	 * @return the event, or null without an archetype
	 */
	public ComponentChangeEvent build() {
		return archetypeId == null ? null : new ComponentChangeEvent(archetypeId, componentId, actionId, parameters);
	}
}
