// Stand-in for the maker's gateway runtime: the registry client for another kind of service catalog.
package com.zallador.pg.serviceregistry;

/**
 * Held as the "serviceConsul" bean. Registry publishing is an engine feature that the project only
 * holds as a bean, so the stand-in has no behaviour of its own.
 */
public class ServiceConsul implements IServiceRegistry {
}
