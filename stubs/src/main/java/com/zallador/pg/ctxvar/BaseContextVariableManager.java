// Stand-in for the maker's context variables: resolves $NAME references against the message context.
package com.zallador.pg.ctxvar;

import com.zallador.pg.mediators.IContextVariableManager;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.synapse.MessageContext;

/**
 * A context variable is the message property of the same name. In text, "$NAME" (NAME made of
 * Java identifier characters) is replaced by the property's value; references to unset properties
 * stay as they are.
 */
public class BaseContextVariableManager implements IContextVariableManager {

    @Override
    public StringBuilder injectContextVariables(MessageContext context, StringBuilder originalString) {
        int from = 0;
        int pos;
        while ((pos = originalString.indexOf("$", from)) >= 0) {
            int end = pos + 1;
            while (end < originalString.length() && Character.isJavaIdentifierPart(originalString.charAt(end))) {
                end++;
            }
            Object value = end > pos + 1 ? context.getProperty(originalString.substring(pos + 1, end)) : null;
            if (value == null) {
                from = end;
            } else {
                String text = value.toString();
                originalString.replace(pos, end, text);
                from = pos + text.length();
            }
        }
        return originalString;
    }

    /**
     * The property named by the local part; a value that is not serializable is given as text.
     */
    @Override
    public Serializable getContextVariable(QName name, MessageContext context) {
        Object value = context.getProperty(name.getLocalPart());
        if (value == null || value instanceof Serializable) {
            return (Serializable) value;
        }
        return value.toString();
    }
}
