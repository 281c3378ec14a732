// Stand-in for the maker's content handling: hands out the handler for XML bodies.
package com.zallador.pg.content.factory;

import com.zallador.apigateway.api.content.type.ContentHandlerTask;
import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.apigateway.api.content.type.IContentHandler;
import com.zallador.apigateway.api.content.type.IContentHandlerFactory;
import com.zallador.pg.content.identification.RestXMLIdentifier;

public class BaseXMLContentHandlerFactory implements IContentHandlerFactory {

    @Override
    public IContentHandler getContentHandler(IContent content, ContentHandlerTask task) {
        return new RestXMLIdentifier();
    }
}
