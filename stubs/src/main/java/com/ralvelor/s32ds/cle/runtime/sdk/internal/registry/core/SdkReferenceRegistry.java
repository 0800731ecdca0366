/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the store behind each descriptor registry.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.internal.registry.core;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkReferenceDescriptor;

/**
 * Descriptors belonging to SDKs, kept in registration order. Thread safe.
 */
public class SdkReferenceRegistry<T extends SdkReferenceDescriptor> {

	private final List<T> descriptors = new ArrayList<>();

	/** Adds a descriptor. */
	public synchronized void add(T descriptor) {
		descriptors.add(descriptor);
	}

	/** Removes one descriptor (by identity or equality). */
	public synchronized boolean remove(T descriptor) {
		return descriptors.remove(descriptor);
	}

	/** Removes every descriptor of an SDK. */
	public synchronized void removeBySdkId(String sdkId) {
		descriptors.removeIf(d -> d.getSdkId().equals(sdkId));
	}

	/** @return a copy of all descriptors */
	public synchronized List<T> getAll() {
		return new ArrayList<>(descriptors);
	}

	/** @return a copy of the matching descriptors */
	public synchronized List<T> get(Predicate<? super T> filter) {
		return descriptors.stream().filter(filter).collect(Collectors.toList());
	}

	/** @return the descriptors of an SDK */
	public List<T> getBySdkId(String sdkId) {
		return get(d -> d.getSdkId().equals(sdkId));
	}

	/** @return the first descriptor of an SDK, null if none */
	public T getFirstBySdkId(String sdkId) {
		List<T> list = getBySdkId(sdkId);
		return list.isEmpty() ? null : list.get(0);
	}
}
