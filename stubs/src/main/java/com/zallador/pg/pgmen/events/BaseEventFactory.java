// Stand-in for the maker's analytics runtime: the default analytics event factory.
package com.zallador.pg.pgmen.events;

/**
 * Building analytics events is not rebuilt; the project only registers this bean.
 */
public class BaseEventFactory implements IEventFactory {

    public BaseEventFactory() {
    }
}
