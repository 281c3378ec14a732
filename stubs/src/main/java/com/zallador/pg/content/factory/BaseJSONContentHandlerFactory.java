// Stand-in for the maker's content handling: hands out the handler for JSON bodies.
package com.zallador.pg.content.factory;

import com.zallador.apigateway.api.content.type.ContentHandlerTask;
import com.zallador.apigateway.api.content.type.IContent;
import com.zallador.apigateway.api.content.type.IContentHandler;
import com.zallador.apigateway.api.content.type.IContentHandlerFactory;
import com.zallador.pg.content.identification.JSONPathHandler;

public class BaseJSONContentHandlerFactory implements IContentHandlerFactory {

    @Override
    public IContentHandler getContentHandler(IContent content, ContentHandlerTask task) {
        return new JSONPathHandler();
    }
}
