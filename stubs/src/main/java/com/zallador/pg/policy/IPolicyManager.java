// Stand-in for the maker's policy runtime: the policy manager the gateway plugs in.
package com.zallador.pg.policy;

public interface IPolicyManager {
}
