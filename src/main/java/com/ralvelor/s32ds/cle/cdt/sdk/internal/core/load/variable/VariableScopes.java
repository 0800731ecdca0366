package com.ralvelor.s32ds.cle.cdt.sdk.internal.core.load.variable;

import java.util.Objects;

/**
 * Enum which describes a variable scope which can be either a global scope or an sdk local scope.
 * 
 * <li>- a local variable is declared in a {@link Sdk}, and is valid only within {@link Sdk} it is declared
 * <li>- a global variable is declared globally and can be used by any {@link Sdk}.
 * 
 */
public enum VariableScopes {

	SDK_LOCAL,
	GLOBAL,
	/**
	 * UNDEFINED is the scope of holders created empty or from an element other than "sdks" or
	 * "sdk".
	 */
	UNDEFINED;

	public boolean isSdkLocal() {
		return Objects.equals(SDK_LOCAL, this);
	}

	public boolean isGlobal() {
		return Objects.equals(GLOBAL, this);
	}
	
	public boolean isUndefined() {
        return Objects.equals(UNDEFINED, this);
    }
}
