// Stand-in for the maker's error-processing library: builds error messages in plain-text format.
package com.zallador.pg.mediators.errorprocessing.factory;

/**
 * The message itself is the body.
 */
public class TextErrorMessageFactory implements IErrorMessageFactory {

    @Override
    public String getContentType() {
        return "text/plain";
    }

    @Override
    public String createErrorMessage(String message) {
        return message;
    }
}
