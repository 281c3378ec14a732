// Stand-in for the maker's gateway API model: the import result of one archive asset.
package com.zallador.apigateway.api.model.stage;

import java.util.Objects;

/**
 * Name, id, status and explanation of an imported asset, and whether it was overwritten or failed
 * because a dependency failed. Two objects with equal values are equal.
 */
public class AssetObject {

    private final String name;

    private final String id;

    private final String status;

    private final String explanation;

    private final Boolean overwritten;

    private final Boolean dependencyFailed;

    public AssetObject(String name, String id, String status, String explanation, Boolean overwritten,
            Boolean dependencyFailed) {
        this.name = name;
        this.id = id;
        this.status = status;
        this.explanation = explanation;
        this.overwritten = overwritten;
        this.dependencyFailed = dependencyFailed;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof AssetObject)) {
            return false;
        }
        AssetObject that = (AssetObject) other;
        return Objects.equals(name, that.name) && Objects.equals(id, that.id) && Objects.equals(status, that.status)
                && Objects.equals(explanation, that.explanation) && Objects.equals(overwritten, that.overwritten)
                && Objects.equals(dependencyFailed, that.dependencyFailed);
    }

    @Override
    public int hashCode() {
        return Objects.hash(name, id, status, explanation, overwritten, dependencyFailed);
    }

    @Override
    public String toString() {
        return "AssetObject[name=" + name + ", id=" + id + ", status=" + status + ", explanation=" + explanation
                + ", overwritten=" + overwritten + ", dependencyFailed=" + dependencyFailed + "]";
    }
}
