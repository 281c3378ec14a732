/*
 * Packages files from the runtime root directory into a zip archive for a chosen target operating
 * system, together with extra files gathered or generated beforehand. The constructor fixes the
 * target OS, applies key and truststore options from the command line to the configuration and
 * builds the ignore pattern. create() first collects the extra files into filesForZip (source path
 * to entry name) and records their entry names in filesForIgnore. It then recreates the zip,
 * writes those extras, and walks the root directory adding each file that isToConsider accepts.
 * Because the walk reads filesForIgnore, collection must finish first, or an extra file and its
 * on-disk twin would both become entries with the same name.
 */
package com.zallador.microgateway.cli;

import com.zallador.microgateway.auth.MicrogatewayPasswordManager;
import com.zallador.microgateway.auth.UserManager;
import com.zallador.microgateway.cli.utils.FileUtils;
import com.zallador.microgateway.options.CliKeywordCheck;
import com.zallador.microgateway.options.CliOptions;
import com.zallador.microgateway.options.CliOptionsProcessor;
import com.zallador.microgateway.options.yaml.Configuration;
import com.zallador.microgateway.security.KeyAndTrustStoreImportResult;
import com.zallador.microgateway.security.TruststoreManager;
import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.microgateway.server.util.Exceptions;
import com.zallador.microgateway.server.util.Strings;

import java.io.BufferedWriter;
import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.commons.cli.CommandLine;

/**
 * Creates a zip archive of the Microgateway runtime to be used for creating a
 * Microgateway instance.
 *
 */
public class CreateInstance {

    /**
     * Target platforms; the string form is the keyword accepted for the OS option and decides
     * which JRE folders and scripts go into the archive.
     */
    enum OperatingSystem {

        /**
         * LINUX_ALL bundles both Linux JREs and is the default on any host whose path-list
         * separator is not ';'.
         */
        WINDOWS("windows"), LINUX("linux"), LINUX_MUSL("linux-musl"), LINUX_ALL("linux-all");
        private String os;

        OperatingSystem(String os) {
            this.os = os;
        }

        @Override
        public String toString() {
            return os;
        }

        /**
         * Collects the keywords in declaration order, used to list the allowed values when the OS
         * option is unknown.
         */
        public static Collection<String> allValues() {
            Collection<String> allValues = new ArrayList<>();
            for (OperatingSystem operatingSystem : OperatingSystem.values()) {
                allValues.add(operatingSystem.toString());
            }
            return allValues;
        }

        /**
         * Exact, case-sensitive match on the keyword, so callers pass the string already
         * normalized by CliKeywordCheck; anything else throws IllegalArgumentException.
         */
        public static OperatingSystem getEnum(String value) {
            for (OperatingSystem os : OperatingSystem.values()) {
                if (os.toString().equals(value)) {
                    return os;
                }
            }
            throw new IllegalArgumentException("invalid os: " + value);
        }
    }

    /**
     * Top-level file names taken from the root directory, compared case-insensitively; .sh files
     * are dropped for Windows and .bat files for the Linux targets.
     */
    private static String[] filesForInstance = new String[] { "adduser.sh", "microgateway.bat", "microgateway.sh",
            "microgateway-cli.jar", "microgateway-server.jar" };
    /**
     * Top-level folders whose whole contents go into the archive; the separator is appended in
     * getFoldersForInstance.
     */
    private static String[] instanceFolders = new String[] { "config", "files", "lib", "resources" };
    private final static String CHMOD_COMMAND = "chmod u+x ";

    /**
     * Built on first use by getFoldersForInstance, after targetOs is final, so it holds the JRE
     * folders of that target.
     */
    private Collection<String> foldersForInstance = null;
    /**
     * Extra files keyed by source path, valued by entry name in the zip; a second put for the same
     * source path replaces the earlier entry name.
     */
    private Map<Path, String> filesForZip = new HashMap<>();
    /**
     * Entry names, relative to the root, that the tree walk skips, either because an extra file is
     * written under that name or because they must stay out of the archive.
     */
    private List<String> filesForIgnore = new ArrayList<>();
    /**
     * Relative path prefixes whose matching files are skipped in the tree walk.
     */
    private String[] foldersForIgnorePattern;
    private Configuration configuration;
    private CommandLine cmd;
    private String rootDir;
    private String pathSeparator;
    private boolean verbose;
    /**
     * Overwritten in the constructor by setTargetOs, which picks WINDOWS or LINUX_ALL from the
     * host and then applies any OS option.
     */
    private OperatingSystem targetOs = OperatingSystem.LINUX_ALL;

    public CreateInstance(Configuration configuration, CommandLine cmd) {
        this.configuration = configuration;
        this.cmd = cmd;
        this.rootDir = Environment.getRootDir();
        this.pathSeparator = Environment.getSeparator();
        this.verbose = cmd.hasOption(CliOptions.VERBOSE.longOpt());

        // The target OS is set first because later folder and script choices read it; key and
        // truststore options go into the configuration here so the imports in create() see them.
        setTargetOs();
        setKeyAndTruststoreValues();
        setFoldersForIgnore();
    }

    private void setFoldersForIgnore() {
        // Skips files under config/passman whose names start with MicrogatewayPassman_, built with
        // the platform separator so it lines up with the relative paths from isToConsider.
        foldersForIgnorePattern = new String[] {
                "config" + pathSeparator + "passman" + pathSeparator + "MicrogatewayPassman_" };
    }

    /**
     * Example: with targetOs LINUX_ALL and separator "/", the list is config/, files/, lib/,
     * resources/, microgateway-jre-linux/ and microgateway-jre-linux-musl/; the trailing separator
     * keeps microgateway-jre-linux/ from matching files in the musl folder.
     */
    private Collection<String> getFoldersForInstance() {
        if (foldersForInstance == null) {
            foldersForInstance = new ArrayList<>();
            for (String instanceFolder : instanceFolders) {
                foldersForInstance.add(instanceFolder + pathSeparator);
            }
            addJreDirsToConsider(foldersForInstance);
        }
        return foldersForInstance;
    }

    public void create() throws IOException {
        // Must run before the walk because it fills filesForIgnore, which isToConsider reads.
        collectSpecialFilesForZip();

        String zip = getZipFilename();
        ConsoleLog.out(Strings.isNonEmpty(getGatewayDir()) ? "Create instance archive with files from API Gateway"
                : "Create instance archive");
        Path zipPath = Paths.get(zip);
        // Deletes any existing archive and makes an empty file, so output never merges with an
        // earlier archive.
        createZip(zipPath);
        try (ZipOutputStream zos = new ZipOutputStream(Files.newOutputStream(zipPath));) {
            // Extras are written first; since filesForZip is a HashMap, their order inside the zip
            // is not fixed.
            copySpecialFileToZip(zos);
            zipDirTree(zos);
        }
        log("Instance archive created");
    }

    /**
     * Gathers extras in this order: config file, gateway directory applied to the configuration,
     * user file, imported stores, passman files, ignored names, permission script. The gateway
     * directory is set on the configuration before the user file, stores and passman files are
     * located, since those lookups read the configuration.
     */
    private void collectSpecialFilesForZip() {
        String configFile = cmd.getOptionValue(CliOptions.CONFIG.longOpt(), "");
        if (!configFile.isEmpty()) {
            // The config file goes in at the zip root under its original file name, even when the
            // content comes from a temporary copy.
            String filename = new File(configFile).toPath().getFileName().toString();
            Path path = getUpdatedConfigFile(configFile);
            filesForZip.put(path, filename);
        }

        // apply the API Gateway directory from the command line to the configuration
        setGatewayDirToConfig();

        // Stays null unless a gateway directory option was given.
        String userFile = locateUsersFileFromAPIGateway();
        if (Strings.isNonEmpty(userFile)) {
            Path path = Paths.get(userFile);
            // The user file is placed under config/ and its name is ignored in the walk so a copy
            // from the root directory is not added as well.
            String relativeZipPath = "config" + pathSeparator + path.getFileName().toString();
            filesForIgnore.add(relativeZipPath);
            filesForZip.put(path, relativeZipPath);
        }

        locateKeyAndTruststore();
        // Both passman files are located through the configuration; an empty or null result adds
        // nothing.
        String passmanMasterFile = MicrogatewayPasswordManager.locatePassmanFile(configuration, "empw.dat");
        addPassmanFileForZip(passmanMasterFile);

        String passmanDataFile = MicrogatewayPasswordManager.locatePassmanFile(configuration, "txnPassStore.dat");
        addPassmanFileForZip(passmanDataFile);

        // The working passman file and the documentation JSON are only ignored, never added, so
        // they stay out of the archive.
        String workingPassmanFile = "config" + pathSeparator + "passman" + pathSeparator + "WORK-intPassStore.dat";
        filesForIgnore.add(workingPassmanFile);

        String documentationFile = "files" + pathSeparator + "MicrogatewayAdministration.json";
        filesForIgnore.add(documentationFile);

        // add a script that sets the executable permissions on the target system
        addPermissionSettingScript();
    }

    /**
     * Imports truststores, then keystores, each into its own fresh temp .jks file, and registers
     * them under config/truststore.jks and config/keystore.jks. When the truststore import reports
     * a location, a temp system-settings.yml is written and registered too; if configuring it
     * fails, a warning is logged and that file is left out while the truststore is still added.
     */
    private void locateKeyAndTruststore() {
        TruststoreManager tm = new TruststoreManager(configuration);
        String tmpTruststore = getKeyOrTruststoreInTemp();
        KeyAndTrustStoreImportResult importTruststoreResult = tm.importTruststoresFromAPIGateway(
                configuration.getTruststoreImportList(), tmpTruststore);
        if (importTruststoreResult.isImportPerformed()) {
            if (Strings.isNonEmpty(importTruststoreResult.getLocation())) {
                try {
                    Path tmpSystemSettingsPath = createTempFile("yml");

                    if (!tm.configureTruststore(importTruststoreResult, tmpSystemSettingsPath.toString())) {
                        logError("Warning: truststore could not be successfully imported");
                    } else {
                        String relativeZipPath = "config" + pathSeparator + "system-settings.yml";
                        filesForIgnore.add(relativeZipPath);
                        filesForZip.put(tmpSystemSettingsPath, relativeZipPath);
                    }
                } catch (IOException exception) {
                    logError("Error in truststore handling: " + exception);
                }
            }
            // A null path means temp file creation already failed and was logged, so no entry is
            // added.
            if (tmpTruststore != null) {
                String relativeZipPath = "config" + pathSeparator + "truststore.jks";
                filesForIgnore.add(relativeZipPath);
                filesForZip.put(Paths.get(tmpTruststore), relativeZipPath);
            }
        }

        // Keystore
        String tmpKeystore = getKeyOrTruststoreInTemp();
        KeyAndTrustStoreImportResult importKeystoreResult = tm.importKeystoresFromAPIGateway(
                configuration.getKeystoreImportList(), tmpKeystore);
        // Same rule for the keystore, without a settings file.
        if (importKeystoreResult.isImportPerformed() && tmpKeystore != null) {
            String relativeZipPath = "config" + pathSeparator + "keystore.jks";
            filesForIgnore.add(relativeZipPath);
            filesForZip.put(Paths.get(tmpKeystore), relativeZipPath);
        }
    }

    /**
     * Returns null instead of throwing, so a failed temp file only drops that store from the
     * archive.
     */
    private String getKeyOrTruststoreInTemp() {
        try {
            return createTempFile("jks").toString();
        } catch (IOException exception) {
            logError("Error during temp file creation: " + exception);
            return null;
        }
    }

    /**
     * No files are added for Windows. For the Linux targets, a chmod script and a README are added
     * at the zip root. I/O errors are logged, and the archive is then built without them.
     */
    private void addPermissionSettingScript() {
        String permissionFilename;
        if (this.targetOs != OperatingSystem.WINDOWS) {
            String readmeFilename;
            try {
                permissionFilename = "setpermissions.sh";
                readmeFilename = "README";

                // Script lines use "/" literals because they run on the Linux target, whatever the
                // host separator.
                Path permFile = createTempFile("sh");
                try (BufferedWriter writerPerm = Files.newBufferedWriter(permFile)) {
                    writerPerm.write("#!/bin/sh\n");
                    writerPerm.write(CHMOD_COMMAND + "microgateway.sh\n");
                    // LINUX_ALL gets both java chmod lines; LINUX and LINUX_MUSL get only their
                    // own.
                    if (targetOs == OperatingSystem.LINUX || targetOs == OperatingSystem.LINUX_ALL)
                        writerPerm.write(CHMOD_COMMAND + "microgateway-jre-linux/bin/java\n");
                    if (targetOs == OperatingSystem.LINUX_MUSL || targetOs == OperatingSystem.LINUX_ALL)
                        writerPerm.write(CHMOD_COMMAND + "microgateway-jre-linux-musl/bin/java\n");
                    writerPerm.write(CHMOD_COMMAND + "adduser.sh\n");
                    writerPerm.write(CHMOD_COMMAND + "files/k8s-lifenesscheck.sh\n");
                    writerPerm.write(CHMOD_COMMAND + "files/k8s-readinesscheck.sh\n");
                    writerPerm.flush();
                }
                filesForZip.put(permFile, permissionFilename);

                Path readmeFile = createTempFile("readme");
                try (BufferedWriter writerReadme = Files.newBufferedWriter(readmeFile)) {
                    // The README tells the user to source the script with ". ./setpermissions.sh"
                    // from the archive root, where both files are placed.
                    writerReadme.write("Execute \"" + permissionFilename + "\" prior using microgateway to set the "                            + "appropriate permissions on executables. Just issue: . ./" + permissionFilename);
                    writerReadme.flush();
                }
                filesForZip.put(readmeFile, readmeFilename);
            } catch (IOException exception) {
                logError("Error in permission script handling: " + exception);
            }
        }
    }

    /**
     * Returns a config file which has the gatewayDir removed from it.
     */
    private Path getUpdatedConfigFile(String configFile) {
        Path configPath = Paths.get(configFile);
        // The copy is made only when a gateway directory was given on the command line and the
        // loaded configuration has one too; otherwise the original file is returned unchanged.
        if (Strings.isNonEmpty(this.getGatewayDir()) && !this.configuration.getGatewayDir().isEmpty())
            try {
                Path tmpConfigPath = createTempFile("yml");
                Files.copy(configPath, tmpConfigPath, StandardCopyOption.REPLACE_EXISTING);
                // Removes the api_gateway dir line from the temp copy only, leaving the original
                // file untouched; on IOException the original path is returned.
                this.configuration.updateRemoveLine("api_gateway", "dir", tmpConfigPath.toString());
                configPath = tmpConfigPath;
            } catch (IOException exception) {
                logError("Error in config file handling: " + exception);
            }
        return configPath;
    }

    /**
     * Files land under config/passman/ with their own names, and those names are ignored in the
     * walk.
     */
    private void addPassmanFileForZip(String passmanFile) {
        if (Strings.isNonEmpty(passmanFile)) {
            Path path = Paths.get(passmanFile);
            String relativeZipPath = "config" + pathSeparator + "passman" + pathSeparator
                    + path.getFileName().toString();
            filesForIgnore.add(relativeZipPath);
            filesForZip.put(path, relativeZipPath);
        }
    }

    private void copySpecialFileToZip(ZipOutputStream zos) throws IOException {
        Set<Map.Entry<Path, String>> fileEntries = filesForZip.entrySet();
        for (Map.Entry<Path, String> fileEntry : fileEntries) {
            zipFile(fileEntry.getKey(), fileEntry.getValue(), zos);
        }
    }

    /**
     * The instance option is required; FileUtils.getZipFilename derives the archive name from it.
     */
    private String getZipFilename() {
        String zip = CliOptionsProcessor.getRequiredValue(cmd, CliOptions.INSTANCE.longOpt());
        return FileUtils.getZipFilename(zip);
    }

    private String locateUsersFileFromAPIGateway() {
        String userFile = null;
        String gatewayDir = getGatewayDir();
        if (Strings.isNonEmpty(gatewayDir)) {
            userFile = UserManager.locateUserFile(this.configuration);
        }
        return userFile;
    }

    /**
     * Overrides the configuration only when the option is non-empty, so a directory from the
     * config file otherwise stays in effect.
     */
    private void setGatewayDirToConfig() {
        String gatewayDir = getGatewayDir();
        if (Strings.isNonEmpty(gatewayDir)) {
            this.configuration.setGatewayDir(gatewayDir);
        }
    }

    private String getGatewayDir() {
        return cmd.getOptionValue(CliOptions.API_GATEWAY_DIR.longOpt());
    }

    /**
     * Adds the JRE folders of the target with a trailing separator; together with instanceFolders
     * these are the only folders the walk takes files from.
     */
    private void addJreDirsToConsider(Collection<String> foldersForInstance) {
        switch (this.targetOs) {
            case LINUX:
                foldersForInstance.add("microgateway-jre-linux" + pathSeparator);
                break;
            case LINUX_MUSL:
                foldersForInstance.add("microgateway-jre-linux-musl" + pathSeparator);
                break;
            case LINUX_ALL:
                foldersForInstance.add("microgateway-jre-linux" + pathSeparator);
                foldersForInstance.add("microgateway-jre-linux-musl" + pathSeparator);
                break;
            case WINDOWS:
                foldersForInstance.add("microgateway-jre-win" + pathSeparator);
                break;
            default:
                break;
        }
    }

    private void setTargetOs() {
        // A ';' path-list separator marks a Windows host, which defaults to WINDOWS; every other
        // host defaults to LINUX_ALL.
        this.targetOs = (File.pathSeparatorChar == ';') ? OperatingSystem.WINDOWS : OperatingSystem.LINUX_ALL;

        String os = cmd.getOptionValue(CliOptions.OS.longOpt());
        if (Strings.isNonEmpty(os)) {
            // CliKeywordCheck turns the option into a full keyword or null; null stops
            // construction with an IllegalArgumentException listing the keywords.
            String osString = CliKeywordCheck.matchValue(OperatingSystem.values(), os);
            if (osString == null) {
                throw new IllegalArgumentException(
                        "Invalid operation system specified. Allowed values: " + OperatingSystem.allValues());
            }
            this.targetOs = OperatingSystem.getEnum(osString);
        }
    }

    private void setKeyAndTruststoreValues() {
        CliOptionsProcessor.setTruststoreValues(configuration, cmd);
        CliOptionsProcessor.setKeystoreValues(configuration, cmd);
    }

    /**
     * Files.createFile throws if the parent directory of the archive does not exist.
     */
    private void createZip(Path zipPath) throws IOException {
        Files.deleteIfExists(zipPath);
        Files.createFile(zipPath);
    }

    /**
     * Writes one entry; the zip stream rejects a second entry with the same name, which is why
     * extras are listed in filesForIgnore.
     */
    private void zipFile(Path filePath, String zipFilePath, ZipOutputStream zos) throws IOException {
        log("Copy from: " + filePath.toString() + ", to: " + zipFilePath);
        ZipEntry zipEntry = new ZipEntry(zipFilePath);
        zos.putNextEntry(zipEntry);
        Files.copy(filePath, zos);
        zos.closeEntry();
    }

    /**
     * Walks every file under rootDir and names entries by their path relative to rootDir. A failed
     * copy is handed to Exceptions.sneakyThrow, so the error leaves walkFileTree and create().
     */
    private void zipDirTree(ZipOutputStream zos) throws IOException {
        final Path dirPath = Paths.get(rootDir);
        Files.walkFileTree(Paths.get(rootDir), new SimpleFileVisitor<Path>() {
            @Override
            public FileVisitResult visitFile(Path filePath, BasicFileAttributes attrs) throws IOException {
                if (isToConsider(filePath)) {
                    String zipEntryPath = dirPath.relativize(filePath).toString();
                    log("YYY Create zip entry: " + zipEntryPath);
                    ZipEntry zipEntry = new ZipEntry(zipEntryPath);
                    try {
                        zos.putNextEntry(zipEntry);
                        Files.copy(filePath, zos);
                        zos.closeEntry();
                    } catch (IOException exception) {
                        Exceptions.sneakyThrow(exception);
                    }

                }
                return FileVisitResult.CONTINUE;
            }
        });
    }

    /**
     * Accepts a regular file when its relative path is not ignored and is either a listed
     * top-level file or lies under an instance folder.
     */
    private boolean isToConsider(Path path) {
        boolean toConsider = false;
        if (!Files.isDirectory(path) && path.toString().length() > this.rootDir.length()) {
            // Cuts rootDir off by length, so rootDir must end with the separator; otherwise relDir
            // starts with one and no name or prefix matches. Example: rootDir /opt/mg/ and file
            // /opt/mg/lib/a.jar give lib/a.jar, which matches lib/.
            String relDir = path.toString().substring(this.rootDir.length());
            if (!filesForIgnore.contains(relDir) && !folderToIgnore(relDir)) {
                if (isFileForInstance(relDir))
                    toConsider = true;
                for (String folderForInstance : getFoldersForInstance()) {
                    if (relDir.startsWith(folderForInstance))
                        toConsider = true;
                }
            }
        }
        return toConsider;
    }

    /**
     * Example: relDir MICROGATEWAY.SH matches microgateway.sh case-insensitively and is kept for
     * LINUX but skipped for WINDOWS; a file inside a folder never matches, since these are bare
     * names.
     */
    private boolean isFileForInstance(String relDir) {
        boolean toConsider = false;
        for (String fileForInstance : filesForInstance) {
            if (relDir.equalsIgnoreCase(fileForInstance)) {
                if ((targetOs == OperatingSystem.WINDOWS) && fileForInstance.endsWith(".sh"))
                    continue; // unix script for windows: skip
                if ((targetOs != OperatingSystem.WINDOWS) && fileForInstance.endsWith(".bat"))
                    continue; // windows script for unix: skip
                toConsider = true;
            }
        }
        return toConsider;
    }

    /**
     * Prefix test against foldersForIgnorePattern; a match overrides the instance folder lists,
     * because isToConsider checks it first.
     */
    private boolean folderToIgnore(String relDir) {
        for (String folderForIgnore : foldersForIgnorePattern) {
            if (relDir.startsWith(folderForIgnore)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Temp files are only marked for deletion at JVM exit, so extras stay readable until the
     * archive is written.
     */
    private Path createTempFile(String suffix) throws IOException {
        Path tempFile = Files.createTempFile("mg_create_inst_", "." + suffix);
        tempFile.toFile().deleteOnExit();
        return tempFile;
    }

    /**
     * Progress messages print only with the verbose option, while logError always prints.
     */
    private void log(String txt) {
        if (verbose) {
            ConsoleLog.out(txt);
        }
    }

    private void logError(String txt) {
        ConsoleLog.err(txt);
    }
}
