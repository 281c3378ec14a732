// Stand-in for the maker's alias support: replaces alias references in an object by the aliases' values.
package com.zallador.pg.alias;

public interface IAliasReplacementController {

    void replace(IAliasReplaceable replaceable);
}
