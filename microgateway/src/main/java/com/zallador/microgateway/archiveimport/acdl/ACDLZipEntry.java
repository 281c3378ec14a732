package com.zallador.microgateway.archiveimport.acdl;

import java.io.InputStream;

/**
 * An entry of an ACDLZipFile held in memory: its path in the zip, its mime type and the stream of
 * its content. ACDLZipFile moves an entry by setting name directly.
 */
class ACDLZipEntry {

    /**
     * Must stay equal to this entry's key in the ACDLZipFile map, because the zip is written under
     * this name and not under the key.
     */
    String name;
    private final String mimeType;
    /**
     * Kept as given. ACDLZipFile reads it, then rewinds or closes it after every write.
     */
    private final InputStream inputStream;

    ACDLZipEntry(String name, String mimeType, InputStream inputStream) {
        this.name = name;
        this.mimeType = mimeType;
        this.inputStream = inputStream;
    }

    String getName() {
        return name;
    }

    String getMimeType() {
        return mimeType;
    }

    InputStream getInputStream() {
        return inputStream;
    }
}
