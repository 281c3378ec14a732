/*
 * Holds applications in memory under four indexes that point to the same Application instances: by
 * id, by name, from an application to the API ids it consumes, and from an API to its registered
 * applications. Each create, update or removal is also reported to the reverse maps. Replacing an
 * application swaps the new instance into the name and API lists. Registering and unregistering
 * keep the two registration maps in step. Only API ids for which ServiceUtils.getService finds a
 * service are added or removed.
 */
package com.zallador.microgateway.deploy;

import com.zallador.apigateway.api.model.PassmanSecret;
import com.zallador.apigateway.api.model.alias.SecretsStore;
import com.zallador.apigateway.api.model.application.Application;
import com.zallador.apigateway.api.model.cache.IReverseMap;
import com.zallador.microgateway.deploy.service.ServiceUtils;
import com.zallador.pg.application.IApplicationManager;
import com.zallador.pg.exceptions.BadRequestException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.stream.Collectors;

import org.apache.commons.lang.StringUtils;

/**
 * MicroGateway implementation of the Application Manager
 *
 */
public class MicrogatewayApplicationManager<V> implements IApplicationManager {
	
	/**
	 * Primary store, keyed by getApplicationID. Whenever an entry here is replaced or removed, the
	 * name and API lists must be updated too, or they keep the old instance.
	 */
	private Map<String, Application> applicationMap = new HashMap<>();

	/**
	 * Several applications may share a name, and addNewApp keeps each list unique by application
	 * id.
	 */
	private Map<String, List<Application>> applicationNameMap = new HashMap<>();

	private Map<String, Set<String>> applicationAPIsMap = new HashMap<>();

	/**
	 * The inverse of applicationAPIsMap: API id to registered applications. The stored lists are
	 * changed in place through getRegisteredApplications.
	 */
	private Map<String, List<Application>> apiApplicationsMap = new HashMap<>();

	/**
	 * Iteration works on a snapshot, so maps added through setReverseMaps while a notification
	 * runs do not disturb it.
	 */
	private List<IReverseMap> reverseMaps  = new CopyOnWriteArrayList<IReverseMap>();

	@SuppressWarnings("unchecked")
	public void setReverseMaps(final Collection<IReverseMap<V>> reverseMaps) {
		
		// Adds to the maps already held rather than replacing them, so calling this twice with the
		// same maps notifies each of them twice.
		this.reverseMaps.addAll(reverseMaps);
	}

	@Override
	public void createApplication(Application app) throws Exception {
		
		retrieveSecrets(app);
		// Must run before the put: addToReverseMaps reads the current entry as the old value, and
		// after the put it would read the new app instead.
		addToReverseMaps(app.getApplicationID(), app);
		Application oldApp = this.applicationMap.put(app.getApplicationID(), app);
		// An updated application takes the place of the old one in the name and API indexes.
		if (oldApp != null) {
			// Removing the old instance from the list for its old name before addNameMap runs
			// moves a renamed application to its new name.
			remove(oldApp, getApplicationsByName(oldApp.getName()));
			// API registrations carry over to the new instance: applicationAPIsMap is left as it
			// is, and each API's list swaps the old instance for the new one.
			for (String apiId : getConsumedAPIs(app.getApplicationID())) {
				remove(oldApp, getRegisteredApplications(apiId));
				addNewApp(getRegisteredApplications(apiId), app);
			}
		}
		addNameMap(app);
	}

	public void createApplication(Application app, Map<String, String> requestContext) throws Exception {
		
		createApplication(app);
	}

	@Override
	public Application getApplication(String applicationId) {
		
		return this.applicationMap.get(applicationId);
	}

	@Override
	public void updateApplication(Application app) throws Exception {
		
		// The reverse maps get index(id, old, app) here and again inside createApplication, with
		// the same old value both times, because the map is only changed later.
		addToReverseMaps(app.getApplicationID(), app);
		// Identical logic as updating (replacing)
		createApplication(app);
	}

	@Override
	public void removeApplication(String applicationId) throws Exception {
		
		Application application = getApplication(applicationId);
		// For an unknown id the reverse maps are told index(id, null, null).
		removeFromReverseMaps(applicationId, application);
		// The name and API registration indexes drop the application too.
		if (application != null) {
			remove(application, getApplicationsByName(application.getName()));
			for (String apiId : getConsumedAPIs(applicationId)) {
				remove(application, getRegisteredApplications(apiId));
			}
		}
		this.applicationAPIsMap.remove(applicationId);
		this.applicationMap.remove(applicationId);
	}

	@Override
	public void registerApplications(String applicationId, List<String> apiIds) {
		
		// Only adds. For example, with {a} stored and [a, b, x] passed, where x has no deployed
		// service, only b is added; the set becomes {a, b} and b's list gains the application.
		if(apiIds == null||apiIds.isEmpty()) {
			
			return;
		} else {
			
			// Updating applications APIs map
			Set<String> oldIds = this.applicationAPIsMap.computeIfAbsent(applicationId,  p -> new HashSet<String>());
			Set<String> newIds = new HashSet<>(apiIds);

			newIds.removeAll(oldIds);
			newIds.removeIf(apiId->ServiceUtils.getService(apiId)==null);
			// computeIfAbsent has already stored an empty set for this id, even when the method
			// returns here.
			if(newIds.isEmpty()) {

				return;
			}
			oldIds.addAll(newIds);
			this.applicationAPIsMap.put(applicationId, oldIds);

			// Updating APIs registered Applications map
			Application application  = this.applicationMap.get(applicationId);

			// If the application id is unknown, application is null: addNewApp skips it but still
			// stores an empty list for each new API.
			for(String apiId : newIds) {
				
				List<Application> apps = this.apiApplicationsMap.get(apiId);
				apps = addNewApp(apps, application);
				this.apiApplicationsMap.put(apiId, apps);
			}
		}
	}

	public void registerApplications(String applicationId, List<String> apiIds, Map<String, String> requestContext) {
		
		registerApplications(applicationId, apiIds);
	}

	@Override
	public List<Application> getRegisteredApplications(String apiId) {
		
		List<Application> apps = this.apiApplicationsMap.get(apiId);
		// A list that exists is returned live, and edits to it change the index. A missing list
		// gives a fresh empty list that is not stored.
		return apps != null ? apps : new ArrayList<Application>();
	}

	@Override
	public List<String> getConsumedAPIs(String applicationId) {
		
		Set<String> apis = this.applicationAPIsMap.get(applicationId);
		if(apis==null) {
			return Collections.emptyList();
		}
		return new ArrayList<>(apis);
	}

	public boolean isApplicationExists(String applicationID) {
		
		return getApplication(applicationID) != null;
	}

	@Override
	public void updateRegisterApplications(String applicationId, List<String> apiIds) throws BadRequestException {
		
		updateRegisterApplications(applicationId, apiIds, null);
	}

	public void updateRegisterApplications(String applicationId, List<String> apiIds, String requesterComment) throws BadRequestException {
		
		// Computes the difference from the current set. For example, with {a, b} stored and [b, c]
		// passed, c is registered and a is unregistered. A null list unregisters every API. The
		// two sets never share an id, so the order of the two calls has no effect.
		Set<String> existingIds = this.applicationAPIsMap.computeIfAbsent(applicationId, k -> new HashSet<>());
		Set<String> oldIds = new HashSet<>(existingIds);
		if (apiIds == null) {
			
			apiIds = new ArrayList<>();
		}
		
		Set<String> newIds = new HashSet<>(apiIds);
		Set<String> addedIds = new HashSet<>(newIds);
		addedIds.removeAll(oldIds);
		oldIds.removeAll(newIds);
		
		addedIds = addedIds.stream().filter(Objects::nonNull).collect(Collectors.toSet());
		oldIds = oldIds.stream().filter(Objects::nonNull).collect(Collectors.toSet());
		
		registerApplications(applicationId, new ArrayList<String>(addedIds));
		unregisterApplications(applicationId, new ArrayList<String>(oldIds));
	}

	/**
	 * Removes, in place, every entry whose API has no deployed service, so the caller's list
	 * changes and must allow removal.
	 */
	public void unregisterApplications(String applicationID, List<String> apiIds) {
		
		if(apiIds == null || apiIds.isEmpty()) {
			return;
		}else {
			// Updating applications APIs map
			apiIds.removeIf(apiId -> ServiceUtils.getService(apiId) == null);
			
			if(apiIds.isEmpty())
				return ;
			
			Set<String> oldIds = this.applicationAPIsMap.computeIfAbsent(applicationID, p -> new HashSet<String>());
			oldIds.removeAll(apiIds);
			this.applicationAPIsMap.put(applicationID, oldIds);

			// Updating APIs registered Applications map
			Application application  = this.applicationMap.get(applicationID);
			for(String apiId: apiIds) {
				
				List<Application> apps = this.apiApplicationsMap.get(apiId);
				// When an API has no list or an empty one, removeOldApp returns a new empty list,
				// which is then stored for that API.
				apps = removeOldApp(apps, application);
				this.apiApplicationsMap.put(apiId, apps);
			}
		}
	}

	public Application createIdentifiers(Application app) {
		// Not supported here
		return null;
	}

	public void saveDirect(Application app) {
		// Not supported here
	}

	@Override
	public List<Application> getApplications() {
		
		return new ArrayList<>(this.applicationMap.values());
	}

	public void retrieveSecrets(Application app) {
		
		// The API key is replaced only when the secret read through the mask handle is not blank;
		// a blank read leaves the application's key as it was.
		SecretsStore secretsStore = PassmanSecret.PassmanSecretDeserializer.secretsStore.get();
		if (app.getAccessTokens() != null && app.getAccessTokens().getApiAccessKey() != null) {
			String apiKey = secretsStore.getReader().readSecret(app.getAPIKeyMask().getMaskHandle().handle);
			if (StringUtils.isNotBlank(apiKey)) {
				PassmanSecret secret = new PassmanSecret(app.getAPIKeyMask(), apiKey);
				app.getAccessTokens().getApiAccessKey().setApiAccessKey(secret);
			}
		}
	}

	public List<Application> getApplicationsByName(String name) {
		
		List<Application> apps = this.applicationNameMap.get(name);
		return apps != null ? apps : new ArrayList<Application>();
	}

	public List<Application> getApplications(Set<String> ids, long from) {
		
		return new ArrayList<>();
	}

	private void addNameMap(Application app) {
		
		String name = app.getName();
		List<Application> apps = this.applicationNameMap.get(name);
		apps = addNewApp(apps, app);
		this.applicationNameMap.put(name, apps);
	}

	/**
	 * Creates the list when it is null, so callers must store the returned list. Applications are
	 * matched by id, and a null application is not added.
	 */
	private List<Application> addNewApp(List<Application> apps, Application newApp) {
		
		if(apps == null) {
			
			apps  = new ArrayList<>();
		}

		if (newApp != null && !contains(newApp, apps)) {
			
			apps.add(newApp);
		}

		return apps;
	}

	private List<Application> removeOldApp(List<Application> apps, Application oldApp) {
		
		if(apps==null||apps.isEmpty()) {
			return new ArrayList<>();
		}else {
			if(contains(oldApp, apps)) {
				remove(oldApp, apps);
			}
		}
		return apps;
	}

	/**
	 * Matching is by application id, not by identity, so an updated instance with the same id
	 * counts as present.
	 */
	private boolean contains(Application application, List<Application> applications) {
		
		if(application == null)
			return false;
		for(Application app : applications) {

			if(app.getApplicationID().equals(application.getApplicationID()))
				return true;
		}
		return false;
	}
	
	/**
	 * Stops at the first match, which is enough because addNewApp keeps each list unique by id.
	 */
	private void remove(Application application, List<Application> applications) {
		
		if(application == null)
			return;
		Iterator<Application> i = applications.iterator();
		while(i.hasNext()) {
			if(application.getApplicationID().equals(i.next().getApplicationID())) { 
				i.remove(); // Removing by iterator 
				break;
			}
		}
	}

	public void addToReverseMaps(String key, Application value) {
		
		Application oldValue = this.applicationMap.get(key);
		this.reverseMaps.stream().forEach(reverseMap-> {
			reverseMap.index(key, oldValue, value);
		});
	}

	public void removeFromReverseMaps(String key, Application value) {
		
		this.reverseMaps.stream().forEach(reverseMap-> {
			
			// A null new value tells each reverse map that the key was removed.
			reverseMap.index(key, value, null);
		});
	}
}
