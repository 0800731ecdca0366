/*
 * Stand-in for the IDE core bundle's component-change bus (com.ralvelor.s32ds.cle.ide.core): an event on the bus.
 */
package com.ralvelor.s32ds.cle.ide.core.listener;

import java.util.Map;

/**
 * A component change: its archetype and action ids and its parameters (the payload under "payload")
 */
public class ComponentChangeEvent {

	private final String archetypeId;
	private final String actionId;
	private final Map<String, Object> parameters;

	public ComponentChangeEvent(String archetypeId, String componentId, String actionId, Map<String, Object> parameters) {
		this.archetypeId = archetypeId;
		this.actionId = actionId;
		this.parameters = parameters;
	}

	public String getArchetypeId() {
		return archetypeId;
	}

	public String getActionId() {
		return actionId;
	}

	public Map<String, Object> getParameters() {
		return parameters;
	}
}
