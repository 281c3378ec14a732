// Stand-in for the maker's gateway runtime: the creator of the identity context of a request.
package com.zallador.pg.security.identity;

/**
 * Builds the identity context that identification policies fill; the gateway only holds one as a
 * bean.
 */
public interface IIdentityContextCreator {
}
