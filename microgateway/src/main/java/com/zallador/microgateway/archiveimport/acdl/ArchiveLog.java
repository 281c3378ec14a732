package com.zallador.microgateway.archiveimport.acdl;

import com.zallador.apigateway.api.model.stage.AssetObject;
import com.zallador.apigateway.api.model.stage.PrintArchiveResult;
import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 *
 * The log to keep track of the import/export results and provide information
 * where the import went wrong.
 * 
 */
public class ArchiveLog {
	
	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider()
			.getLoggingResources(ArchiveLog.class, ILoggerProvider.LoggingFacility.ARCHIVE_EXPORT_IMPORT);

	/**
	 * Result of importing one asset. An explanation is trimmed once at construction, so the stored
	 * value never has leading or trailing whitespace.
	 */
	public static class ArchiveResult {
		private final String name;
		private final boolean importedOK;
		private final String explanation; // In case of import failure
		private final Boolean overwritten;
		private final Boolean dependencyFailed;

		/**
		 * Constructor for import result. 
		 * @param name : The name of the API or Policy
		 * @param imported : If the import is successful
		 * @param explanation : Description of success of failure
		 */
		public ArchiveResult(final String name, final boolean imported, final String explanation) {
			// Failures logged through this constructor report overwritten and dependencyFailed as
			// FALSE, not null.
			this(name, imported, explanation, Boolean.FALSE, Boolean.FALSE);
		}

		/**
		 * Constructor for import result. 
		 * @param name : The name of the API or Policy
		 * @param importedOK : If the import is successful
		 * @param explanation : Description of success of failure
		 * @param overwritten : Whether this asset is overwritten from the
		 *            archive or not
		 */
		public ArchiveResult(final String name, final boolean importedOK, final String explanation,
				final Boolean overwritten) {
			// dependencyFailed is left null here, unlike the three-argument constructor, so
			// callers of getDependencyFailed must handle null.
			this(name, importedOK, explanation, overwritten, null);
		}
		/**
		 * Constructor for import result. 
		 * @param name : The name of the API or Policy
		 * @param importedOK : If the import is successful
		 * @param explanation : Description of success of failure
		 * @param overwritten : Whether this asset is overwritten from the
		 *            archive or not
		 * @param dependencyFailed : Whether the asset has failed due to its depending asset
		 */
		public ArchiveResult(final String name, final boolean importedOK, final String explanation,
				final Boolean overwritten, final Boolean dependencyFailed) {
			super();
			this.name = name;
			this.importedOK = importedOK;
			if (explanation != null) {
				this.explanation = explanation.trim();
			} else {
				this.explanation = null;
			}
			this.overwritten = overwritten;
			this.dependencyFailed = dependencyFailed;
		}

		public Boolean getDependencyFailed() {
			return dependencyFailed;
		}

		public boolean isImportedOK() {
			return importedOK;
		}

		public String getExplanation() {
			return explanation;
		}

		public String getName() {
			return name;
		}

		public Boolean getOverwritten() {
			return overwritten;
		}

	}

	/**
	 * Keyed by asset, so logging the same asset again replaces its earlier result; the last call
	 * for an asset wins.
	 */
	private Map<AcdlAsset, ArchiveResult> archiveResults = new HashMap<>();
	/**
	 * Results added from outside and results built by getArchiveResult accumulate here and are
	 * never cleared.
	 */
	private Set<PrintArchiveResult> printArchiveResults = new HashSet<>();

	public ArchiveLog() {
	}

	public void addPrintArchiveResultSet(final Set<PrintArchiveResult> newArchiveResults) {
		printArchiveResults.addAll(newArchiveResults);
	}

	public void addArchiveResultSuccess(AcdlAsset asset, final String name, final Boolean overwritten) {
		String message = LOG_RES.getLocalizedMessage("0601.0005");
		ArchiveResult archiveResult = new ArchiveResult(name, true, message, overwritten);
		archiveResults.put(asset, archiveResult);
	}

	public void addArchiveResultSuccessChangePassword(AcdlAsset asset, final String name, final Boolean overwritten) {
		String message = LOG_RES.getLocalizedMessage("0601.0006");
		ArchiveResult archiveResult = new ArchiveResult(name, true, message, overwritten);
		archiveResults.put(asset, archiveResult);
	}

	public void addArchiveResultFailed(AcdlAsset asset, final String name, final String explanation) {
		ArchiveResult archiveResult = new ArchiveResult(name, false, explanation);
		archiveResults.put(asset, archiveResult);
	}

	public void addArchiveResultFailed(AcdlAsset asset, final String name, final String explanation,
			boolean dependencyFailed) {
		ArchiveResult archiveResult = new ArchiveResult(name, false, explanation, Boolean.FALSE, dependencyFailed);
		archiveResults.put(asset, archiveResult);
	}

	public void addImportResult(AcdlAsset asset, final String name, boolean imported, String explanation) {
		ArchiveResult archiveResult = new ArchiveResult(name, imported, explanation);
		archiveResults.put(asset, archiveResult);
	}

	/**
	 * Converts every logged asset result into a PrintArchiveResult and merges them into the shared
	 * set. Each call adds to printArchiveResults again, so duplicates are avoided only if
	 * PrintArchiveResult defines equality. The caller gets a copy, and changing it does not affect
	 * this log.
	 */
	public Set<PrintArchiveResult> getArchiveResult() {
		Iterator<Map.Entry<AcdlAsset, ArchiveResult>> it = archiveResults.entrySet().iterator();
		String type = null;
		String fullName = null;
		String id = null;
		String name = null;
		String messageFailed = LOG_RES.getLocalizedMessage("0601.0008");
		String messageSuccess = LOG_RES.getLocalizedMessage("0601.0007");
		String status = null;
		String explanation = null;
		Boolean overwritten = null;
		Boolean dependencyFailed = null;
		PrintArchiveResult archiveResult;
		AssetObject assetObject;
		while (it.hasNext()) {
			Map.Entry<AcdlAsset, ArchiveResult> entry = it.next();
			type = entry.getKey().getImplementation().getType();
			fullName = entry.getKey().getName();
			name = entry.getKey().getDisplayName();
			// Falls back to the name given when the result was logged, which may itself be null.
			if (name == null) {
				name = entry.getValue().getName();
			}
			// Strips the namespace before the first dot, e.g. "ns.abc" gives "abc". A name without
			// a dot is kept whole, because indexOf returns -1 and substring(0) is used.
			id = fullName.substring(fullName.indexOf('.') + 1);
			status = messageSuccess.trim();

			if (!entry.getValue().isImportedOK()) {
				status = messageFailed.trim();
			}

			explanation = entry.getValue().getExplanation();
			overwritten = entry.getValue().getOverwritten();
			dependencyFailed = entry.getValue().getDependencyFailed();

			assetObject = new AssetObject(name, id, status, explanation, overwritten, dependencyFailed);
			archiveResult = new PrintArchiveResult(type, assetObject);
			printArchiveResults.add(archiveResult);
		}
		return new HashSet<>(printArchiveResults);
	}

}
