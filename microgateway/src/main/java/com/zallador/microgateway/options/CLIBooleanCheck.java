package com.zallador.microgateway.options;

/**
 * Reads "true"/"false" option values.
 */
public final class CLIBooleanCheck
{
    private CLIBooleanCheck()
    {
    }

    /**
     * True only for "true" in any case; null and any other text give false.
     */
    public static boolean isTrue(String value)
    {
        // Calling on the constant lets a null value give false without throwing.
        return Boolean.TRUE.toString().equalsIgnoreCase(value);
    }
}
