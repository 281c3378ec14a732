// Stand-in for the maker's analytics runtime: the publisher type that hands analytics events to their senders.
package com.zallador.pg.pgmen.events;

/**
 * Type of the "eventPublisher" bean; the project only stores it.
 */
public interface IEventPublisher {
}
