/*
 * Shared constants and lookups for archive import: the JSON keys that identify an asset record,
 * the asset type names, and helpers that strip the namespace prefix from an asset name and find
 * the matching JSON record in a list. getJsonObjectByName chains the two helpers, so an asset's
 * name is first reduced to its ID and then matched against each record.
 */
package com.zallador.microgateway.archiveimport.acdl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;

import java.util.List;

final public class AssetImportUtils {

	/**
	 * Fields to identify particular assets
	 */
	public final static String JSON_STRING_NAME = "name";
	public final static String JSON_STRING_APPLICATION_ID = "applicationID";
	public final static String JSON_STRING_ID = "id";
	public final static String JSON_STRING_CONFIG_ID = "configId";
	public final static String JSON_STRING_ASSERTION_CONFIGURATION_ID = "configurationId";
	public final static String JSON_STRING_SCOPE_DATA_ID = "name";

	/********************************************
	 * ACDL ASSET TYPES *
	 ********************************************/

	public final static String ASSET_TYPE_APPLICATION = "Application";
	public final static String ASSET_TYPE_ALIAS = "Alias";
	public final static String ASSET_TYPE_POLICY_ACTION = "PolicyAction";
	public final static String ASSET_TYPE_POLICY = "Policy";
	public final static String ASSET_TYPE_API = "API";
	public final static String ASSET_TYPE_PLAN = "Plan";
	public final static String ASSET_TYPE_PACKAGE = "Package";
	public final static String ASSET_TYPE_SUBSCRIPTION = "Subscription";
	public final static String ASSET_TYPE_PORTAL_GATEWAY = "PortalGateway";
	public final static String ASSET_TYPE_ADMINISTRATOR_SETTING = "AdministratorSetting";
	public final static String ASSET_TYPE_SCOPE_DATA = "ScopeData";
	public final static String ASSET_TYPE_ASSERTION = "Assertion";
	public final static String ASSET_TYPE_PASSMANDATA = "PassmanData";
	public final static String ASSET_TYPE_FILE = "File";
	public final static String ASSET_TYPE_GATEWAY_SCOPE = "GatewayScope";

	/**********************************************
	 * EXTERNAL ASSET TYPES (NOT ACDL ASSET TYPES) *
	 **********************************************/

	public final static String ASSET_TYPE_STRATEGY = "Strategy";


	private AssetImportUtils() {
		// Private constructor to prevent instantiation
	}
	/**
	 * Return the ID without the namespace.
	 * 
	 * @param acdlName
	 * @return
	 */
	public static String getAssetId(String acdlName) {
		// Keeps everything after the first dot. With no dot, indexOf gives -1 and the whole name
		// is returned. Example: "ns.orders.v1" gives "orders.v1".
		return acdlName.substring(acdlName.indexOf('.') + 1);
	}

	/**
	 * Find Object in JsonArray by ID.
	 * 
	 * @param searchId
	 * @param dependencyList
	 * @return
	 */
	public static JsonNode getJsonObjectById(String searchId, List<JsonNode> dependencyList) {
		String id = null;
		// Null entries are skipped. The first matching record is returned, or null when none
		// matches. A null searchId throws NullPointerException once a non-null record is reached.
		for (JsonNode jsonObject : dependencyList) {
			if (jsonObject != null) {
				// The first key present wins, in this order: id, applicationID, name, configId,
				// configurationId. A record carrying both id and name is matched only on id.
				// textValue yields null for non-text values, and null never equals the search ID.
				if (jsonObject.has(JSON_STRING_ID)) {
					id = jsonObject.get(JSON_STRING_ID).textValue();
				} else if (jsonObject.has(JSON_STRING_APPLICATION_ID)) {
					id = jsonObject.get(JSON_STRING_APPLICATION_ID).textValue();
				} else if (jsonObject.has(JSON_STRING_NAME)) {
					id = jsonObject.get(JSON_STRING_NAME).textValue();
				} else if (jsonObject.has(JSON_STRING_CONFIG_ID)) {
					id = jsonObject.get(JSON_STRING_CONFIG_ID).textValue();
				} else if (jsonObject.has(JSON_STRING_ASSERTION_CONFIGURATION_ID)) {
					id = jsonObject.get(JSON_STRING_ASSERTION_CONFIGURATION_ID).textValue();
				} else if (jsonObject.has(JSON_STRING_SCOPE_DATA_ID)) {
					id = jsonObject.get(JSON_STRING_SCOPE_DATA_ID).textValue();
				}

				if (searchId.equals(id)) {
					return jsonObject;
				}
			}
		}
		return null;
	}

	/**
	 * Find Object in JsonArray by the ID taken from the asset name.
	 * 
	 * @param asset
	 * @param dependencyList
	 * @return
	 */
	public static JsonNode getJsonObjectByName(AcdlAsset asset, List<JsonNode> dependencyList) {
		// The asset name must be non-null, and its namespace-free ID is the search key.
		return getJsonObjectById(getAssetId(asset.getName()), dependencyList);
	}
}
