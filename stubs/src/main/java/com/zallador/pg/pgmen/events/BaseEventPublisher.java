// Stand-in for the maker's analytics runtime: the default analytics event publisher.
package com.zallador.pg.pgmen.events;

/**
 * Publishing analytics events is not rebuilt; the project only registers this bean.
 */
public class BaseEventPublisher implements IEventPublisher {

    public BaseEventPublisher() {
    }
}
