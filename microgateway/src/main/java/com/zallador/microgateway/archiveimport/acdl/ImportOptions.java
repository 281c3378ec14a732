package com.zallador.microgateway.archiveimport.acdl;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Simple class to hold the various import options and avoid having to
 * pass in a long list of parameters.
 * 
 * 
 */
public class ImportOptions {
    private boolean overWriteApis = false;
    private boolean overWritePolicies = false;
    private boolean overWritePolicyActions = false;
    private boolean overWriteApplications = false;
    private boolean overWriteAliases = false;
    private boolean overWritePlans = false;
    private boolean overWritePackages = false;
    private boolean overWriteSubscriptions = false;
    private boolean overWriteAdministratorSettings = false;
    private boolean overWriteScopeData = false;
    private boolean overWritePortalGateway = false;
    private boolean overWriteAssertions = false;
    private boolean overWriteAll = false;
    private boolean hotDeployEnabled = false;
    private String importVersion = "";
    private Map<String, List<String>> reverseDependencyMapping;
    private Map<String, Boolean> assetOverwriteOptionsMap = new HashMap<>();
    private boolean overwriteAssetState = false;
    private String user = null;
    private ArchiveLog log;

    /**
     * Return whether we should overwrite any APIs that already exist
     * 
     * @return overWriteApis
     */
    public boolean isOverWriteApis() {
        return overWriteApis;
    }

    /**
     * Return whether we should overwrite any Policies that already exist
     * 
     * @return overWritePolicies
     */
    public boolean isOverWritePolicies() {
        return overWritePolicies;
    }

    /**
     * Return whether we should overwrite any Policy Actions that already exist
     * 
     * @return overWritePolicyActions
     */
    public boolean isOverWritePolicyActions() {
        return overWritePolicyActions;
    }

    /**
     * Return whether we should overwrite any Applications that already exist
     * 
     * @return overWriteApplications
     */
    public boolean isOverWriteApplications() {
        return overWriteApplications;
    }

    /**
     * Return whether we should overwrite any Aliases that already exist
     * 
     * @return overWriteAliases
     */
    public boolean isOverWriteAliases() {
        return overWriteAliases;
    }

    /**
     * Return whether we should overwrite any Plans that already exist
     * 
     * @return overWritePlans
     */
    public boolean isOverWritePlans() {
        // From here on, the getters also honour overWriteAll. The five getters above return only
        // their own flag, which "*" sets explicitly.
        return isOverWriteAll() || overWritePlans;
    }

    /**
     * Return whether we should overwrite any Packages that already exist
     * 
     * @return overWritePackages
     */
    public boolean isOverWritePackages() {
        return isOverWriteAll() || overWritePackages;
    }

    /**
     * Return whether we should overwrite any Subscriptions that already exist
     * 
     * @return overWriteSubscriptions
     */
    public boolean isOverWriteSubscriptions() {
        return isOverWriteAll() || overWriteSubscriptions;
    }

    /**
     * Return whether we should overwrite any Administrator Settings that already exist
     * 
     * @return overWriteAdministratorSettings
     */
    public boolean isOverWriteAdministratorSettings() {
        return isOverWriteAll() || overWriteAdministratorSettings;
    }

    /**
     * Return whether we should overwrite any Scope Data that already exist
     * 
     * @return overWriteScopeData
     */
    public boolean isOverWriteScopeData() {
        return isOverWriteAll() || overWriteScopeData;
    }

    /**
     * Return whether we should overwrite portal gateway that already exist
     * 
     * @return overWritePortalGateway
     */
    public boolean isOverWritePortalGateway() {
        return isOverWriteAll() || overWritePortalGateway;
    }

    /**
     * Return whether we should overwrite any Assertions that already exist
     * 
     * @return overWriteAssertions
     */
    public boolean isOverWriteAssertions() {
        return isOverWriteAll() || overWriteAssertions;
    }

    /**
     * Return whether we should overwrite any previously version of an asset
     * 
     * @return overWriteAll
     */
    public boolean isOverWriteAll() {
        return overWriteAll;
    }

    /**
     * Takes a comma-separated list of option tokens. Matching is exact and case-sensitive, tokens
     * are not trimmed, and unknown tokens are ignored, so "apis, plans" enables only apis. Null
     * leaves every flag false but still fills the map. Flags are only ever set, never cleared.
     */
    public void setOverwriteOptions(String overwrite) {
        if (overwrite == null) {
            populateOverwriteOptionMap();
            return;
        }
        for (String owOption : overwrite.split(",")) {
            switch (owOption) {
                case "apis": {
                    overWriteApis = true;
                    break;
                }
                case "policies": {
                    overWritePolicies = true;
                    break;
                }
                case "policyactions": {
                    overWritePolicyActions = true;
                    break;
                }
                case "applications": {
                    overWriteApplications = true;
                    break;
                }
                case "aliases": {
                    overWriteAliases = true;
                    break;
                }
                case "plans": {
                    overWritePlans = true;
                    break;
                }
                case "packages": {
                    overWritePackages = true;
                    break;
                }
                case "subscriptions": {
                    overWriteSubscriptions = true;
                    break;
                }
                case "administrator_settings": {
                    overWriteAdministratorSettings = true;
                    break;
                }
                case "scope_data": {
                    overWriteScopeData = true;
                    break;
                }
                case "portal_gateway": {
                    overWritePortalGateway = true;
                    break;
                }
                case "assertions": {
                    overWriteAssertions = true;
                    break;
                }
                // The five flags without an overWriteAll check in their getters are set here, so
                // those asset types follow "*".
                case "*": {
                    overWriteAll = true;
                    overWriteApis = true;
                    overWritePolicies = true;
                    overWritePolicyActions = true;
                    overWriteApplications = true;
                    overWriteAliases = true;
                    break;
                }
            }
        }
        populateOverwriteOptionMap();
    }

    /**
     * Maps each asset type to whether it may be overwritten. Strategy follows Applications, File
     * follows APIs, GatewayScope only follows "*", and PassmanData is never overwritten. The map
     * is rebuilt on every setOverwriteOptions call.
     */
    private void populateOverwriteOptionMap() {
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_APPLICATION, isOverWriteApplications());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_ALIAS, isOverWriteAliases());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_POLICY_ACTION, isOverWritePolicyActions());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_POLICY, isOverWritePolicies());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_API, isOverWriteApis());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_PLAN, isOverWritePlans());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_PACKAGE, isOverWritePackages());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_SUBSCRIPTION, isOverWriteSubscriptions());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_PORTAL_GATEWAY, isOverWritePortalGateway());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_ADMINISTRATOR_SETTING, isOverWriteAdministratorSettings());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_SCOPE_DATA, isOverWriteScopeData());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_ASSERTION, isOverWriteAssertions());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_PASSMANDATA, false);
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_STRATEGY, isOverWriteApplications());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_GATEWAY_SCOPE, isOverWriteAll());
        assetOverwriteOptionsMap.put(AssetImportUtils.ASSET_TYPE_FILE, isOverWriteApis());
    }

    public boolean isOverwriteAssetState() {
        return overwriteAssetState;
    }

    public void setOverwriteAssetState(boolean overwriteAssetState) {
        this.overwriteAssetState = overwriteAssetState;
    }

    /**
     * Set the user performing the import.
     * 
     * @param user
     */
    public void setUser(final String user) {
        this.user = user;
    }

    /**
     * @return the user performing the import
     */
    public String getImportUser() {
        return user;
    }

    public ArchiveLog getLog() {
        return log;
    }

    public void setLog(ArchiveLog log) {
        this.log = log;
    }

    public boolean isHotDeployEnabled() {
        return hotDeployEnabled;
    }

    public void setHotDeployEnabled(boolean hotDeployEnabled) {
        this.hotDeployEnabled = hotDeployEnabled;
    }

    public String getImportVersion() {
        return importVersion;
    }

    public void setImportVersion(String importVersion) {
        this.importVersion = importVersion;
    }

    public Map<String, List<String>> getReverseDependencyMapping() {
        return reverseDependencyMapping;
    }

    public void setReverseDependencyMapping(final Map<String, List<String>> reverseDependencyMapping) {
        this.reverseDependencyMapping = reverseDependencyMapping;
    }

}
