// Stand-in for the maker's policy runtime: the scope listener of limit, monitor and throttle (LMT) policy actions.
package com.zallador.apigateway.runtime.provider.handlers;

/**
 * Registering LMT actions with the monitoring engine belongs to the maker's runtime; this listener
 * only marks the template keys that have one.
 */
public class BaseLMTPolicyActionListener implements IPolicyActionScopeHandler {
}
