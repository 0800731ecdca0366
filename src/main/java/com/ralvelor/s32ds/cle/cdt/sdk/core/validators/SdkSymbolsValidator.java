/*
 * Checks one symbol string of the form NAME or NAME=VALUE and gathers every problem into one
 * MultiStatus. The name must be an identifier of letters, digits and underscores that does not
 * start with a digit. A value that holds a space must be quoted, and the whole string may be at
 * most 512 characters. The string must also not appear in the list given to setExistingSymbols,
 * unless setIsInitialInput exempted this call.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.core.validators;

import com.ralvelor.s32ds.cle.cdt.sdk.internal.core.Messages;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.core.databinding.validation.IValidator;
import org.eclipse.core.databinding.validation.ValidationStatus;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.osgi.util.NLS;

/**
 * Validates symbol while update or adding.
 *
 */
public class SdkSymbolsValidator implements IValidator<String> {

	private static final String PLUGIN_ID = "com.ralvelor.s32ds.cle.cdt.sdk.core"; //$NON-NLS-1$
	private static final String SPACE = " "; //$NON-NLS-1$
	private static final String EQUAL = "="; //$NON-NLS-1$
	private static final String QUOTE = "\""; //$NON-NLS-1$

	private static final int SYMBOL_LENGTH = 512;

	private static final Pattern SYMBOL_NAME_PATTERN = Pattern.compile("^[a-zA-Z_][a-zA-Z_0-9]*$"); //$NON-NLS-1$

	/**
	 * When true, the next validate call that gets past the empty check skips the duplicate check
	 * and then clears this flag, so only that one call is exempt.
	 */
	private boolean isInitialInput;
	/**
	 * Null turns off the duplicate check. Matching uses exact string equality through
	 * List.contains, so FOO=1 and FOO=2 are different entries.
	 */
	private List<String> existingSymbols;

	@Override
	public IStatus validate(String symbolString) {
		MultiStatus validationStatuses = new MultiStatus(PLUGIN_ID, IStatus.OK, null, null);

		// An empty string returns at once with this single error, before any other check and
		// before isInitialInput is reset.
		if ((symbolString == null) || symbolString.isEmpty()) {
			validationStatuses.add(ValidationStatus.error(Messages.SdkSymbolValidator_error_symbol_is_empty));
			return validationStatuses;
		}

		if (!isInitialInput && (existingSymbols != null) && existingSymbols.contains(symbolString)) {
			validationStatuses
					.add(ValidationStatus.error(NLS.bind(Messages.SdkSymbolValidator_error_symbol_exists, symbolString)));
		}

		if (symbolString.length() > SYMBOL_LENGTH) {
			validationStatuses
					.add(ValidationStatus.error(NLS.bind(Messages.SdkSymbolValidator_error_symbol_length, SYMBOL_LENGTH)));
		}

		// With a limit of 2, the split happens only at the first equals sign: "A=b=c" gives name
		// "A" and value "b=c", and "=x" gives an empty name.
		String[] splittedSymbol = symbolString.split(EQUAL, 2);

		if (splittedSymbol.length > 0) {
			String symbolName = splittedSymbol[0];
			validationStatuses.addAll(validateNameCharacters(symbolName));

			if (splittedSymbol.length > 1) {
				validationStatuses.add(validateValue(symbolName, splittedSymbol[1]));
			}
		}

		if (isInitialInput) {
			isInitialInput = false;
		}

		// Each child error raises the severity of the MultiStatus, so it is returned holding all
		// of them. With no errors, the shared OK status is returned instead.
		if (!validationStatuses.isOK()) {
			return validationStatuses;
		} else {
			return Status.OK_STATUS;
		}
	}

	public void setIsInitialInput(boolean isInitialInput) {
		this.isInitialInput = isInitialInput;
	}

	/**
	 * Set list of existing symbols.
	 *
	 * @param existingSymbols
	 */
	public void setExistingSymbols(List<String> existingSymbols) {
		this.existingSymbols = existingSymbols;
	}

	/**
	 * Validates the name of symbol.
	 *
	 * @param symbolName
	 */
	private MultiStatus validateNameCharacters(String symbolName) {
		MultiStatus validationStatuses = new MultiStatus(PLUGIN_ID, IStatus.OK, "", null); //$NON-NLS-1$

		if (symbolName.isEmpty()) {
			validationStatuses.add(
					ValidationStatus.error(NLS.bind(Messages.SdkSymbolValidator_error_symbol_start_symbol, symbolName)));
		}

		if (symbolName.length() > 0) {
			Matcher matcher = SYMBOL_NAME_PATTERN.matcher(symbolName);
			// The first character is matched alone against the full pattern, which for one
			// character accepts only a letter or underscore. "1ab" fails here and again on the
			// whole-name match below, which gives two errors.
			matcher.reset(symbolName.substring(0, 1));
			if (!matcher.matches()) {
				validationStatuses.add(ValidationStatus
						.error(NLS.bind(Messages.SdkSymbolValidator_error_symbol_start_symbol, symbolName)));
			}

			matcher.reset(symbolName);
			if (!matcher.matches()) {
				validationStatuses.add(ValidationStatus
						.error(NLS.bind(Messages.SdkSymbolValidator_error_symbol_characters, symbolName)));
			}
		}
		return validationStatuses;
	}

	/**
	 * Validate value of symbol. If symbol's value have at least one space, it must
	 * be wrapped by quotes.
	 *
	 * @param symbolName
	 * @param symbolValue
	 */
	private static IStatus validateValue(String symbolName, String symbolValue) {
		// For example, A=x y fails, while A="x y" and A=xy pass. Values with no space are never
		// checked for quotes.
		if (symbolValue.contains(SPACE) && (!(symbolValue.startsWith(QUOTE) && symbolValue.endsWith(QUOTE)))) {
			return ValidationStatus
					.error(NLS.bind(Messages.SdkSymbolValidator_error_symbol_value_with_spaces_is_not_quoted, symbolName));
		}
		return Status.OK_STATUS;
	}
}
