// Stand-in for the maker's error-processing library: builds error messages in XML format.
package com.zallador.pg.mediators.errorprocessing.factory;

public class XMLErrorMessageFactory {
}
