// Stand-in for the maker's policy runtime: the registry of policy action convertors by template key.
package com.zallador.apigateway.runtime.provider.factory.convertors;

import java.util.HashMap;
import java.util.Map;

public class OMElementConvertorManager {

    private Map<String, OMElementConvertor> convertors = new HashMap<>();

    /**
     * Keeps the given map itself, keyed by policy action template key.
     */
    public void setConvertors(Map<String, OMElementConvertor> convertors) {
        this.convertors = convertors;
    }

    public Map<String, OMElementConvertor> getConvertors() {
        return convertors;
    }
}
