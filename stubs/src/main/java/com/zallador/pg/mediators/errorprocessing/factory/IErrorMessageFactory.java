// Stand-in for the maker's error-processing library: what the error message factories of each format have in common.
package com.zallador.pg.mediators.errorprocessing.factory;

/**
 * Builds the body of an error answer in one format.
 */
public interface IErrorMessageFactory {

    /** The Content-Type of the bodies that this factory builds. */
    String getContentType();

    /** The body that carries the given error message. */
    String createErrorMessage(String message);
}
