// Stand-in for the maker's error-processing library: builds error messages in XML format.
package com.zallador.pg.mediators.errorprocessing.factory;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;

/**
 * The body is an "error" element whose text is the message.
 */
public class XMLErrorMessageFactory implements IErrorMessageFactory {

    @Override
    public String getContentType() {
        return "application/xml";
    }

    @Override
    public String createErrorMessage(String message) {
        OMElement error = OMAbstractFactory.getOMFactory().createOMElement("error", null);
        error.setText(message);
        return error.toString();
    }
}
