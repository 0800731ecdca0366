/*
 * Resource converter that leaves the element as it is: conversion yields a list holding only the
 * resource element, and asking for a file visitor always throws UnsupportedOperationException.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.parsers;

import java.nio.file.Path;
import java.nio.file.PathMatcher;
import java.util.Collection;
import java.util.Collections;

import org.w3c.dom.Element;

class DefaultResourceTagsConverter extends AbstractResourceTagsConverter {


	protected DefaultResourceTagsConverter(Element resourceElement, String sdkBasePath) {
		super(resourceElement, sdkBasePath);
	}

	@Override
	protected Collection<Element> convertInternally() {
		return Collections.singletonList(resourceElement);
	}

	@Override
	protected FileVisitor getFileVisitor(Path fromPath, PathMatcher pathMatcher) {
		throw new UnsupportedOperationException();
	}

}
