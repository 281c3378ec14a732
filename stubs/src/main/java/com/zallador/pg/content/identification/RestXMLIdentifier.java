// Stand-in for the maker's content handling: the content handler for XML bodies; also the default handler.
package com.zallador.pg.content.identification;

import com.zallador.apigateway.api.content.type.IContentHandler;

public class RestXMLIdentifier implements IContentHandler {
}
