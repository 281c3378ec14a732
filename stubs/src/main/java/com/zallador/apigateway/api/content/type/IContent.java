// Stand-in for the maker's content handling API: a request or response body.
package com.zallador.apigateway.api.content.type;

/**
 * A message body: the content itself (for example the bytes read from the wire) and the character
 * encoding it was sent with.
 */
public interface IContent {

    Object getContent();

    void setEncoding(String encoding);
}
