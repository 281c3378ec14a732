/*
 * Turns a message id and its parameters into an exception whose message is localized through the
 * GATEWAY_COMMONS logging resources. The exception type picks the class: four types map to the
 * base policy violation, rejected request, policy creation and policy expression exceptions, and a
 * null or any other type gives a plain RuntimeException. The overloads that take a bundle name, a
 * class loader or a throwable pass on only the type, the key and the parameters.
 */
package com.zallador.microgateway.deploy;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.exceptions.BasePgMenPolicyCreationException;
import com.zallador.pg.exceptions.BasePgMenPolicyExpressionException;
import com.zallador.pg.exceptions.BasePolicyViolationException;
import com.zallador.pg.exceptions.BaseRejectedRequestException;
import com.zallador.pg.exceptions.IExceptionProvider;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.util.Properties;

public class MicrogatewayExceptionProvider implements IExceptionProvider {

	/**
	 * Resolved once, when the class loads, so ConfigProvider must already have its logging
	 * provider when this class is first used.
	 */
	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider()
			.getLoggingResources(MicrogatewayExceptionProvider.class, ILoggerProvider.LoggingFacility.GATEWAY_COMMONS);

	public RuntimeException getException(ExceptionType type, Class throwingClass, String messageId, Object... parameters) {
		return getException(type, throwingClass, messageId, parameters, new Properties());
	}

	public RuntimeException getException(ExceptionType type, Class throwingClass, String messageId, Object[] parameters, Properties props) {

		if(type == null) {
			return new RuntimeException(LOG_RES.getLocalizedMessage(messageId, parameters));
		}
		
		switch(type) {
		case POLICY_VOILATION_EXCEPTION:
			return new BasePolicyViolationException(LOG_RES.getLocalizedMessage(messageId, parameters));
		case REJECTED_REQUEST_EXCEPTION:
			return new BaseRejectedRequestException(LOG_RES.getLocalizedMessage(messageId, parameters));
		case POLICY_CREATION_EXCEPTION:
			return new BasePgMenPolicyCreationException(LOG_RES.getLocalizedMessage(messageId, parameters));
		case POLICY_EXPRESSION_EXCEPTION:
			return new BasePgMenPolicyExpressionException(LOG_RES.getLocalizedMessage(messageId, parameters));
		default:
			return new RuntimeException(LOG_RES.getLocalizedMessage(messageId, parameters));
		}
	}

	@Override
	public RuntimeException getException(ExceptionType type, String inBundleName, String inKey, Object[] inParams, ClassLoader inLoader) {
		return getException(type, null, inKey, inParams);
	}

	public RuntimeException getException(ExceptionType type, String inBundleName, String inKey, Object[] inParams, Throwable inThrow, ClassLoader inLoader) {
		return getException(type, null, inKey, inParams);
	}
}
