// Stand-in for the maker's gateway runtime: a service registry the gateway can publish its APIs to.
package com.zallador.pg.serviceregistry;

/**
 * A service registry client, held by the gateway as a bean.
 */
public interface IServiceRegistry {
}
