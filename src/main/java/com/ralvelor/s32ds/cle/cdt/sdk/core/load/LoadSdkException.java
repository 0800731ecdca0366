/*
 * Checked exception for SDK data that cannot be loaded; each constructor wraps its input in a
 * CoreException status, building an ERROR-severity status with the core plugin ID from a message
 * and optional cause.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.load;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class LoadSdkException extends CoreException {

    private static final long serialVersionUID = 780834680032124622L;

    public LoadSdkException(IStatus status) {
        super(status);
    }

    public LoadSdkException(String message) {
        super(new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", message));
    }

    public LoadSdkException(String message, Throwable cause) {
        super(new Status(IStatus.ERROR, "com.ralvelor.s32ds.cle.cdt.sdk.core", message, cause));
    }

}
