// Stand-in for the maker's error-processing library: builds error messages in JSON format.
package com.zallador.pg.mediators.errorprocessing.factory;

import com.fasterxml.jackson.databind.node.JsonNodeFactory;

/**
 * The body is a JSON object whose "error" field holds the message.
 */
public class JsonErrorMessageFactory implements IErrorMessageFactory {

    @Override
    public String getContentType() {
        return "application/json";
    }

    @Override
    public String createErrorMessage(String message) {
        return JsonNodeFactory.instance.objectNode().put("error", message).toString();
    }
}
