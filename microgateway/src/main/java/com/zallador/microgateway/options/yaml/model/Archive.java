package com.zallador.microgateway.options.yaml.model;

import com.zallador.microgateway.server.util.Strings;

/**
 * The archive section: comma separated archive paths. Never null, since every start splits it.
 */
public class Archive {
    private String file = "";

    public String getFile() {
        return file;
    }

    public void setFile(String file) {
        // An explicit null in YAML also becomes "", so splitting never sees null.
        this.file = Strings.nonNull(file);
    }
}
