// Stand-in for the maker's common utilities: the gateway-specific utility bean ("commonUtils").
package com.zallador.pg.utils;

/**
 * Registered as a bean only; the gateway runtime asks nothing of it here.
 */
public class MicrogatewayCommonUtils {
}
