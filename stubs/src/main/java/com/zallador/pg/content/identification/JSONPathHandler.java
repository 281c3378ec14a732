// Stand-in for the maker's content handling: the content handler for JSON bodies, addressed by JSON path.
package com.zallador.pg.content.identification;

import com.zallador.apigateway.api.content.type.IContentHandler;

public class JSONPathHandler implements IContentHandler {
}
