// Stand-in for the maker's gateway configuration: the named-bean lookup the gateway runtime uses.
package com.zallador.pg.config.beans;

public interface IBeanProvider {

    Object getBean(String name);
}
