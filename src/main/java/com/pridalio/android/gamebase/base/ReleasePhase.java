package com.pridalio.android.gamebase.base;

/**
 * This class is related ReleasePhase (alpha, beta, real)
 *
 */
public final class ReleasePhase {
    public static final String ALPHA = "alpha";

    public static final String BETA = "beta";

    public static final String REAL = "real";

    /**
     * Checks the value of ReleasePhase.
     *
     * @param value Relese Phase value
     * @return returns true if value is 'alpha' or 'beta' or 'real'
     */
    public static boolean isValidPhase(String value) {
        // The match is case-sensitive over public String fields, while isAlpha and the others
        // ignore case: "ALPHA" fails here but passes isAlpha. Any public String constant added to
        // this class becomes a valid phase.
        return CommonUtil.containsStringConstant(ReleasePhase.class.getName(), value);
    }

    /**
     * Check weather this mode is 'alpha'.
     */
    public static boolean isAlpha(final String phase) {
        // A null phase throws NullPointerException.
        return phase.equalsIgnoreCase(ALPHA);
    }

    /**
     * Check weather this mode is 'beta'.
     */
    public static boolean isBeta(final String phase) {
        return phase.equalsIgnoreCase(BETA);
    }

    /**
     * Check weather this mode is 'real'.
     */
    public static boolean isReal(final String phase) {
        return phase.equalsIgnoreCase(REAL);
    }
}
