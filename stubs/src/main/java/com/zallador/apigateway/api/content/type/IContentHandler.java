// Stand-in for the maker's content handling API: a handler that works on one kind of message content.
package com.zallador.apigateway.api.content.type;

/**
 * A content handler, as returned by an {@link IContentHandlerFactory}.
 */
public interface IContentHandler {
}
