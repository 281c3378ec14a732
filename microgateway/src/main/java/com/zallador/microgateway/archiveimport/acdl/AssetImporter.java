/*
 * Holds the shared state of one archive import step and the routines that back out or skip assets
 * when that step fails. The log, asset map, JSON records, failed asset and cause come from setters
 * or are shared by reference with another importer. importLog, failedAsset and cause must be set
 * before the undo and skip methods log anything. undoImport undeploys through the deployer bean,
 * while undoExport removes the asset from the composite asset and the zip file, and both then log
 * the asset as failed.
 */
package com.zallador.microgateway.archiveimport.acdl;

import com.fasterxml.jackson.databind.JsonNode;
import com.zallador.apigateway.api.model.GatewayEntity;
import com.zallador.microgateway.archiveimport.acdl.exception.AssetNotFoundException;
import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;
import com.zallador.microgateway.deployer.common.acdl.AcdlAssetDependency;
import com.zallador.microgateway.deployer.common.acdl.AcdlCompositeAsset;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;
import com.zallador.pg.utils.CollectionUtils;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Optional;

public class AssetImporter {

	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider()
			.getLoggingResources(ACDLImporter.class, ILoggerProvider.LoggingFacility.ARCHIVE_EXPORT_IMPORT);

	private final ILogger logger = LOG_RES.logger();

	/**
	 * This is the result log shared with the caller, and every failure recorded by this class goes
	 * into it.
	 */
	private ArchiveLog importLog;

	/**
	 * The asset whose failure started the undo. addToLog compares each undone asset against it to
	 * tell a direct failure from a dependency failure.
	 */
	private AcdlAsset failedAsset;
	/**
	 * Its message becomes the explanation logged for each undone or removed asset.
	 */
	private Throwable cause;
	private List<JsonNode> assetList;
	/**
	 * Assets keyed by name. getDependentAsset searches the composite asset only while this map is
	 * null.
	 */
	private Map<String, AcdlAsset> assets;
	private AcdlCompositeAsset compositeAsset;
	private ACDLZipFile zipFile;

	public AcdlCompositeAsset getCompositeAsset() {
		return compositeAsset;
	}

	public void setCompositeAsset(AcdlCompositeAsset compositeAsset) {
		this.compositeAsset = compositeAsset;
	}

	public ACDLZipFile getZipFile() {
		return zipFile;
	}

	public void setZipFile(ACDLZipFile acdlArchive) {
		this.zipFile = acdlArchive;
	}

	public AssetImporter() {
		super();
	}

	/**
	 * Shares, not copies, the log, asset map, JSON list, failed asset and cause of src.
	 * compositeAsset and zipFile stay null until set.
	 */
	public AssetImporter(final AssetImporter src) {
		super();
		setAssetImporterDetails(src);
	}

	private void setAssetImporterDetails(final AssetImporter src) {
		importLog = src.getImportLog();
		assets = src.getAssets();
		assetList = src.getAssetList();
		failedAsset = src.getFailedAsset();
		cause = src.getCause();
	}

	public ILogger getLogger() {
		return logger;
	}

	public ArchiveLog getImportLog() {
		return importLog;
	}

	public void setImportLog(ArchiveLog importLog) {
		this.importLog = importLog;
	}

	/**
	 * Undeploys the asset and logs it as failed.
	 * 
	 * @throws AssetNotFoundException
	 * 
	 */
	public void undoImport(AcdlAsset asset) throws AssetNotFoundException {

		// The deployer is fetched by bean name on each call. A runtime exception from undeploy
		// propagates before the asset is logged.
		IAssetDeployer deployer = (IAssetDeployer) ConfigProvider.getInstance().getBeanProvider().getBean("assetDeployer");
		deployer.undeploy(asset, assetList);
		addToLog(asset);
	}

	/***
	 * Performs the exporting for undoing the import
	 * 
	 * @param asset
	 * @throws AssetNotFoundException
	 */
	public void undoExport(AcdlAsset asset) throws AssetNotFoundException {

		if (asset == null) {
			return;
		}

		logger.debugString(() -> "Undo export asset - ["
				+ ((asset.getDisplayName() == null) ? asset.getName() : asset.getDisplayName()) + "]");

		// An asset missing from the composite asset is only traced. The zip entry is still removed
		// and the failure still logged.
		Boolean assetRemoved = getCompositeAsset().removeAsset(asset);
		if (!assetRemoved) {
			logger.traceString(
					() -> "Asset - " + asset.getDisplayName() + " is not already present in ACDL composite asset");	
		}
		String assetId = getAssetId(asset);
		if (assetId != null) {
			// If no zip entry is mapped to this ID, the zip is left unchanged.
			String zipEntryName = getZipFile().getAssetIdEntryPathMap().get(assetId);
			if (zipEntryName != null) {
				getZipFile().removeFromZip(zipEntryName);
			}
		}
		addDependencyToFailedList(asset);
	}

	private String getAssetId(AcdlAsset asset) {
		if (asset == null) {
			return null;
		}
		String assetName = asset.getName();

		// An asset without type uses its full name as the entry Id
		if (asset.getType() == null) {
			return assetName;
		}

		return assetName.substring(assetName.indexOf('.') + 1);
	}
	/**
	 * Skip the asset from importing and log it as failed
	 * 
	 * @param asset
	 * @param skippedAssets
	 * @param explanation
	 * @throws AssetNotFoundException
	 */
	public void skipAssets(AcdlAsset asset, Collection<String> skippedAssets, String explanation) throws AssetNotFoundException {

		// skippedAssets must accept additions. It gets the full name, while the log gets the
		// display name as is, even when that is null.
		skippedAssets.add(asset.getName());

		String assetName = asset.getDisplayName();
		importLog.addArchiveResultFailed(asset, assetName, explanation);
	}

	public List<JsonNode> getAssetList() {
		return assetList;
	}

	public void setAssetList(List<JsonNode> assetList) {
		this.assetList = assetList;
	}

	public Map<String, AcdlAsset> getAssets() {
		return assets;
	}

	public void setAssets(Map<String, AcdlAsset> assets) {
		this.assets = assets;
	}

	/**
	 * Return the dependent asset.
	 * 
	 * @param dependency
	 * @return
	 */
	public AcdlAsset getDependentAsset(String dependency) {
		// The ID is the text after the first colon, so "api:ns.orders" gives "ns.orders". The map
		// lookup is exact, while the composite fallback ignores case and takes the first match.
		String dependencyId = dependency.substring(dependency.indexOf(':') + 1);
		if (getAssets() == null) {
			logger.debugString(() -> "Assets not available. Trying to fetch the asset  from composite asset");
			if (getCompositeAsset() == null) {
				logger.debugString(() -> "Dependency [" + dependency + "]" + "not available");
				return null;
			}
			Optional<AcdlAsset> optDepAsset = getCompositeAsset().getAssets().stream()
					.filter(asset -> asset.getName().equalsIgnoreCase(dependencyId)).findFirst();

			return optDepAsset.orElse(null);
		}
		return getAssets().get(dependencyId);
	}

	public AcdlAsset getFailedAsset() {
		return failedAsset;
	}

	public void setFailedAsset(AcdlAsset failedAsset) {
		this.failedAsset = failedAsset;
	}

	public Throwable getCause() {
		return cause;
	}

	public void setCause(Throwable cause) {
		this.cause = cause;
	}

	protected void addToLog(AcdlAsset asset) {
		AcdlAsset failedAsset = getFailedAsset();
		// This is true when the asset is undone because of another asset's failure rather than its
		// own.
		boolean dependencyFailed = failedAsset.equals(asset) ? false : true;
		getImportLog().addArchiveResultFailed(asset, asset.getDisplayName(), getCause().getMessage(), dependencyFailed);

	}

	/**
	 * Deletes only when the getter still finds the entity. Any exception is logged and not
	 * rethrown.
	 */
	protected void deleteAsset(GatewayEntity model, IGetGatewayEntityModel getter, IDeleteGatewayEntityModel remover) {
		try {
			if ((model != null) && (getter.get(model.getEntityId()) != null)) {
				remover.delete(model.getEntityId());
			}
		} catch (Exception ex) {
			getLogger().errorStackTrace(ex.getMessage(), ex);
		}
	}

	public interface IGetGatewayEntityModel {
		public GatewayEntity get(String entityId);
	}

	public interface IDeleteGatewayEntityModel {
		public void delete(String entityId);
	}

	/**
	 * Callback through which removePolicyDependency undoes a dependent asset with an importer
	 * chosen by the caller.
	 */
	public interface UndoAsset {
		void undo(AcdlAsset asset) throws AssetNotFoundException;
	}

	protected void removePolicyDependency(AcdlAsset asset, UndoAsset undoAsset) throws AssetNotFoundException {

		List<AcdlAssetDependency> dependencies = asset.getDependencies();
		// Only dependencies that resolve to a Policy are undone and logged, and each dependency
		// must resolve to an asset.
		if (CollectionUtils.neitherNullNorEmpty(dependencies)) {

			for (AcdlAssetDependency dependency : dependencies) {
				AcdlAsset dependentAsset = getDependentAsset(dependency.getDependency());

				if (AssetImportUtils.ASSET_TYPE_POLICY.equalsIgnoreCase(dependentAsset.getImplementation().getType())) {
					// Undo the policy
					undoAsset.undo(dependentAsset);

					// Add to failed list
					addDependencyToFailedList(dependentAsset);
				}
			}
		}
	}

	/**
	 * Skip import for dependent assets
	 * @param asset
	 * @param assetType
	 * @param skippedAssets
	 * @param explanation
	 * @throws AssetNotFoundException
	 */
	protected void skipDependentAsset(AcdlAsset asset, String assetType, Collection<String> skippedAssets, String explanation) throws AssetNotFoundException {
		List<AcdlAssetDependency> dependencies = asset.getDependencies();
		if (CollectionUtils.neitherNullNorEmpty(dependencies)) {
			for (AcdlAssetDependency dependency : dependencies) {
				AcdlAsset dependentAsset = getDependentAsset(dependency.getDependency());

				// If current asset type is Policy and its dependent asset type is
				// also Policy then skip its dependent two levels
				if (AssetImportUtils.ASSET_TYPE_POLICY.equalsIgnoreCase(assetType)
						&& AssetImportUtils.ASSET_TYPE_POLICY.equalsIgnoreCase(dependentAsset.getImplementation().getType())) {

					skipAssets(dependentAsset, skippedAssets, explanation);
					skipDependentAsset(dependentAsset, AssetImportUtils.ASSET_TYPE_POLICY_ACTION, skippedAssets, explanation);
				} else {
					// Otherwise a dependency is skipped only when its type matches assetType,
					// ignoring case, and there is no recursion.
					if (assetType.equalsIgnoreCase(dependentAsset.getImplementation().getType())) {
						// Add to failed list
						skippedAssets.add(dependentAsset.getName());
						final String assetName = dependentAsset.getDisplayName();
						importLog.addArchiveResultFailed(dependentAsset, assetName, explanation);
					}
				}
			}
		}
	}
	private void addDependencyToFailedList(AcdlAsset asset) {

		String name = asset.getDisplayName();
		// When the display name fails neitherNullNorEmpty, the full name is logged instead. The
		// explanation uses getLocalizedMessage, unlike addToLog.
		if (!CollectionUtils.neitherNullNorEmpty(name)) {
			name = asset.getName();
		}
		importLog.addArchiveResultFailed(asset, name, getCause().getLocalizedMessage());
	}


}
