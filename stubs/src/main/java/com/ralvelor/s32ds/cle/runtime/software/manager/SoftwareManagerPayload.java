/*
 * Stand-in for the software manager bundle (com.ralvelor.s32ds.cle.runtime.software.manager): the payload of its
 * package event.
 */
package com.ralvelor.s32ds.cle.runtime.software.manager;

/**
 * The installed packages the software manager announces
 */
public class SoftwareManagerPayload {

	private final Iterable<SoftwareManagerPackageDescriptor> descriptors;

	public SoftwareManagerPayload(Iterable<SoftwareManagerPackageDescriptor> descriptors) {
		this.descriptors = descriptors;
	}

	public Iterable<SoftwareManagerPackageDescriptor> getCurrentSoftwareManagerDescriptors() {
		return descriptors;
	}
}
