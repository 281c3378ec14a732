// Stand-in for the maker's content handling: the factory of message bodies (the "contentFactory" bean).
package com.zallador.pg;

public interface IContentFactory {
}
