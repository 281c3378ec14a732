// Stand-in for the maker's policy runtime: the holder (API or scope) a runtime policy action is enforced on.
package com.zallador.pg.policy;

public interface IPolicyHolder {
}
