/*
 * Parses version strings of one to four dot-separated parts (up to three numbers plus an optional
 * word qualifier) into a value with ordering, equality and a string form, and no setters.
 * createVersion runs parseVersion, which picks the anchored pattern that matches the whole string,
 * collects its groups and lets validate reject leading zeros and int overflow. The private
 * constructor then converts the parts, leaving absent ones at -1 or null. compareTo, equals and
 * hashCode read the same four fields, so compareTo returns zero exactly when equals is true.
 */
package com.ralvelor.s32ds.cle.cdt.sdk.internal.core;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.osgi.util.NLS;

/**
 * SDK version subset of general version
 * <pre>
 * [major].[minor].[micro].[qualifier]
 * </pre>
 */
public class SdkVersion implements Comparable<SdkVersion> {
    private static final String SEPARATOR = "."; //$NON-NLS-1$
    /**
     * Ordered by part count from one to four. Each pattern is anchored with ^ and $, so a given
     * string can match only the one with its number of parts.
     */
    private static final List<String> VERSION_PATTERNS = new ArrayList<>();

    /**
     * -1 marks an absent numeric part and null an absent qualifier; a parsed number is never
     * negative.
     */
    private int major = -1;
    private int minor = -1;
    private int micro = -1;
    private String qualifier = null;

    // Reg exp format patterns
    // format: [0-9]{1,}
    static {
        VERSION_PATTERNS.add(
            "^(\\d+)$"); //$NON-NLS-1$
        // format: [0-9]{1,}\.[0-9]{1,}
        VERSION_PATTERNS.add(
            "^(\\d+)(?:\\" + SEPARATOR //$NON-NLS-1$
                + "(\\d+))$"); //$NON-NLS-1$
        // format: [0-9]{1,}\.[0-9]{1,}\.[0-9]{1,}
        VERSION_PATTERNS.add(
            "^(\\d+)(?:\\" + SEPARATOR //$NON-NLS-1$
                + "(\\d+))(?:\\" + SEPARATOR //$NON-NLS-1$
                + "(\\d+))$"); //$NON-NLS-1$
        // format: [0-9]{1,}\.[0-9]{1,}\.[0-9]{1,}\.[a-zA-Z0-9_]+
        VERSION_PATTERNS.add(
            "^(\\d+)(?:\\" + SEPARATOR //$NON-NLS-1$
                + "(\\d+))(?:\\" + SEPARATOR //$NON-NLS-1$
                + "(\\d+))(?:\\" + SEPARATOR //$NON-NLS-1$
                + "([a-zA-Z0-9_]+))$"); //$NON-NLS-1$
    }

    /**
     * Expects the already validated list from parseVersion, so each numeric part is known to fit
     * an int.
     */
    private SdkVersion(List<String> versionParts) {
        major = Integer.parseInt(versionParts.get(0));
        if (versionParts.size() > 1) {
            minor = Integer.parseInt(versionParts.get(1));
        }
        if (versionParts.size() > 2) {
            micro = Integer.parseInt(versionParts.get(2));
        }
        if (versionParts.size() > 3) {
            qualifier = versionParts.get(3);
        }
    }


    /**
     * @param version : [major].[minor].[micro].[qualifier]
     * @return parsed SDK version
     */
    public static SdkVersion createVersion(String version) {
        List<String> parsedVersion = null;
        try {
            parsedVersion = parseVersion(version);
        } catch (IllegalArgumentException iae) {
            // Logs the reason through the activator and rethrows the same exception to the caller.
            SdkCoreActivator.getInstance().logError(iae.getMessage());
            throw iae;
        }
        return new SdkVersion(parsedVersion);
    }

    public static List<String> parseVersion(String version) {
        List<String> parsedVersion = new ArrayList<>();

        boolean isMatched = false;
        // Compiles every pattern on each call and keeps the first whose find succeeds. Because of
        // the anchors, find here succeeds only on a full match. Example: "1.2.3.rc1" matches only
        // the fourth pattern, giving groups "1", "2", "3", "rc1".
        Matcher matcher = VERSION_PATTERNS.stream()
            .map(pattern -> Pattern.compile(pattern).matcher(version))
            .filter(Matcher::find)
            .findFirst()
            .orElse(null);
        // For a string no pattern matches, such as "1.2.3.4.5" or "1.x", matcher is null,
        // isMatched stays false, and validate throws.
        if (matcher != null) {
            int groupsCount = matcher.groupCount();
            if ((groupsCount > 0) && (groupsCount <= 4)) {
                isMatched = true;
                for (int i = 1; i <= groupsCount; i++) {
                    parsedVersion.add(matcher.group(i));
                }
            }
        }
        // Runs even when nothing matched, so every failure path ends in an
        // IllegalArgumentException from validate.
        validate(version, parsedVersion, isMatched);
        return parsedVersion;
    }

    @Override
    public int compareTo(SdkVersion other) {
        if (other == this) {
            return 0;
        }

        // An absent part (-1) sorts before any present one. Example: "1" against "1.0" gives a
        // minor difference of -1 - 0 = -1, so "1" sorts first.
        int result = this.major - other.major;
        if (result != 0) {
            return result;
        }

        result = this.minor - other.minor;
        if (result != 0) {
            return result;
        }

        result = this.micro - other.micro;
        if (result != 0) {
            return result;
        }

        // With equal numbers, a version without a qualifier sorts before one with a qualifier. Two
        // qualifiers compare as strings, so "1.0.0.b" sorts after "1.0.0.a".
        if (qualifier == null) {
            return other.qualifier == null ? 0 : -1;
        }

        return other.qualifier == null ? 1 : qualifier.compareTo(other.qualifier);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(major);
        // Nested because parts are filled left to right: a later part is printed only when every
        // earlier one is present. For example, "1.2" prints back as "1.2".
        if (minor != -1) {
            sb.append(SEPARATOR).append(minor);
            if (micro != -1) {
                sb.append(SEPARATOR).append(micro);
                if (qualifier != null) {
                    sb.append(SEPARATOR).append(qualifier);
                }
            }
        }
        return sb.toString();
    }


    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + major;
        result = prime * result + micro;
        result = prime * result + minor;
        result = prime * result + ((qualifier == null) ? 0 : qualifier.hashCode());
        return result;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance is never equal to an object of any
        // other class, subclasses included.
        if (getClass() != obj.getClass()) {
            return false;
        }
        SdkVersion other = (SdkVersion) obj;
        if (major != other.major) {
            return false;
        }
        if (micro != other.micro) {
            return false;
        }
        if (minor != other.minor) {
            return false;
        }
        if (qualifier == null) {
            if (other.qualifier != null) {
                return false;
            }
        } else if (!qualifier.equals(other.qualifier)) {
            return false;
        }
        return true;
    }

    private static void validate(String version, List<String> parsedVersion, boolean isMatched) {
        // Covers both the no-match case and an empty group list, reporting the original string
        // through the bound message.
        if (!isMatched || parsedVersion.isEmpty()) {
            throw new IllegalArgumentException(NLS.bind(Messages.SdkVersion_error_sdk_version, version));
        }

        for (int i = 0; i < parsedVersion.size(); i++) {
            String part = parsedVersion.get(i);
            // Numbers only for major, minor, micro
            if (i < 3) {
                // Do not support leading zeros in number versions
                // The minimum number is "0"
                if ((part.length() > 1) && (part.startsWith("0"))) { //$NON-NLS-1$
                    throw new IllegalArgumentException(Messages.SdkVersion_error_sdk_version_has_zeros);
                }
                try {
                    // Only digit runs reach here, so the only failure is overflow. For example,
                    // "2147483648" exceeds Integer.MAX_VALUE and is rejected with that limit in
                    // the message.
                    Integer.parseInt(part);
                } catch (NumberFormatException e) {
                    String message = NLS.bind(Messages.SdkVersion_error_sdk_version_number_format, Integer.MAX_VALUE);
                    throw new IllegalArgumentException(message);
                }
            }
        }
    }
}
