/*
 * Stand-in for the RCP base bundle (com.ralvelor.s32ds.ext.rcp.registry): an entity kept in a registry.
 */
package com.ralvelor.s32ds.ext.rcp.registry;

/**
 * An entity of a registry, known by its id
 */
public interface EntityDescriptor {

	String getId();
}
