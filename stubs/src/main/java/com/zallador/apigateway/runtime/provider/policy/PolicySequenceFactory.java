// Stand-in for the maker's policy runtime: the order of stages in the in, out and fault sequences.
package com.zallador.apigateway.runtime.provider.policy;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds, per sequence type name ("insequence", "outsequence", "faultsequence"), the stage keys in
 * the order their policy actions run. Subclasses set the map.
 */
public class PolicySequenceFactory {

    private Map<String, List<String>> sequenceAndStages = new HashMap<>();

    /**
     * Keeps the given map itself.
     */
    public void setSequenceAndStages(Map<String, List<String>> sequenceAndStages) {
        this.sequenceAndStages = sequenceAndStages;
    }

    public Map<String, List<String>> getSequenceAndStages() {
        return sequenceAndStages;
    }
}
