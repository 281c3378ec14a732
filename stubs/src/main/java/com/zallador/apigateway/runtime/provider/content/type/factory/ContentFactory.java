// Stand-in for the maker's content handling: builds the body content of requests and responses.
package com.zallador.apigateway.runtime.provider.content.type.factory;

import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.pg.IContentFactory;

import java.io.IOException;
import java.io.InputStream;

public class ContentFactory implements IContentFactory {

    /**
     * Reads the whole stream into the content; a null stream gives content whose bytes are null.
     * The stream is not closed.
     */
    public IContent createContent(String contentType, InputStream inputStream) throws IOException {
        return new ByteArrayContent(inputStream == null ? null : inputStream.readAllBytes());
    }
}
