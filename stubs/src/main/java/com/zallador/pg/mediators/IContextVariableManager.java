// Stand-in for the maker's mediation library: resolves context variables ($NAME) against a message.
package com.zallador.pg.mediators;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.synapse.MessageContext;

public interface IContextVariableManager {

    /**
     * Replaces each variable reference in the builder with its value and returns the builder.
     */
    StringBuilder injectContextVariables(MessageContext context, StringBuilder originalString);

    Serializable getContextVariable(QName name, MessageContext context);
}
