/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): the programming language of an SDK.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.lang;

/** Languages; the value is the SDK's {@code langs} attribute. */
public enum LangSdkKind {
	UNKNOWN(""), ALL("all"), C("c"), CPP("cpp");

	private final String lang;

	LangSdkKind(String lang) {
		this.lang = lang;
	}

	/** @return the attribute value */
	public String getLang() {
		return lang;
	}

	/** @return the kind of a value (case ignored), UNKNOWN when null or unknown */
	public static LangSdkKind getByValue(String value) {
		if (value != null) {
			for (LangSdkKind kind : values()) {
				if (kind.lang.equalsIgnoreCase(value.trim())) {
					return kind;
				}
			}
		}
		return UNKNOWN;
	}
}
