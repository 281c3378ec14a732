// Stand-in for the maker's gateway runtime: the registry client for one kind of service discovery server.
package com.zallador.pg.serviceregistry;

/**
 * Held as the "eureka" bean. Registry publishing is an engine feature that the project only holds
 * as a bean, so the stand-in has no behaviour of its own.
 */
public class Eureka implements IServiceRegistry {
}
