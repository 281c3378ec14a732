package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.application.Application;
import com.zallador.apigateway.api.model.rest.MethodType;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.pg.context.GatewayMessageContext;
import com.zallador.pg.mediators.IContextVariableManager;
import com.zallador.pg.rest.RestMessageContext;

import java.io.Serializable;

import javax.xml.namespace.QName;

import org.apache.synapse.MessageContext;

/**
 * MicroGateway implementation of context variable extraction framework
 */
public class MicroGatewayContextVariableManager implements IContextVariableManager {
	
	static final String VAR_REFERENCE = "$";

	/**
	 * Replaces each "$NAME" in the builder in place and returns the same builder. NAME runs from
	 * after the "$" up to the first character that cannot start a Java identifier, so
	 * "$CLIENT_IP/x" yields CLIENT_IP.
	 */
	public StringBuilder injectContextVariables(MessageContext context, StringBuilder originalString) {
		
		try {
			String varValueStr = null;
			boolean complete = false;
			int fromIndex = 0;
			int pos = -1;
			
			// Scanning resumes after each inserted value, so a "$" inside a substituted value is
			// never expanded again.
			do {
				pos = originalString.indexOf(VAR_REFERENCE, fromIndex);
				if (pos < 0) {
					complete = true;
				} else {
					String name = extractName(originalString.toString(), pos);
					if (name == null) {
						fromIndex += VAR_REFERENCE.length();
					} else {
						varValueStr = extractValue(name, context);
						if (varValueStr == null) {
							originalString.replace(pos, pos + name.length() + 1, "null");
							// Skip past the four characters of the literal "null" just written.
							fromIndex = pos + 4;
						} else {
							originalString.replace(pos, pos + name.length() + 1, varValueStr);
							// Example: "a$USER" with value "bob" at pos 1 resumes at index 4, the
							// end of "abob".
							fromIndex = pos + varValueStr.length();
						}
					}
				}
			} while (!complete);

			return originalString;
		} catch (RuntimeException e) {
			
			// Any runtime failure, such as a failed cast of the context, is rethrown as a
			// microgateway exception.
			throw new MicrogatewayRuntimeException(e);
		}
	}

	/**
	 * Only the local part of the QName is used; the namespace is ignored.
	 */
	public Serializable getContextVariable(QName name, MessageContext context) {
		
		return extractValue(name.getLocalPart(), context);
	}

	/**
	 * Extract value for microgateway context variables
	 * @param name
	 * @param context
	 * @return Value for the context variable
	 */
	private String extractValue(String name, MessageContext context) {
		
		if (name == null) {
			
			return null;
		} else {
			
			// The context must be a GatewayMessageContext for SERVICE and a RestMessageContext for
			// OPERATION, or the cast throws ClassCastException. Unknown names yield null.
			switch (name) {
				case "SERVICE":
				case "SERVICE_NAME":
					// In microgateway, this is the "<name>:<version>"
					return ((GatewayMessageContext)context).getServiceNameWithVersion();
				case "OPERATION":
					// In microgateway, this is the resource path
					return ((RestMessageContext)context).getResourcePath();
				case "USER":
					// TODO: We need to use security tokens framework
					return null;
				case "CONSUMER_APPLICATION":
					Application identifiedApp = (Application)context.getProperty("gateway.identifiedApplication");
					return identifiedApp == null ? null : identifiedApp.getName();
				case "INBOUND_IP":
				case "CLIENT_IP":
					return (String)context.getProperty("REMOTE_ADDR");
				case "ROUTING_METHOD":
					MethodType httpMethod = (MethodType)context.getProperty("HTTP_METHOD_OBJECT");
					// Assumes HTTP_METHOD_OBJECT is always set; a missing property throws
					// NullPointerException here.
					return httpMethod.name();
				default:
					//TODO: We may need to do a special handling of other standard context variables
					return null;
			}
		}
	}

	/**
	 * Extract the context variable name from the given string
	 * @param src
	 * @param referenceOperatorPos
	 * @return Extracted name
	 */
	private String extractName(String src, int referenceOperatorPos) {
		
		String localPart = null;
		int len = src.length();
		int start = referenceOperatorPos + 1;
		
		// Parsing {$....
		for (int pos = referenceOperatorPos; pos < len; ++pos) {
			char ch = src.charAt(pos);
			// Only identifier-start characters are accepted, so digits end the name: "$A1" yields
			// "A".
			if (!Character.isJavaIdentifierStart(ch)) {
					
				localPart = src.substring(start, pos);
				break;
			}
		}
		
		if (localPart == null) {
			
			// This is a variable at the end of the string
			localPart = src.substring(start);
		}
		
		// A "$" with no name after it is no variable.
		return localPart.isEmpty() ? null : localPart;
	}
}
