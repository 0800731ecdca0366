package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import com.ralvelor.s32ds.cle.runtime.sdk.registry.SdkDescriptor;
import com.ralvelor.s32ds.cle.runtime.sdk.registry.core.SdkDescriptors;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Test input for the load tests: SDK folders with a few files, manifests, and the messages the runtime logs
 */
final class LoadSupport {

	/** Messages of every status logged since {@link #recordLog()} (children of multi-statuses included) */
	static final List<String> LOGGED = new CopyOnWriteArrayList<>();

	private LoadSupport() {
	}

	static void recordLog() {
		// The listener is never removed, so calling this twice records every status twice.
		Platform.addLogListener((status, plugin) -> add(status));
	}

	/**
	 * Children are added after their parent and in depth-first order, so nested multi-status
	 * messages are found too.
	 */
	private static void add(IStatus status) {
		LOGGED.add(status.getMessage());
		for (IStatus child : status.getChildren()) {
			add(child);
		}
	}

	/** An SDK folder holding inc/drv.h and src/drv.c */
	static Path sdkFolder(Path parent) throws Exception {
		Path folder = Files.createDirectories(parent.toAbsolutePath());
		Files.createDirectories(folder.resolve("inc")); //$NON-NLS-1$
		Files.createDirectories(folder.resolve("src")); //$NON-NLS-1$
		Files.writeString(folder.resolve("inc/drv.h"), "int drv(void);\n"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.writeString(folder.resolve("src/drv.c"), "int drv(void) { return 0; }\n"); //$NON-NLS-1$ //$NON-NLS-2$
		return folder;
	}

	/** A manifest of one SDK with the given header attributes and content */
	static Path manifest(Path file, String header, String content) throws Exception {
		// The header is inserted raw into the sdk tag, so callers must quote the attribute values
		// themselves.
		Files.writeString(file, "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<sdks>\n  <sdk " + header + ">\n    " //$NON-NLS-1$ //$NON-NLS-2$
				+ content + "\n  </sdk>\n</sdks>\n"); //$NON-NLS-1$
		return file;
	}

	static SdkDescriptor sdk(String name) {
		// Returns the first SDK with that name, or null when none is registered.
		return SdkDescriptors.getSdkDescriptors().stream().filter(s -> name.equals(s.getName())).findFirst().orElse(null);
	}

	/** Waits for the SDK loading jobs, also those a finished loading job schedules */
	static void joinLoading() throws Exception {
		// After each join it sleeps 200 ms so that a job scheduled by a finishing job becomes
		// visible to find; the loop stops only when no SdksLoader job remains.
		do {
			Job.getJobManager().join(SdksLoader.class, null);
			Thread.sleep(200);
		} while (Job.getJobManager().find(SdksLoader.class).length > 0);
	}
}
