// Stand-in for the maker's policy scopes: the index of an API's policies by resource and method.
package com.zallador.pg.scope;

/**
 * Handed through when global policies are added to an API; it carries nothing read here.
 */
public class APIPolicyIndex {
}
