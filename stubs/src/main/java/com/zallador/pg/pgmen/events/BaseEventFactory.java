// Stand-in for the maker's analytics runtime: the default analytics event factory.
package com.zallador.pg.pgmen.events;

/**
 * Events are built by the analytics manager (BaseAnalyticsManager); the project only registers this bean.
 */
public class BaseEventFactory implements IEventFactory {

    public BaseEventFactory() {
    }
}
