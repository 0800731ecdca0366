/*
 * Stand-in for the software manager bundle (com.ralvelor.s32ds.cle.runtime.software.manager): an installed package.
 */
package com.ralvelor.s32ds.cle.runtime.software.manager;

import java.util.Collection;

/**
 * An installed software package and its components
 */
public class SoftwareManagerPackageDescriptor {

	private final Collection<SoftwareManagerComponent> components;

	public SoftwareManagerPackageDescriptor(Collection<SoftwareManagerComponent> components) {
		this.components = components;
	}

	public Collection<SoftwareManagerComponent> getComponents() {
		return components;
	}
}
