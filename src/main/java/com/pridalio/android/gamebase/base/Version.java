package com.pridalio.android.gamebase.base;

import android.support.annotation.NonNull;

/**
 * This class compares the version information.
 *
 */
public class Version implements Comparable {

    // Version format
    private String version;

    /**
     * Constructor.
     *
     * @param version version string
     */
    public Version(String version) {
        if (version == null) {
            throw new IllegalArgumentException("VersionUtil can not be null");
        }

        // Example : 2.1.0.1
        if (!version.matches("[0-9]+(\\.[0-9]+)*")) {
            // Rejects empty strings, letters, signs, and empty parts such as "1..2" or "2.".
            throw new IllegalArgumentException("Invalid version format");
        }

        this.version = version;
    }

    /**
     * Compare this version with the version passed.
     *
     * @return (0, -1, 1) Returns (0, -1, 1) based on same, less, or larger.
     */
    public int compareWith(@NonNull Version version) {

        String[] thisParts = getVersion().split("\\.");
        String[] thatParts = version.getVersion().split("\\.");

        int length = Math.max(thisParts.length, thatParts.length);

        for (int i = 0; i < length; i++) {
            // Missing parts count as 0, so "2.1" equals "2.1.0". Parts compare as numbers, so
            // "2.10" is greater than "2.9" and "2.01" equals "2.1". A part beyond int range throws
            // NumberFormatException.
            int thisPart = i < thisParts.length ? Integer.parseInt(thisParts[i]) : 0;
            int thatPart = i < thatParts.length ? Integer.parseInt(thatParts[i]) : 0;

            if (thisPart < thatPart)
                return -1;

            if (thisPart > thatPart)
                return 1;
        }

        return 0;
    }

    /**
     * Returns the versioning information.
     *
     * @return version string
     */
    public String getVersion() {
        return version;
    }

    /**
     * Compare this version with the version passed.
     *
     * @return Returns true if this version is the same as the version passed in the argument.
     */
    public boolean isEqualTo(String version) {
        // Compares by number, not by string, so "2.1" isEqualTo "2.1.0" is true. An invalid
        // argument throws IllegalArgumentException.
        return equals(new Version(version));
    }

    /**
     * Check if this version is greater than the version passed as an argument.
     *
     * @return Returns true if this version is higher than the version passed in the argument.
     */
    public boolean isGreaterThan(String version) {
        return compareWith(new Version(version)) > 0;
    }

    /**
     * Compare this version with the version passed.
     *
     * @return Returns true if this version is higher than or equal to the version passed in the argument.
     */
    public boolean isGreaterThanOrEqualTo(String version) {
        return compareWith(new Version(version)) >= 0;
    }

    /**
     * Compare this version with the version passed.
     *
     * @return Returns true if this version is lower than the version passed in the argument.
     */
    public boolean isLessThan(String version) {
        return compareWith(new Version(version)) < 0;
    }

    /**
     * Compare this version with the version passed.
     *
     * @return Returns true if this version is lower than or equal to the version passed in the argument.
     */
    public boolean isLessThanOrEqualTo(String versionStr) {
        return compareWith(new Version(versionStr)) <= 0;
    }

    @Override
    public int compareTo(@NonNull Object version) {
        // A non-Version argument throws ClassCastException.
        return compareWith((Version) version);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (other == null) return false;
        if (getClass() != other.getClass()) return false;

        return compareWith((Version) other) == 0;
    }

    @Override
    public int hashCode() {
        // Equal versions hash alike: parts are compared as numbers and trailing zero parts are left out.
        String[] parts = getVersion().split("\\.");
        int length = parts.length;
        // Example: "2.1.0" and "2.1" both hash as 31*2+1 = 63. At least one part is always kept,
        // so "0.0" hashes to 0.
        while (length > 1 && Integer.parseInt(parts[length - 1]) == 0) {
            length--;
        }
        int hash = 0;
        for (int i = 0; i < length; i++) {
            hash = 31 * hash + Integer.parseInt(parts[i]);
        }
        return hash;
    }
}
