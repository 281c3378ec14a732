// Stand-in for the maker's gateway API model: an archive import result line (asset type and result).
package com.zallador.apigateway.api.model.stage;

import java.util.Objects;

/**
 * The asset type with the import result of one asset. Two results with equal values are equal.
 */
public class PrintArchiveResult {

    private final String type;

    private final AssetObject asset;

    public PrintArchiveResult(String type, AssetObject asset) {
        this.type = type;
        this.asset = asset;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof PrintArchiveResult)) {
            return false;
        }
        PrintArchiveResult that = (PrintArchiveResult) other;
        return Objects.equals(type, that.type) && Objects.equals(asset, that.asset);
    }

    @Override
    public int hashCode() {
        return Objects.hash(type, asset);
    }

    @Override
    public String toString() {
        return "PrintArchiveResult[type=" + type + ", asset=" + asset + "]";
    }
}
