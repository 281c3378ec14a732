// Stand-in for the maker's content handling: picks the content handler for a message body.
package com.zallador.pg.content;

import com.zallador.apigateway.api.content.type.ContentHandlerTask;
import com.zallador.apigateway.api.content.type.ContentType;
import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.apigateway.api.content.type.IContentHandler;

import java.nio.charset.StandardCharsets;
import java.util.Map;

public interface IContentHandlingManager {

    IContentHandler getContentHandler(IContent content, ContentHandlerTask task);

    IContentHandler getDefaultContentHandler();

    Class<?> getDefaultContentHandlerClass();

    /**
     * Identifies the body by its first non-blank character ('{' or '[' JSON, '<' XML, anything
     * else plain text) and maps the matching media type ("application/json", "application/xml",
     * "text/plain") through the given media-type map. An empty body, or a media type the map
     * lacks, gives NOCONTENT.
     */
    default ContentType getContentType(IContent content, Map<String, ContentType> contentTypes) {
        Object body = content == null ? null : content.getContent();
        String text = body instanceof byte[] ? new String((byte[]) body, StandardCharsets.UTF_8)
                : body == null ? "" : body.toString();
        text = text.trim();
        if (text.isEmpty()) {
            return ContentType.NOCONTENT;
        }
        String mediaType;
        char first = text.charAt(0);
        if (first == '{' || first == '[') {
            mediaType = "application/json";
        } else if (first == '<') {
            mediaType = "application/xml";
        } else {
            mediaType = "text/plain";
        }
        ContentType type = contentTypes.get(mediaType);
        return type == null ? ContentType.NOCONTENT : type;
    }
}
