/*
 * Picks a content handler for a message by mapping its media type to a ContentType, then that type
 * to a handler factory. The constructor fills both maps, and later calls only read them.
 * getContentHandler resolves the type with getContentType, passing in the media-type map, and then
 * delegates to the matching factory. Null content skips the lookup and is treated as NOCONTENT.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.content.type.ContentHandlerTask;
import com.zallador.apigateway.api.content.type.ContentType;
import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.apigateway.api.content.type.IContentHandler;
import com.zallador.apigateway.api.content.type.IContentHandlerFactory;
import com.zallador.pg.content.IContentHandlingManager;
import com.zallador.pg.content.factory.BaseJSONContentHandlerFactory;
import com.zallador.pg.content.factory.BaseTextContentHandlerFactory;
import com.zallador.pg.content.factory.BaseXMLContentHandlerFactory;
import com.zallador.pg.content.identification.RestXMLIdentifier;

import java.util.HashMap;
import java.util.Map;

public class MicroGatewayContentHandlingManager implements IContentHandlingManager {

    /**
     * Keys are exact media-type strings. JSON covers two of them, XML covers three including
     * text/html, and text/plain maps to REGEX.
     */
    private Map<String, ContentType> contentTypeMap;

    /**
     * Holds exactly three factories, for XML, JSON and REGEX, filled in the constructor.
     */
    private Map<ContentType, IContentHandlerFactory> factoryMap = new HashMap<>();

    public MicroGatewayContentHandlingManager() {
        this.contentTypeMap = new HashMap<>();

        // map media types to content types
        this.contentTypeMap.put("application/json", ContentType.JSON);
        this.contentTypeMap.put("application/json/badgerfish", ContentType.JSON);
        this.contentTypeMap.put("application/xml", ContentType.XML);
        this.contentTypeMap.put("text/xml", ContentType.XML);
        this.contentTypeMap.put("text/html", ContentType.XML);
        this.contentTypeMap.put("text/plain", ContentType.REGEX);

        // one content-handler factory per content type
        this.factoryMap.put(ContentType.XML, new BaseXMLContentHandlerFactory());
        this.factoryMap.put(ContentType.JSON, new BaseJSONContentHandlerFactory());
        this.factoryMap.put(ContentType.REGEX, new BaseTextContentHandlerFactory());
    }

    @Override
    public IContentHandler getContentHandler(IContent content, ContentHandlerTask task) {
        // NOCONTENT has no factory, so null content always ends in a null handler.
        ContentType ct = ContentType.NOCONTENT;
        if (content != null) {
            ct = getContentType(content, this.contentTypeMap);
        }

        IContentHandlerFactory factory = this.factoryMap.get(ct);
        // A type with no factory, such as NOCONTENT, yields null rather than a fallback;
        // getDefaultContentHandler supplies a fallback separately.
        if (factory != null) {
            return factory.getContentHandler(content, task);
        }

        return null;
    }

    @Override
    public IContentHandler getDefaultContentHandler() {
        // Returns a new RestXMLIdentifier on each call, matching the class that
        // getDefaultContentHandlerClass reports.
        return new RestXMLIdentifier();
    }

    @Override
    public Class getDefaultContentHandlerClass() {
        return RestXMLIdentifier.class;
    }

    public Map<String, ContentType> getContentTypeMap() {
        // Returns the live map, the same one passed to getContentType, so changes made through it
        // affect later lookups.
        return contentTypeMap;
    }
}
