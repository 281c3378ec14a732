// Stand-in for the maker's content handling: the content handler for plain-text bodies, addressed by regular expression.
package com.zallador.pg.content.identification;

import com.zallador.apigateway.api.content.type.IContentHandler;

public class TextHandler implements IContentHandler {
}
