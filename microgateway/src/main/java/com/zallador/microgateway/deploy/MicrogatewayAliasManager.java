/*
 * Keeps aliases in memory and answers lookups by id, name and type. createAlias ignores null
 * aliases and any alias that isSame matches an alias already stored. For a new alias it loads the
 * secrets through a MicrogatewaySecretStore reader before storing it, so stored aliases already
 * carry their secrets. Lookups scan the list in insertion order.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.alias.Alias;
import com.zallador.apigateway.api.model.alias.AliasType;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.server.is.MicrogatewaySecretStore;
import com.zallador.pg.alias.IAliasManager;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

/**
 * MicroGateway implementation of the Alias Manager interface
 */
public class MicrogatewayAliasManager implements IAliasManager {

	/**
	 * Insertion order matters: getAliasById and getAlias return the earliest match, so when two
	 * stored aliases share a name or id, the one added first is returned.
	 */
	private List<Alias> aliasList = new ArrayList<>();

	/**
	 * Check for alias, and save if missing
	 */
	@Override
	public void createAlias(Alias alias) {
		
		MGLog.trace("alias: " + alias);
		// A rejected alias does not replace the stored one, so the stored copy and its secrets
		// stay as they are.
		if(alias != null && !isPresent(alias)) {
			
			// TODO: We should use the secret reader chain in the future
			alias.retrieveSecrets(new MicrogatewaySecretStore().getReader());
			this.aliasList.add(alias);
		}
	}

	private boolean isPresent(Alias alias) {
		return this.aliasList.stream().anyMatch(a -> a.isSame(alias));
	}

	public Alias getAliasById(String id) {
		List<Alias> result = this.aliasList.stream().filter(alias -> alias.getId().equals(id)).collect(Collectors.toList());
		if(!result.isEmpty()) {
			
			return result.get(0);
		} else {
			
			return null;
		}
	}

	@Override
	public Alias getAlias(String aliasName) {
		List<Alias> result = this.aliasList.stream().filter(alias -> alias.getName().equals(aliasName)).collect(Collectors.toList());
		if(!result.isEmpty()) {
			
			return result.get(0);
		} else {
			
			return null;
		}
	}

	@Override
	public Collection<Alias> getAliases() {
		// The view cannot be modified but is live, so aliases created later appear in it without a
		// new call.
		return Collections.unmodifiableList(this.aliasList);
	}

	@Override
	public List<Alias> getAliasByType(AliasType type) {
		return this.aliasList.stream().filter(a -> a.getType() == type).collect(Collectors.toList());
	}

	public List<Alias> getAliasByQuery(String[] fields, String key, String value) {
		throw new UnsupportedOperationException();
	}
}
