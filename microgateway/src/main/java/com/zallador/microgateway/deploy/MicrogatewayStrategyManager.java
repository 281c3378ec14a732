/*
 * Keeps security strategies in one in-memory map keyed by entity id, shared through a single
 * eagerly built static instance. createStrategy attaches the default supplier context and stores
 * the strategy. getStrategy and deleteStrategy read and remove by that same id, while update and
 * restore store nothing and return null.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.DefaultSupplierContext;
import com.zallador.apigateway.api.model.security.strategy.BaseStrategy;
import com.zallador.apigateway.api.model.security.strategy.IStrategyManager;

import java.util.HashMap;
import java.util.Map;

/**
 * This is a simple in-memory strategy manager implemented as a singleton to work
 * with Microgateway.
 */
public class MicrogatewayStrategyManager implements IStrategyManager {

	private final Map<String,  BaseStrategy<?, ?>> strategies = new
			HashMap<String,  BaseStrategy<?, ?>>();

	private static final MicrogatewayStrategyManager instance = new MicrogatewayStrategyManager();

	/**
	 * Get an instance of the Strategy Manager
	 */
	public static MicrogatewayStrategyManager getInstance() {
		return instance;
	}

	@Override
	public BaseStrategy<?, ?> getStrategy(String strategyId) {
		return strategies.get(strategyId);
	}

	public BaseStrategy<?, ?> updateStrategy(BaseStrategy strategy) {
		return null;
	}

	@Override
	public BaseStrategy<?, ?> createStrategy(BaseStrategy strategy) {
		strategy.setSupplierContext(DefaultSupplierContext.getInstance());
		// Returns the strategy previously held under this id, or null for a new id, not the
		// strategy just stored.
		return strategies.put(strategy.getEntityId(), strategy);
	}

	public BaseStrategy<?, ?> restoreStrategy(BaseStrategy strategy) {
		return null;
	}

	public void deleteStrategy(BaseStrategy strategy) {
		// A null argument is ignored instead of reaching getEntityId.
		if (strategy != null) {
			strategies.remove(strategy.getEntityId());
		}
	}
}
