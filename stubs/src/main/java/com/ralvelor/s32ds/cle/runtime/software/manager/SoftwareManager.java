/*
 * Stand-in for the software manager bundle (com.ralvelor.s32ds.cle.runtime.software.manager): announces on the
 * component-change bus that the installed packages are loaded, as the IDE's software manager does after start.
 */
package com.ralvelor.s32ds.cle.runtime.software.manager;

import com.ralvelor.s32ds.cle.ide.core.listener.ComponentListenerManager;
import com.ralvelor.s32ds.cle.ide.core.listener.builder.ComponentChangeEventBuilder;

/**
 * Announcements of the software manager
 */
public final class SoftwareManager {

	/** Archetype of the event that carries the installed packages, as its listener spells it */
	public static final String PACKAGE_EVENT = "software_package_eventevent appeared"; //$NON-NLS-1$
	/** Archetype of the event that says package loading has finished */
	public static final String LOADING_FINISHED = "software_package_loading_finished"; //$NON-NLS-1$

	private SoftwareManager() {
	}

	/**
	 * Announces the installed packages with their components
	 */
	public static void announcePackages(SoftwareManagerPayload payload) {
		ComponentListenerManager.INSTANCE.notifyComponentChange(
				ComponentChangeEventBuilder.builder().archetypeId(PACKAGE_EVENT).payload(payload).build());
	}

	/**
	 * Announces that package loading has finished
	 */
	public static void announceLoadingFinished() {
		ComponentListenerManager.INSTANCE
				.notifyComponentChange(ComponentChangeEventBuilder.builder().archetypeId(LOADING_FINISHED).build());
	}
}
