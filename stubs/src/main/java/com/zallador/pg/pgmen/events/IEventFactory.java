// Stand-in for the maker's analytics runtime: the factory type that builds analytics events.
package com.zallador.pg.pgmen.events;

/**
 * Type of the "eventFactory" bean; the project only stores it.
 */
public interface IEventFactory {
}
