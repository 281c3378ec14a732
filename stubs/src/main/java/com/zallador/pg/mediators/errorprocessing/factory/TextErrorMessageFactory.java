// Stand-in for the maker's error-processing library: builds error messages in plain-text format.
package com.zallador.pg.mediators.errorprocessing.factory;

public class TextErrorMessageFactory {
}
