/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the resource elements of an SDK manifest.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.resource;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Resource element kinds. A base kind is kept as it is; a derived kind names its base kind: the parser converts it
 * (a derived folder kind is expanded into the files of the folder; a kind with a {@link ResourceSdkAction} is
 * expanded over the matching sub-folders).
 */
public enum ResourceSdkKind {
	SOURCE_FILE("sourceFile", ResourceSdkGroup.SOURCE_RESOURCES, false, null),
	SOURCE_FOLDER("sourceFolder", ResourceSdkGroup.SOURCE_RESOURCES, true, null),
	HEADER_FILE("headerFile", ResourceSdkGroup.HEADER_RESOURCES, false, null),
	HEADER_FOLDER("headerFolder", ResourceSdkGroup.HEADER_RESOURCES, true, null),
	BINARY_FILE("binaryFile", ResourceSdkGroup.BINARY_RESOURCES, false, null),
	BINARY_FOLDER("binaryFolder", ResourceSdkGroup.BINARY_RESOURCES, true, null),
	LINKER_FILE("linkerFile", ResourceSdkGroup.LINKER_RESOURCES, false, null),
	INCLUDE_FILE("includeFile", ResourceSdkGroup.INCLUDE_FILE_RESOURCES, false, null),
	FILE("file", ResourceSdkGroup.UNSPECIFIED_RESOURCES, false, null),
	FOLDER("folder", ResourceSdkGroup.UNSPECIFIED_RESOURCES, true, null),
	/** a source folder whose files are each copied into the project */
	COPIED_SOURCE_FOLDER("copiedSourceFolder", ResourceSdkGroup.SOURCE_RESOURCES, true, SOURCE_FOLDER),
	/** a header folder whose files are each copied into the project */
	COPIED_HEADER_FOLDER("copiedHeaderFolder", ResourceSdkGroup.HEADER_RESOURCES, true, HEADER_FOLDER),
	/** the sub-folders matching {@code mask}, their files copied into the project */
	SOURCE_FOLDERS("sourceFolders", ResourceSdkGroup.SOURCE_RESOURCES, true, SOURCE_FOLDER),
	/** the sub-folders matching {@code mask}, their files used in place */
	LINKED_SOURCE_FOLDERS("linkedSourceFolders", ResourceSdkGroup.SOURCE_RESOURCES, true, SOURCE_FOLDER);

	private final String xmlElementName;

	private final ResourceSdkGroup group;

	private final boolean folder;

	private final ResourceSdkKind baseKind;

	ResourceSdkKind(String xmlElementName, ResourceSdkGroup group, boolean folder, ResourceSdkKind baseKind) {
		this.xmlElementName = xmlElementName;
		this.group = group;
		this.folder = folder;
		this.baseKind = baseKind;
	}

	/** @return the tag of the element */
	public String getXmlElementName() {
		return xmlElementName;
	}

	/** @return the group */
	public ResourceSdkGroup getGroup() {
		return group;
	}

	/** @return the kind this one is converted to, itself for a base kind */
	public ResourceSdkKind getBaseKind() {
		return baseKind != null ? baseKind : this;
	}

	/** @return whether the path names a folder */
	public boolean isFolderKind() {
		return folder;
	}

	/** @return whether the path names a file */
	public boolean isFileKind() {
		return !folder;
	}

	/** @return every kind that may appear in a manifest */
	public static Collection<ResourceSdkKind> validValues() {
		return Collections.unmodifiableList(Arrays.asList(values()));
	}

	/** @return the kind of a tag, null for an unknown tag */
	public static ResourceSdkKind of(String xmlElementName) {
		for (ResourceSdkKind kind : values()) {
			if (kind.xmlElementName.equals(xmlElementName)) {
				return kind;
			}
		}
		return null;
	}
}
