/*
 * Stand-in for the S32DS cross core bundle (com.freescale.s32ds.cross.core): the hardware context of a project (device,
 * device core, core, family, device revision, language, platform, library and bootable-core flags), kept in the
 * project's preference node com.freescale.s32ds.cross.core.
 */
package com.freescale.s32ds.cross.core;

import org.eclipse.core.resources.IProject;
import org.osgi.service.prefs.BackingStoreException;

/**
 * The hardware context of a project
 */
public class ProjectContextSettings {

	/** The project preference node holding the context */
	public static final String NODE = "com.freescale.s32ds.cross.core"; //$NON-NLS-1$

	/** Key of the device id */
	public static final String KEY_DEVICE = "com.ralvelor.s32ds.cle.runtime.hardware.registry.device.id"; //$NON-NLS-1$
	/** Key of the device core id */
	public static final String KEY_DEVICE_CORE = "com.ralvelor.s32ds.cle.runtime.hardware.registry.deviceCore.id"; //$NON-NLS-1$
	/** Key of the core id */
	public static final String KEY_CORE = "com.ralvelor.s32ds.cle.runtime.hardware.registry.core.id"; //$NON-NLS-1$
	/** Key of the family id */
	public static final String KEY_FAMILY = "com.ralvelor.s32ds.cle.runtime.hardware.registry.family.id"; //$NON-NLS-1$
	/** Key of the device revision id */
	public static final String KEY_DEVICE_REVISION = "com.ralvelor.s32ds.cle.runtime.hardware.registry.device.revision.id"; //$NON-NLS-1$
	/** Key of the programming language */
	public static final String KEY_LANG = "com.freescale.s32ds.cross.core.lang"; //$NON-NLS-1$
	/** Key of the target platform */
	public static final String KEY_PLATFORM = "com.freescale.s32ds.cross.core.platform"; //$NON-NLS-1$
	/** Key of the library flag ("true" for a library project, default false) */
	public static final String KEY_LIBRARY = "com.freescale.s32ds.cross.core.library"; //$NON-NLS-1$
	/** Key of the bootable-core flag ("false" for a core started by another core's project, default true) */
	public static final String KEY_BOOTABLE_CORE = "com.freescale.s32ds.cross.core.bootableCore"; //$NON-NLS-1$

	private final ProjectSettings settings;

	/**
	 * @param project the project
	 */
	public ProjectContextSettings(IProject project) {
		this.settings = new ProjectSettings(project, NODE);
	}

	/**
	 * @param key the key of the attribute
	 * @return the value of the attribute, an empty string when the project has none
	 */
	public String getAttributeByKey(String key) {
		return settings.load(key);
	}

	/**
	 * Sets an attribute of the context and writes it to the project
	 *
	 * @param key   the key of the attribute
	 * @param value the value, null to remove it
	 * @throws BackingStoreException if the project preferences cannot be written
	 */
	public void setAttributeByKey(String key, String value) throws BackingStoreException {
		settings.store(key, value);
	}

	/** @return the device id, or an empty string */
	public String getDevice2Context() {
		return getAttributeByKey(KEY_DEVICE);
	}

	/** @return the device core id, or an empty string */
	public String getDeviceCore2Context() {
		return getAttributeByKey(KEY_DEVICE_CORE);
	}

	/** @return the core id, or an empty string */
	public String getCore2Context() {
		return getAttributeByKey(KEY_CORE);
	}

	/** @return the family id, or an empty string */
	public String getFamily2Context() {
		return getAttributeByKey(KEY_FAMILY);
	}

	/** @return the device revision id, or an empty string */
	public String getDeviceRevision2Context() {
		return getAttributeByKey(KEY_DEVICE_REVISION);
	}

	/** @return the programming language, or an empty string */
	public String getLang2Context() {
		return getAttributeByKey(KEY_LANG);
	}

	/** @return the target platform, or an empty string */
	public String getPlatform2Context() {
		return getAttributeByKey(KEY_PLATFORM);
	}

	/** @return whether the project is a library project (default false) */
	public boolean isLibrary() {
		return Boolean.parseBoolean(getAttributeByKey(KEY_LIBRARY));
	}

	/** @return whether the project's core boots the device (default true) */
	public boolean isBootableCore() {
		return !"false".equalsIgnoreCase(getAttributeByKey(KEY_BOOTABLE_CORE).trim()); //$NON-NLS-1$
	}
}
