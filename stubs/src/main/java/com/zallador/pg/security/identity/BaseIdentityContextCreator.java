// Stand-in for the maker's gateway runtime: the default identity context creator.
package com.zallador.pg.security.identity;

/**
 * The default {@link IIdentityContextCreator}. Identification is an engine feature that the
 * project only holds as a bean, so the stand-in has no behaviour of its own.
 */
public class BaseIdentityContextCreator implements IIdentityContextCreator {
}
