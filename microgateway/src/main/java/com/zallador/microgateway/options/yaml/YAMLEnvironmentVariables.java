/*
 * Overrides configuration values from environment variables named mcgw_ followed by a YAML key
 * path joined with underscores. checkAndUpdate serializes a filled default YAMLConfiguration as a
 * template and walks its tree, turning every scalar or array into a candidate variable name. When
 * mappings are considered, it also groups variables prefixed mcgw_aliases_ and
 * mcgw_service_registries_ per entry. The collected updates are validated, applied to a YAML tree
 * of the live configuration, read back into a new YAMLConfiguration and set on the IConfiguration.
 * Gateway and admin passwords are captured before that and restored afterwards unless an update
 * targeted them.
 */
package com.zallador.microgateway.options.yaml;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.InvalidTypeIdException;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.fasterxml.jackson.dataformat.yaml.YAMLFactory;
import com.zallador.apigateway.api.model.alias.AliasType;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.MicrogatewayRuntimeException;
import com.zallador.microgateway.server.util.ConsoleLog;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class YAMLEnvironmentVariables {
	
	private static final String ENV_PREFIX = "mcgw";
	
	private static final String ENV_DELIM = "_";
	
	//YAML map names which are extracted by collectMappingUpdates
	private static final String[] MAPPING_NAMES = {"aliases", "service_registries"  };
	
	/**
	 * For "aliases" this yields "mcgw_aliases_", and every variable starting with it belongs to
	 * that mapping.
	 */
	private static String composeEnvvarPrefix(String mappingName) {
		return ENV_PREFIX + ENV_DELIM + mappingName + ENV_DELIM;
	}
	
	private IConfiguration configuration;

	/**
	 * When this is false, collectMappingUpdates returns nothing, and alias and service registry
	 * variables are ignored.
	 */
	private boolean considerMappings; 
	
	/**
	 * This holds the names of every variable picked up, in discovery order. It is never cleared,
	 * so repeated checkAndUpdate calls on one instance append the names again.
	 */
	private List<String> processedEnvironmentVariables;
	
	/**
	 * This is off by default and only decides whether displayUpdates prints to the console.
	 */
	private boolean displayEnvs;
	
	public YAMLEnvironmentVariables(IConfiguration configuration, boolean considerMappings) {
		this.configuration = configuration;
		this.considerMappings = considerMappings;
		this.processedEnvironmentVariables = new ArrayList<>(); 
		this.displayEnvs = false;
	}
	
	
	
	public void setDisplayEnvs(boolean displayEnvs) {
		this.displayEnvs = displayEnvs;
	}



	public void checkAndUpdate() {
		trace("checkAndUpdate()");
		try{
			ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
			String cont = mapper.writeValueAsString(new YAMLConfiguration(false));
			// add empty password entries after each user entry
			cont = refineYAMLContent(cont);
			JsonNode root = mapper.readTree(cont);
	
			Collection<YAMLUpdate> updates = collectUpdates(root);
			Collection<YAMLUpdate> aliasUpdates= collectMappingUpdates();
			// Map updates go last, so within a section they are validated and applied after the
			// plain value updates.
			updates.addAll(aliasUpdates);
			trace("Number of updates: "+updates.size()+"\n"+updates);
			// With no matching variables, the live configuration is left untouched and nothing is
			// displayed.
			if (!updates.isEmpty()){
				validate(updates);
				update(updates);
			}
		} catch (InvalidTypeIdException e){
			MGLog.getLogger().error("json exception: " + e);
			String errMsg = e.getPathReference()+": "+e.getTypeId();
			throw new MicrogatewayRuntimeException("Microgateway Environment variable leads to syntax error: "+errMsg);
			
		} catch (IOException | RuntimeException e){ // NOSONAR
			MGLog.getLogger().error("unexpected exception: " + e);
			throw new MicrogatewayRuntimeException("Error in environment variable processing: ",e);
		}

	}


	private Collection<YAMLUpdate> collectMappingUpdates() {
		Collection<YAMLUpdate> mappingUpdates = new ArrayList<>();
		if (this.considerMappings) {
			for (String mappingName: MAPPING_NAMES) {
				String mappingPrefix = composeEnvvarPrefix(mappingName);
				Map<String, String> mappingEnvMap = new HashMap<>();
				Map<String, String> allEnvMap = System.getenv();
				for (Map.Entry<String, String> envEntry: allEnvMap.entrySet()) {
					if (envEntry.getKey().startsWith(mappingPrefix)) {
						// A variable is recorded as processed as soon as its prefix matches, even
						// if handleMappingEnvVariables later drops it.
						processedEnvironmentVariables.add(envEntry.getKey());
						mappingEnvMap.put(envEntry.getKey(), envEntry.getValue());
					}
				}
				if (!mappingEnvMap.isEmpty()) 
					handleMappingEnvVariables(mappingName, mappingEnvMap, mappingUpdates);
			}
		}
		return mappingUpdates;
	}
	
	private void handleMappingEnvVariables(String mappingName, Map<String, String> mappingEnvMap, Collection<YAMLUpdate> mappingUpdates) {
		Map <String, Map<String, String>> nameMap = new HashMap<>();
		for (Map.Entry<String, String> mappingEnvEntry: mappingEnvMap.entrySet()) {
			String varName = mappingEnvEntry.getKey();
			String mappingPrefix = composeEnvvarPrefix(mappingName);
			// Example: mcgw_aliases_my_backend_type leaves "my_backend_type"; the last underscore,
			// at index 10, splits it into alias "my_backend" and field "type". Alias names may
			// therefore contain underscores, but field names may not.
			String nameStart = varName.substring(mappingPrefix.length());
			int offVal = nameStart.lastIndexOf(ENV_DELIM);
			// An offset of 0 or -1 means there is no alias name before the field, and such a
			// variable is skipped.
			if (offVal > 0) {
				String mappingValueName = nameStart.substring(offVal+ENV_DELIM.length());
				String aliasName = nameStart.substring(0, offVal);
				// Variables of the same alias are merged into one map, giving one YAMLMapUpdate
				// per alias name.
				Map<String, String> values = nameMap.get(aliasName);
				if (values == null) {
					values = new HashMap<>();
					nameMap.put(aliasName, values);
				}
				values.put(mappingValueName, mappingEnvEntry.getValue());
			}
		}
		for (Map.Entry<String, Map<String,String>> mapEntries: nameMap.entrySet()) {
			mappingUpdates.add(new YAMLMapUpdate(mappingName, mapEntries.getKey(), mapEntries.getValue()));
		}
	}

	/**
	 * After each line containing "user:", this inserts a line with a two-space indent, the key
	 * password and an empty string. A section such as api_gateway with a user line thereby gains a
	 * password key, so a variable like mcgw_api_gateway_password becomes a recognized name.
	 */
	private String refineYAMLContent(String cont) {
		int off=0;
		for ( ; ; ) {
			off = cont.indexOf("user:", off);
			if (off < 0) {
				break;
			}
			// The search resumes at this newline, and the inserted text holds no "user:", so each
			// occurrence is handled once and the loop ends.
			off = cont.indexOf('\n', off);
			if (off < 0) {
				break;
			}
			cont = cont.substring(0, off)+"\n  password"+": \"\"\n"+cont.substring(off+1);
		}
		return cont;
	}
	
	private Collection<YAMLUpdate> collectUpdates(JsonNode root) {
		Collection<YAMLUpdate> updates = new ArrayList<>();
		Iterator<String> rootNodeIter = root.fieldNames();
		while (rootNodeIter.hasNext()) {
			String rootFieldName = rootNodeIter.next();
			JsonNode node = root.get(rootFieldName);
			// Each top-level section starts its own path list, which processNode grows and shrinks
			// while it recurses.
			ArrayList<String> keyList = new ArrayList<>();
			keyList.add(rootFieldName);
			processNode(node, keyList, updates);
		}
		return updates;
	}
	
	private void processNode(JsonNode node, ArrayList<String>keyList, Collection<YAMLUpdate> updates) {
		Iterator<String> fieldNodeIter = node.fieldNames();
		while (fieldNodeIter.hasNext()) {
			String fieldName = fieldNodeIter.next();
			JsonNode nextNode = node.get(fieldName);
			// Objects are descended into, while scalars and arrays are leaves; an array leaf is
			// flagged so its value is later split into items.
			if (!nextNode.isValueNode() && !nextNode.isArray()) {
				keyList.add(fieldName);
				processNode(nextNode, keyList, updates);
				// Popping restores the path for the next sibling, and YAMLUpdate copies the list,
				// so updates already created keep their own path.
				keyList.remove(keyList.size()-1);
			} else {
				String envVar = calculateEnvironmentVariable(keyList, fieldName);
				String envVarValue = System.getenv(envVar);
				if (envVarValue != null) {
					MGLog.getLogger().info("Detected environment variable "+envVar);
					processedEnvironmentVariables.add(envVar);
					updates.add(new YAMLUpdate(keyList, fieldName, envVarValue, nextNode.isArray()));
				}
			}
		}
	}
	
	/**
	 * This joins the prefix, every path key and the name with underscores; path [api_gateway] and
	 * name dir give mcgw_api_gateway_dir.
	 */
	private static String calculateEnvironmentVariable(ArrayList<String>keyList, String name) {
		StringBuilder sb = new StringBuilder();
		sb.append(ENV_PREFIX);
		sb.append(ENV_DELIM);
		for (String key : keyList) {
			sb.append(key);
			sb.append(ENV_DELIM);
		}
		sb.append(name);
		return sb.toString();
	}

	/**
	 * This reads the logging level variable, mcgw_logging_level, by the same naming rule without
	 * needing an instance or a configuration.
	 */
	public static String getLoggingLevelEnvironment() {
		ArrayList<String> keyList = new ArrayList<>();
		keyList.add(YAMLConfiguration.YAML_NAME_LOGGING);
		String envVar = calculateEnvironmentVariable(keyList, "level");
		return System.getenv(envVar);
	}
	
	/**
	 * Map updates may throw AliasException here or add missing type and endPointURI entries, so
	 * this must run before update.
	 */
	protected void validate(Collection<YAMLUpdate> updates){
		for (YAMLUpdate update: updates){
			update.validate();
		}
	}

	private void update(Collection<YAMLUpdate> updates) throws IOException {
		trace("Configuration before update:\n"+configuration.toString());
		// special handling for passwords which have been set to "" for JSON mapping.
		JsonIgnoreHandling jsonIgnoreHandling = new JsonIgnoreHandling();
		// The JsonIgnoreHandling built above must exist before this point, because its constructor
		// reads the passwords from the configuration that setConfig later replaces.
		ObjectMapper mapper = new ObjectMapper(new YAMLFactory());
		String currentCont = mapper.writeValueAsString(configuration.getConfig());
		JsonNode root = mapper.readTree(currentCont);
				
		Iterator<String> rootNodeIter = root.fieldNames();
		while (rootNodeIter.hasNext()) {
			String rootFieldName = rootNodeIter.next();
			ArrayList<String> keyList = new ArrayList<>();
			keyList.add(rootFieldName);
			trace("Discover node "+rootFieldName+": "+root.get(rootFieldName));
			// Only a one-element path is matched here. A plain update applies only if its key path
			// is just this section, while a map update matches on its first key alone.
			Collection<YAMLUpdate>nodeUpdates = getUpdates(updates, keyList);
			for (YAMLUpdate nodeUpdate: nodeUpdates) {
				nodeUpdate.update(root, rootFieldName);
			}
		}

		// update configuration entries
		byte []newBytes = mapper.writeValueAsBytes(root);
		// Reading the tree back binds the string values from variables to the configuration's
		// field types; a value Jackson cannot bind throws, and checkAndUpdate wraps the error.
		YAMLConfiguration yaml = mapper.readValue(newBytes, YAMLConfiguration.class);
		configuration.setConfig(yaml);
		// The extended configuration receives the same new object that was just set.
		configuration.getExtendedConfiguration().updateSettings(yaml);
		// Restores the captured passwords only where no update targeted that password, and this
		// must run after setConfig has replaced the config.
		jsonIgnoreHandling.applyIgnoredValues(updates);
		displayUpdates();
		trace("Updated configuration:\n"+configuration.toString());
	}


	private void displayUpdates() {
		if (this.displayEnvs && !this.processedEnvironmentVariables.isEmpty()) {
			for (String var: processedEnvironmentVariables) {
				ConsoleLog.outWithPrefix("Processed environment variable: "+var);
			}
			ConsoleLog.outWithPrefix("");

		}
		
	}



	/**
	 * This replaces the named field of root with an empty object and returns it for filling; root
	 * must be an ObjectNode, or the cast fails.
	 */
	private ObjectNode createNewEntry(JsonNode root, String rootFieldName){
		JsonNodeFactory factory = JsonNodeFactory.instance;
		ObjectNode node = factory.objectNode();
		((ObjectNode)root).set(rootFieldName, node);
		return node;
	}

	
	private Collection<YAMLUpdate> getUpdates(Collection<YAMLUpdate> updates, ArrayList<String> keyList){
		Collection<YAMLUpdate> matchingUpdates = new ArrayList<>();
		for (YAMLUpdate update: updates){
			if (update.match(keyList)){
				matchingUpdates.add(update);
			}
		}
		return matchingUpdates;
	}
	
	private void trace (String txt){
		MGLog.trace(this.getClass(), txt);
	}
	
	// support for values which are ignored by default in JSON mapping 
	
	enum YAMLIgnoreID {
		
		/**
		 * GATEWAY_PASSWORD is restored through setGatewayPassword and ADMIN_PASSWORD through
		 * setAdminPassword.
		 */
		GATEWAY_PASSWORD, ADMIN_PASSWORD
	}
		
	class JsonIgnoreHandling {
			
		/**
		 * There is one entry per password, holding the value read from the live configuration when
		 * this handler was constructed.
		 */
		private Collection<YAMLUpdateWithID> ignoredValues;
		
		public JsonIgnoreHandling(){
			ignoredValues = new ArrayList<>();
			// Only an update to the password itself suppresses its restore in applyIgnoredValues.
			ignoredValues.add(new YAMLUpdateWithID(YAMLIgnoreID.GATEWAY_PASSWORD, YAMLConfiguration.YAML_NAME_API_GATEWAY, YAMLConfiguration.YAML_NAME_PW, configuration.getGatewayPassword()));
			ignoredValues.add(new YAMLUpdateWithID(YAMLIgnoreID.ADMIN_PASSWORD, YAMLConfiguration.YAML_NAME_ADMIN_API, YAMLConfiguration.YAML_NAME_PW, configuration.getAdminPassword()));
		}

		public void applyIgnoredValues (Collection<YAMLUpdate> updatedValues){
			for (YAMLUpdateWithID ignoredValue: ignoredValues){
				boolean skip = false;
				for (YAMLUpdate updatedValue:updatedValues){
					// A restore is skipped when any update has the same one-key path and the name
					// password, for example one from mcgw_admin_api_password.
					if (ignoredValue.match(updatedValue.getKeys()) && ignoredValue.getName().equals(updatedValue.getName())){
						skip = true;
					}
				}				
				if (!skip){
					if (ignoredValue.getYAMLIgnoreID().equals(YAMLIgnoreID.GATEWAY_PASSWORD)){
						configuration.setGatewayPassword(ignoredValue.getValue());
					}
					if (ignoredValue.getYAMLIgnoreID().equals(YAMLIgnoreID.ADMIN_PASSWORD)){
						configuration.setAdminPassword(ignoredValue.getValue());
					}					
				}
			}
		}		
	}
	
	class YAMLUpdate {

		private List<String> keys;
		private String name;
		private String value;
		private boolean arrayNode;
		/**
		 * The separator for array values is " " by default and " -" under jvm_options;
		 * setArrayDelimiter ignores null, so it is set after construction.
		 */
		private String arrayDelimiter;
		
		public YAMLUpdate (List<String>keys, String name, String value, boolean arrayNode){
			setKeys(keys);
			this.name = name;
			this.value = value;
			this.arrayNode = arrayNode;
			determineArrayDelimiter(keys, name);
		}
		
		public YAMLUpdate (List<String> keys, String name, String value){
			this(keys, name, value, false);
		}
		
		public YAMLUpdate (String key, String name, String value){
			// The key is added after this() because setKeys stores a copy and keys then refers to
			// that copy.
			this(new ArrayList<String>(), name, value, false);
			keys.add(key);
		}

		
		public void setArrayDelimiter(String arrayDelimiter) {
			if (arrayDelimiter != null)
				this.arrayDelimiter = arrayDelimiter;
		}
		
		private void determineArrayDelimiter(List<String> keys, String name){
			setArrayDelimiter(" ");
			// Under jvm_options only a space followed by a dash separates items, so spaces inside
			// one option are kept.
			if (keys.contains(YAMLConfiguration.YAML_JVM_OPTIONS)){
				setArrayDelimiter(" -");
			}
		}

		/**
		 * The whole key path is compared exactly, element by element.
		 */
		public boolean match(List<String> keys){
			if (this.keys.size() != keys.size()) return false;
			for (int i=0; i < keys.size(); i++){
				if (!this.keys.get(i).equals(keys.get(i)))return false;
			}
			return true;
		}
		
		private void setKeys (List<String> keys){
			// Storing a copy keeps the caller's list, such as the one processNode keeps changing,
			// from altering this path; null gives an empty path.
			this.keys = new ArrayList<>();
			if (keys != null){
				this.keys.addAll(keys);
			}
		}

		public List<String> getKeys() {
			return keys;
		}

		public String getName() {
			return name;
		}

		public String getValue() {
			return value;
		}
		
		public boolean isArrayNode() {
			return arrayNode;
		}
	
		public void validate(){
			
		}

		public void update(JsonNode root, String rootFieldName){
			JsonNode node = root.get(rootFieldName);
			// A section serialized as null is replaced by an empty object so the value can be set;
			// any other non-object node is left unchanged.
			if (node.isNull()){
				node = createNewEntry(root, rootFieldName);
			}
			if (node instanceof ObjectNode){
				if (isArrayNode()){
					// putArray replaces any existing array, so the variable's items replace the
					// configured list instead of extending it.
					ArrayNode an = ((ObjectNode)node).putArray(getName());
					setArrayValues(an);
				} else 
					((ObjectNode)node).put(getName(), getValue());
			}
		}
		
		private void setArrayValues(ArrayNode an) {
			List<String> optionList = getArrayValues();
			for (String option: optionList){
				an.add(option);
			}
		}

		/**
		 * Example with delimiter " -": "-Xmx512m -Dx=1" splits at index 8 into "-Xmx512m" and then
		 * "-Dx=1". With a space delimiter, runs of spaces vanish through trim, and a blank value
		 * yields an empty list.
		 */
		private List<String> getArrayValues() {
			List<String> valueList = new ArrayList<>();
			String value = getValue().trim();
			for ( ; ; ){
				int off = value.indexOf(arrayDelimiter);
				if (off < 0){
					if (!value.isEmpty())
					valueList.add(value);
					return valueList;
				}
				String opt = value.substring(0, off).trim();
				valueList.add(opt);
				// Cutting at off keeps the delimiter, which trim removes for a space but which
				// leaves the dash of " -" on the next option.
				value = value.substring(off).trim();
			}
		}
		
		@Override
		public String toString(){
			return "names: "+keys+", name: "+name+", new value: "+value;
		}
	}
	
	class YAMLUpdateWithID extends YAMLUpdate{

		private YAMLIgnoreID ignoreID;
		
		public YAMLUpdateWithID(YAMLIgnoreID ignoreID, String key, String name, String value){
			// The single key is a section name such as api_gateway, and the name is password.
			super(key, name, value);
			this.ignoreID = ignoreID;
		}
		
		public YAMLIgnoreID getYAMLIgnoreID(){
			return ignoreID;
		}		
	}

	
	class YAMLMapUpdate extends YAMLUpdate {
		
		private Map<String, String> valuesMap;
				
		public YAMLMapUpdate(String key, String name, Map<String, String> valuesMap){
			// The key is the mapping name and the name is the alias; the plain value stays empty,
			// because the fields live in valuesMap.
			super(key, name, "");
			this.valuesMap = valuesMap;
		}
					
		public Map<String, String> getValuesMap() {
			return valuesMap;
		}

		
		@Override
		public boolean match(List<String> keys){
			if (keys == null || keys.isEmpty()) return false;
			return (getKeys().get(0).equals(keys.get(0)));	
		}

		@Override
		public void validate() {
			// Example: if only mcgw_aliases_backend_uri is set, the map is {uri}. No type was seen
			// and uri marks an endpoint, so type endpoint is added and uri is renamed to
			// endPointURI.
			if (getKeys().get(0).equals("aliases")) {
				boolean typeVisited = false;
				boolean isSimple = false;
				boolean isEndpoint = false;
				String replaceUriVal = null;
				for (Map.Entry<String,String> aliasEntry: getValuesMap().entrySet()) {
					String aliasKeyName = aliasEntry.getKey();
					if (aliasKeyName.equals("type")) {
						typeVisited = true;
						// An explicit type must be known to AliasType.value, and it takes
						// precedence over any type inferred from other fields.
						if (AliasType.value(aliasEntry.getValue()) == null) {
							throw new AliasException("invalid alias type "+aliasEntry.getValue());
						}
					}
					if (aliasKeyName.equals("uri")) {
						replaceUriVal = aliasEntry.getValue();
						isEndpoint = true;
					}
					if (aliasKeyName.equals("endPointURI")) {
						isEndpoint = true;
					}
					if (aliasKeyName.equals("value")) {
						isSimple = true;
					}
				}
				// Without an explicit type, endpoint fields win over value when both occur.
				if (!typeVisited) {
					if (isEndpoint)
						getValuesMap().put("type", "endpoint");
					else if (isSimple)
						getValuesMap().put("type", "simple");
					else
						throw new AliasException("alias type not specified for "+getName());
				}
				if (replaceUriVal != null) {
					// replace uri by endPointUri:
					// handle different name
					getValuesMap().remove("uri");
					getValuesMap().put("endPointURI", replaceUriVal);
				}
			}
			if (getKeys().get(0).equals("service_registries")) {
				boolean typeVisited = false;
				for (Map.Entry<String,String> aliasEntry: getValuesMap().entrySet()) {
					String aliasKeyName = aliasEntry.getKey();
					if (aliasKeyName.equals("type")) {
						typeVisited = true;
					}
				}
				if (!typeVisited) {
					// Service registry entries default to type serviceRegistryAlias and get no
					// further checks.
					getValuesMap().put("type", "serviceRegistryAlias"); 
				}
			}
		}

		@Override
		public void update(JsonNode root, String rootFieldName) {
			JsonNode mapNode = root.get(rootFieldName);
			trace("nodeUpdate: "+this);
			// The alias entry is created if the mapping lacks it; fields not named by a variable
			// are kept, and named ones are overwritten with string values.
			JsonNode entryMapNode = mapNode.get(getName());
			if (entryMapNode == null) {
				entryMapNode = createNewEntry(mapNode, getName());
			}
			for (Map.Entry<String,String> valueEntry: getValuesMap().entrySet()) {
				((ObjectNode)entryMapNode).put(valueEntry.getKey(), valueEntry.getValue());
			}
		}
			
		@Override
		public String toString(){
			return super.toString()+", valuesMap: "+valuesMap;
		}
	}


	
	/**
	 * Being an IllegalArgumentException, it is a RuntimeException that checkAndUpdate catches and
	 * wraps.
	 */
	static class AliasException extends IllegalArgumentException {

		private static final long serialVersionUID = 1L;

		public AliasException (String txt) {
			super("Error in alias environment processing: " + txt);
		}	
		
	}
	
}
