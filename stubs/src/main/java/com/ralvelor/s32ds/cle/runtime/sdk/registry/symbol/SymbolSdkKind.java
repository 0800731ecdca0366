/*
 * Stand-in for the SDK registry bundle (com.ralvelor.s32ds.cle.runtime.sdk): kinds of SDK symbols.
 */
package com.ralvelor.s32ds.cle.runtime.sdk.registry.symbol;

/** The {@code type} of a {@code <symbol>}. */
public enum SymbolSdkKind {
	DEFINED_SYMBOL("defined"), UNDEFINED_SYMBOL("undefined");

	private final String xmlTypeAttributeValue;

	SymbolSdkKind(String xmlTypeAttributeValue) {
		this.xmlTypeAttributeValue = xmlTypeAttributeValue;
	}

	/** @return the value of the {@code type} attribute */
	public String getXmlTypeAttribueValue() {
		return xmlTypeAttributeValue;
	}

	/** @return the kind of a {@code type} value, null when unknown */
	public static SymbolSdkKind of(String xmlTypeAttributeValue) {
		for (SymbolSdkKind kind : values()) {
			if (kind.xmlTypeAttributeValue.equals(xmlTypeAttributeValue)) {
				return kind;
			}
		}
		return null;
	}
}
