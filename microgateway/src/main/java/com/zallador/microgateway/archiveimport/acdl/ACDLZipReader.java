package com.zallador.microgateway.archiveimport.acdl;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallador.microgateway.deployer.common.acdl.AcdlAsset;
import com.zallador.microgateway.deployer.common.acdl.AcdlAssetDependency;
import com.zallador.microgateway.deployer.common.acdl.AcdlCompositeAsset;
import com.zallador.microgateway.deployer.common.acdl.AcdlManager;
import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.exceptions.BadRequestException;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.commons.io.IOUtils;

/**
 * Reads a archive zip file
 */
public class ACDLZipReader {
     
    public static final String ACDL_FILE_NAME = "APIGatewayAssets.acdl";
    public static final String EXPORT_REPORT_JSON = "ExportReport.json";

    private static final String ZIP_ERROR_MSG_CODE = "0601.0018";
    private static final ILoggingResources LOG_RES = ConfigProvider.getInstance().getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.ARCHIVE_EXPORT_IMPORT);
    private AcdlCompositeAsset acdlCompositeAsset = null;
    private List<JsonNode> assetObjectList = new ArrayList<>();
    private Map<String, List<String>> reverseDependencyMapping = new HashMap<>();
    /**
     * Reads the entries of a ZIP archive, optionally with an ACDL
     * given separately
     * @param zipInputSteam zip stream
     * @param acdlFromOutside acdl data
     */
    public ACDLZipReader(ZipInputStream zipInputSteam, InputStream acdlFromOutside) {
        if (acdlFromOutside != null) {
            try {
                constructACDLFile(acdlFromOutside);
            } catch (Exception e) {
                throw new BadRequestException(e);
            }
        }
        // An ACDL given from outside takes priority, because readZipEntry only parses the zip's
        // own ACDL while none is loaded yet.
        readZipInputStreamEntires(zipInputSteam);
    }

    /**
     * Returns the AcdlCompositeAsset object
     * @return acdlCompositeAsset
     */
    public AcdlCompositeAsset getAcdlCompositeAsset() {
       return acdlCompositeAsset;
    }
    /**
     * Returns the list of all asset nodes
     * @return assetObjectList
     */
    public List<JsonNode> getAssetObjectList() {
        return assetObjectList;
    }
    /**
     * Returns mapping between assets and it's dependents
     * @return reverseDependencyMapping
     */
    public Map<String, List<String>> getReverseDependencyMapping() {
        return reverseDependencyMapping;
    }

    /**
     * Helper method to enumerate through all the entries in a zip archive.
     * @param zipInputSteam input stream
     */
    private void readZipInputStreamEntires(ZipInputStream zipInputSteam) {
        ZipEntry entry = null;
        try {
            while((entry = zipInputSteam.getNextEntry()) != null) {
                readZipEntry(entry, zipInputSteam);
                zipInputSteam.closeEntry();
            }
        } 
        catch (IOException e) {
            // When the exception has no message, the exception itself is put in the localized text
            // instead.
            Object messageParm[] = new Object[] { "", e.getMessage() };
            if (e.getMessage() == null)
                messageParm = new Object[] { "", e };
            LOG_RES.logger().error(ZIP_ERROR_MSG_CODE, new Object[] { e.getLocalizedMessage() }, e);
            throw new BadRequestException(
                    LOG_RES.getLocalizedMessage(ZIP_ERROR_MSG_CODE, messageParm), e);
        }
    }
    
    /**
     * Reads each entry in a ZIP archive. If the entry is of ACDL type, it will create the AcdlCompositeAsset
     * object and update the reverse dependency mapping. If it the entry is a json node, it will construct JsonNode
     * object for the asset and stores it in the assetObjectList.
     * 
     * @param entry the entry of a zip file
     * @param zipInputStream input stream
     */
    private void readZipEntry(ZipEntry entry, InputStream zipInputStream) {
        String entryName = "";
        try {
            entryName = entry.getName();
            if (ACDL_FILE_NAME.equals(entryName)) {
                if (acdlCompositeAsset == null) {
                    constructACDLFile(zipInputStream);
                }
            } else {
                if (!EXPORT_REPORT_JSON.equalsIgnoreCase(entryName)) {
                    // Line breaks are dropped when the lines are joined; the JSON still parses,
                    // but a string that spans lines loses its newlines. The reader is not closed,
                    // which leaves the zip stream open for the next entry.
                    BufferedReader streamReader = new BufferedReader(new InputStreamReader(zipInputStream, "UTF-8"));
                    StringBuilder responseStrBuilder = new StringBuilder();
                    String inputStr;
                    while ((inputStr = streamReader.readLine()) != null)
                        responseStrBuilder.append(inputStr);
                    JsonNode jsonNode = (new ObjectMapper()).readTree(responseStrBuilder.toString());
                    if (jsonNode != null) {
                        assetObjectList.add(jsonNode);
                    }
                }
            }
        } catch (Exception ex) {
            // A bad entry is only logged; reading goes on with the other entries.
            LOG_RES.logger().error(ZIP_ERROR_MSG_CODE, new Object[] { ex.getLocalizedMessage() + " For entry  - " + entryName }, ex);
        } 
    }
    
    /**
     * Constructs ACDL object from ACDLs input stream
     * @param stream input stream
     * @throws Exception throwing in case of issues
     */
    private void constructACDLFile(InputStream stream) throws Exception {
        // The whole stream is read into memory, so the zip stream ends up at the end of this
        // entry.
        byte[] byteArray = IOUtils.toByteArray(stream);

        try (InputStream acdlFileInputStream = new ByteArrayInputStream(byteArray)) {
            AcdlManager mgr = new AcdlManager();
            this.acdlCompositeAsset = mgr.loadFromInputStream(acdlFileInputStream);
            List<AcdlAsset> assets = this.acdlCompositeAsset.getAssets();
            if (assets != null) {
                assets.stream().forEach(asset -> {
                        List<AcdlAssetDependency> dependencies = asset.getDependencies();
                        if (dependencies != null)
                            for (AcdlAssetDependency dependency : dependencies) {
                                // Drops a fixed 11-character prefix from the dependency reference;
                                // shorter references throw, and the error fails the whole ACDL
                                // load.
                                String dependencyName = dependency.getDependency().substring(11);
                                List<String> parentList = this.reverseDependencyMapping.getOrDefault(dependencyName, new ArrayList<>());
                                parentList.add(asset.getName());
                                // Maps each dependency name to the names of the assets that depend
                                // on it, in ACDL order.
                                this.reverseDependencyMapping.put(dependencyName, parentList);
                            } 
                    });
            }
        } catch (Exception ex) {
            throw ex;
        } 
    }
}
