// Stand-in for the maker's content handling: a message body held as bytes (implements IContent).
package com.zallador.apigateway.runtime.provider.content.type.factory;

import com.zallador.apigateway.api.content.type.IContent;

/**
 * getContent() returns the byte[] itself, or null when the message had no body stream.
 */
public class ByteArrayContent implements IContent {

    private final byte[] bytes;
    private String encoding;

    public ByteArrayContent(byte[] bytes) {
        this.bytes = bytes;
    }

    @Override
    public Object getContent() {
        return bytes;
    }

    @Override
    public void setEncoding(String encoding) {
        this.encoding = encoding;
    }
}
