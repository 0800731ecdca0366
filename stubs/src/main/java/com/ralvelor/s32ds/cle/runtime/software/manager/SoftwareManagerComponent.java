/*
 * Stand-in for the software manager bundle (com.ralvelor.s32ds.cle.runtime.software.manager): one component of an
 * installed package.
 */
package com.ralvelor.s32ds.cle.runtime.software.manager;

/**
 * A component of an installed software package: its type ("sdk" for an SDK), name and manifest path
 */
public class SoftwareManagerComponent {

	private final String type;
	private final String name;
	private final String manifest;

	public SoftwareManagerComponent(String type, String name, String manifest) {
		this.type = type;
		this.name = name;
		this.manifest = manifest;
	}

	public String getType() {
		return type;
	}

	public String getName() {
		return name;
	}

	public String getManifest() {
		return manifest;
	}
}
