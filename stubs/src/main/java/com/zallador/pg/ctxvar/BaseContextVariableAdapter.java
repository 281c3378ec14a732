// Stand-in for the maker's context variables: the adapter bean ("ContextVariableAdapter") the variable manager relies on.
package com.zallador.pg.ctxvar;

/**
 * Registered as a bean only; variable resolution is done by {@link BaseContextVariableManager}.
 */
public class BaseContextVariableAdapter {
}
