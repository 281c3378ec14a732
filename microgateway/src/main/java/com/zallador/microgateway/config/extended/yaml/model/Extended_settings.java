package com.zallador.microgateway.config.extended.yaml.model;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * Sorted settings map that silently drops names on the filter list, whether added one at a time or
 * in bulk.
 */
public class Extended_settings extends TreeMap<String, String> {

    private static final long serialVersionUID = -8515195676854014781L;

    // declare settings we want to skip or filter out
    private static List<String> filterExtendedSettingsNames = new ArrayList<>();

    static {
        filterExtendedSettingsNames.add("allowExceedMaxWindowSize");           // not allowed extended property
        filterExtendedSettingsNames.add("apiDocumentsRestrictedExtension");    // not allowed extended property
        filterExtendedSettingsNames.add("apiDocumentsUploadSizeLimitInMB");    // not allowed extended property
        filterExtendedSettingsNames.add("apiGroupingPossibleValues");          // not allowed extended property
        filterExtendedSettingsNames.add("apiKeyExpirationPeriod");             // not allowed extended property
        filterExtendedSettingsNames.add("apiMaturityStatePossibleValues");     // not allowed extended property
        filterExtendedSettingsNames.add("enableHotDeploy");                    // not allowed extended property
        filterExtendedSettingsNames.add("esScrollTimeOut");                    // not allowed extended property
        filterExtendedSettingsNames.add("maxAllowedZipFileSize");              // not allowed extended property
        filterExtendedSettingsNames.add("maxBackupsLimit");                    // not allowed extended property
        filterExtendedSettingsNames.add("maxWindowSize");                      // not allowed extended property
        filterExtendedSettingsNames.add("portClusteringEnabled");              // not allowed extended property
        filterExtendedSettingsNames.add("saveAuditlogsWithPayload");           // not allowed extended property
    }

    /**
     * A filtered key is not stored and returns null, as if it had no previous value; an existing
     * entry stays as it was.
     */
    @Override
    public String put(String key, String value) {
        if (toFilter(key))
            return null;

        return super.put(key, value);
    }

    /**
     * Copies the allowed entries into a temporary map first, so the whole batch goes through one
     * TreeMap putAll.
     */
    @Override
    public void putAll(Map<? extends String, ? extends String> m)
    {
        TreeMap<String, String> allowedSettings = new TreeMap<>();
        for (Map.Entry<? extends String, ? extends String> entry: m.entrySet())
        {
            String key = entry.getKey();
            if(!toFilter(key)) allowedSettings.put(key, entry.getValue());
        }
        super.putAll(allowedSettings);
    }

    // validate the given key and return true if the custom settings should be ignored
    private boolean toFilter(String key) {
        // Exact, case-sensitive match; a null key is not on the list and goes on to TreeMap, which
        // rejects it.
        return filterExtendedSettingsNames.contains(key);
    }
}
