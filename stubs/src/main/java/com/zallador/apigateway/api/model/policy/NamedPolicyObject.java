// Stand-in for the maker's gateway API model: the common base of policies and policy actions (id, localized names and descriptions).
package com.zallador.apigateway.api.model.policy;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * An id with names and descriptions, each a map from language tag to text (JSON properties "id",
 * "names", "descriptions").
 */
public abstract class NamedPolicyObject {

    private String id;

    private Map<String, String> names = new LinkedHashMap<>();

    @JsonProperty("descriptions")
    private Map<String, String> descriptions = new LinkedHashMap<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Never null: missing names read as an empty map.
     */
    public Map<String, String> getNames() {
        return names;
    }

    public void setNames(Map<String, String> names) {
        this.names = names == null ? new LinkedHashMap<>() : names;
    }

    /**
     * The description for the locale (full tag, then language), else the first one, else null.
     */
    public String getDescription(Locale locale) {
        return localized(descriptions, locale);
    }

    /**
     * The text for the locale (full tag, then language), else the first text, else null.
     */
    protected static String localized(Map<String, String> texts, Locale locale) {
        if (texts == null || texts.isEmpty()) {
            return null;
        }
        if (locale != null) {
            String text = texts.get(locale.toLanguageTag());
            if (text == null) {
                text = texts.get(locale.getLanguage());
            }
            if (text != null) {
                return text;
            }
        }
        return texts.values().iterator().next();
    }
}
