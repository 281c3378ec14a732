// Stand-in for the maker's content handling API: the kinds of message content a handler can work on.
package com.zallador.apigateway.api.content.type;

/**
 * The content kinds media types are mapped to; NOCONTENT stands for a message without a body.
 */
public enum ContentType {
    JSON,
    XML,
    REGEX,
    NOCONTENT
}
