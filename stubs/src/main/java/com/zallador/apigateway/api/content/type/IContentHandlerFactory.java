// Stand-in for the maker's content handling API: creates the content handler for a message body.
package com.zallador.apigateway.api.content.type;

/**
 * Hands out the handler for a body and task, one factory per {@link ContentType}.
 */
public interface IContentHandlerFactory {

    IContentHandler getContentHandler(IContent content, ContentHandlerTask task);
}
