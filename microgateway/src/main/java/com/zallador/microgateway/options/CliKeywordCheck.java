/*
 * Resolves a typed word against a keyword list. It accepts case-insensitive exact matches or
 * unambiguous prefixes.
 */
package com.zallador.microgateway.options;

public final class CliKeywordCheck
{
    private CliKeywordCheck()
    {
    }

    /**
     * An exact match is returned at once, even after an ambiguity was seen. Otherwise a prefix
     * shared by two or more keywords yields null. With start, status and stop: "sta" gives null,
     * "star" gives start, "STOP" gives stop. A null value or null keywords give null.
     */
    public static String matchValue(Object[] keywords, String value)
    {
        String matchingValue = null;
        boolean amb = false;
        if (value != null && keywords != null)
        {
            value = value.toLowerCase();
            for (Object k : keywords)
            {
                if (k.toString().toLowerCase().equals(value))
                {
                    return k.toString();
                }

                if (k.toString().toLowerCase().startsWith(value))
                {
                    if (matchingValue != null)
                    {
                        amb = true; // record the ambiguity but keep searching for an exact match
                    }
                    matchingValue = k.toString();
                }
            }
        }
        return amb ? null : matchingValue;
    }

    public static boolean validate(Object[] keywords, String value)
    {
        return matchValue(keywords, value) != null;
    }
}
