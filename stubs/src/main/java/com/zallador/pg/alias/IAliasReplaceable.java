// Stand-in for the maker's alias support: an object whose alias references can be replaced by alias values.
package com.zallador.pg.alias;

public interface IAliasReplaceable {
}
