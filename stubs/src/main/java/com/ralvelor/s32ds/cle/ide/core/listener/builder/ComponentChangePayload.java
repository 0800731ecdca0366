/*
 * Stand-in for the IDE core bundle's component-change bus (com.ralvelor.s32ds.cle.ide.core): the content of an event.
 */
package com.ralvelor.s32ds.cle.ide.core.listener.builder;

import java.util.Map;

/**
 * Payload of a component change: named values
 */
public class ComponentChangePayload {

	public ComponentChangePayload(Map<String, Object> content) {
	}
}
