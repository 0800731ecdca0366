/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the resource tags expanded over several sub-folders.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.resource;

/**
 * How the files of the sub-folders expanded from a multi-folder resource tag are used.
 */
public enum ResourceSdkAction {
	/** files are copied into the project */
	COPY(ResourceSdkKind.SOURCE_FOLDERS, false),
	/** files are used in place (their element keeps its own attributes) */
	LINK(ResourceSdkKind.LINKED_SOURCE_FOLDERS, true);

	private final ResourceSdkKind kind;

	private final boolean fileAction;

	ResourceSdkAction(ResourceSdkKind kind, boolean fileAction) {
		this.kind = kind;
		this.fileAction = fileAction;
	}

	/** @return whether the files keep their own attributes (no copy attributes are added) */
	public boolean isFileAction() {
		return fileAction;
	}

	/** @return the action of a resource tag, null when the tag is not a multi-folder tag */
	public static ResourceSdkAction of(String xmlElementName) {
		for (ResourceSdkAction action : values()) {
			if (action.kind.getXmlElementName().equals(xmlElementName)) {
				return action;
			}
		}
		return null;
	}
}
