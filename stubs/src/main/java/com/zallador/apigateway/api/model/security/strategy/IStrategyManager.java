// Stand-in for the maker's gateway API model: the store of authentication strategies.
package com.zallador.apigateway.api.model.security.strategy;

/**
 * Looks strategies up by entity id and stores new ones.
 */
public interface IStrategyManager {

    /**
     * The strategy with the id, or null.
     */
    BaseStrategy<?, ?> getStrategy(String strategyId);

    /**
     * Stores the strategy; returns the one stored before under the same id, or null.
     */
    BaseStrategy<?, ?> createStrategy(BaseStrategy<?, ?> strategy);
}
