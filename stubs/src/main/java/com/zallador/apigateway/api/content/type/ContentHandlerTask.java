// Stand-in for the maker's content handling API: what a content handler is asked to do with a body.
package com.zallador.apigateway.api.content.type;

/**
 * The task a content handler is requested for; handed through to the handler factory.
 */
public interface ContentHandlerTask {
}
