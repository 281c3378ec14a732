/*
 * Stores gateway scopes in memory in two steps: addGatewayScope queues a scope, and commit moves
 * each queued scope into the id-keyed map while passing the change to each reverse map. The
 * reverse maps for the GATEWAY_SCOPE type are taken from ReverseMapFactory once, when the single
 * static instance is built. A queued scope stays invisible to getGatewayScope until commit runs.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.GatewayEntityType;
import com.zallador.apigateway.api.model.cache.IReverseMap;
import com.zallador.apigateway.api.model.solution.GatewayScope;
import com.zallador.apigateway.api.model.solution.IGatewayScopeManager;
import com.zallador.microgateway.persistence.handlers.ReverseMapFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * ScopeManager is responsible for storing and managing gateway scopes
 *
 * Gateway Scope is a logical grouping of services so that they may be managed and analyzed as a single instance.
 *
 */
public final class MicrogatewayScopeManager implements IGatewayScopeManager {
	private final Map<String, GatewayScope> scopes = new HashMap<>();
	private List<IReverseMap> reverseMaps = new CopyOnWriteArrayList<>();
	private final List<GatewayScope> currScopes = new ArrayList<>();
	public static final MicrogatewayScopeManager instance = new MicrogatewayScopeManager();

	private MicrogatewayScopeManager() {
		reverseMaps.addAll(ReverseMapFactory.getInstance().getReverseMaps(GatewayEntityType.GATEWAY_SCOPE));
	}
	public static MicrogatewayScopeManager getInstance(){
		return instance;
	}

	public void addGatewayScope(GatewayScope scope) {
		currScopes.add(scope);
	}

	public void commit() {
		for (GatewayScope scope : currScopes) {
			for (IReverseMap reverseMap : reverseMaps) {
				// Each reverse map gets the id, the scope now stored under it (null for a new id)
				// and the incoming scope. This call runs before the put below so the old value can
				// still be read.
				reverseMap.index(scope.getEntityId(), scopes.get(scope.getEntityId()), scope);
			}
			scopes.put(scope.getEntityId(), scope);
		}
		// Clearing after the loop means a second commit with no new adds changes nothing.
		currScopes.clear();
	}
	@Override
	public GatewayScope getGatewayScope(String id) {
		return scopes.get(id);
	}

	public Collection<GatewayScope> getGatewayScopes() {
		return scopes.values();
	}

	@Override
	public MicrogatewayScopeManager updateGatewayScope(GatewayScope scope) {
		// does nothing
		return this;
	}
}
