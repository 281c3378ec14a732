/*
 * Finds the gateway password files and tracks where they were found for PassmanManager.
 * transferPassmanFiles first checks, only when no gateway directory is configured, whether the
 * master and data files already sit in the passman directory. Otherwise it creates a new temporary
 * folder under that directory and copies both files into it through FileTransfer. The outcome is
 * kept in gatewayPassmanStatus, which cleanup reads so that only a TEMPORARY folder is deleted.
 * The gateway path getters depend on passmanLocationPath, so their results are final only after
 * transferPassmanFiles has run.
 */
package com.zallador.microgateway.auth.passman;

import com.zallador.microgateway.auth.FileTransfer;
import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.util.Environment;
import com.zallador.microgateway.server.util.FileUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class PassmanAdministrator {
	public static final String PASSMAN_GATEWAY_MASTER_FILE = "empw.dat";
	public static final String PASSMAN_GATEWAY_DATA_FILE = "txnPassStore.dat";
	public static final String PASSMAN_INTERNAL_MASTER_FILE = "intmpw.dat";
	public static final String PASSMAN_INTERNAL_DATA_FILE = "intPassStore.dat";
	public static final String PASSMAN_INTERNAL_WORK_FILE = "WORK-intPassStore.dat";
	private IConfiguration configuration;
	private Path passmanLocationPath = null;
	/**
	 * Set by PassmanManager when the internal files are not writable; it redirects the internal
	 * master and data paths.
	 */
	private String alternateInternalPassmanFolder = null;
	
	public static final int GATEWAY_PASSMAN_S_UNUSED = 0;
	public static final int GATEWAY_PASSMAN_S_TEMPORARY = 1;
	public static final int GATEWAY_PASSMAN_S_INTERNAL = 2;
	/**
	 * Stays UNUSED when the internal check fails and no temporary folder could be created, even
	 * though the copies are still attempted.
	 */
	private int gatewayPassmanStatus = GATEWAY_PASSMAN_S_UNUSED;
	
	public static final String PASSMAN_TEMP_FOLDER = "MicrogatewayPassman_";
	
	public PassmanAdministrator(IConfiguration configuration) {
		this.configuration = configuration;
	}
	
	public IConfiguration getConfiguration() {
		return configuration;
	}
	
	public int getGatewayPassmanStatus() {
		return gatewayPassmanStatus;
	}
	
	public void setAlternateInternalPassmanFolder(String alternateInternalPassmanFolder) {
		this.alternateInternalPassmanFolder = alternateInternalPassmanFolder;
	}
	
	public boolean transferPassmanFiles() {
		// create a temporary folder under the installation folder, where, if successful, copy the passman files from API Gateway
		trace("gateway dir: " + configuration.getGatewayDir());
		// Returns early, so no copy is made and no temporary folder is created.
		if (tryInternalFile()) {
			gatewayPassmanStatus = GATEWAY_PASSMAN_S_INTERNAL;
			return true;
		}
		
		// If folder creation fails, the location is null, so the copies below go to "." and the
		// status stays UNUSED.
		if (setPassmanLocation()) {
			gatewayPassmanStatus = GATEWAY_PASSMAN_S_TEMPORARY;
		}
		
		FileTransfer fileTransfer = new FileTransfer(configuration);
		
		// Both copies always run; a failed first copy does not skip the second, and the result is
		// true only if both succeed.
		boolean copy1 = fileTransfer.copyFromAPIGateway(PASSMAN_GATEWAY_MASTER_FILE, getPassmanLocation());
		boolean copy2 = fileTransfer.copyFromAPIGateway(PASSMAN_GATEWAY_DATA_FILE, getPassmanLocation());
		
		trace("transfer status copy1: " + copy1 + ", copy2: " + copy2);
		return copy1 && copy2;
	}
	
	private boolean tryInternalFile() {
		if (!configuration.getGatewayDir().isEmpty()) {
			return false;
		}
		
		// Sets the location even when the method then returns false; transferPassmanFiles then
		// replaces it with the temporary folder, or with null.
		setPassmanLocation(Environment.getPassmanDir());
		File masterPwdFile = new File(getPassmanMasterFile());
		boolean present1 = masterPwdFile.exists();
		File dataPwdFile = new File(getPassmanDataFile());
		boolean present2 = dataPwdFile.exists();
		trace("tryInternalFile: present: " + (present1 && present2));
		
		return present1 && present2;
	}
	
	private void setPassmanLocation(String location) {
		passmanLocationPath = Paths.get(location);
	}
	
	private boolean setPassmanLocation() {
		try {
			Path rootDirPath = Paths.get(Environment.getPassmanDir());
			// The folder name is the prefix followed by a suffix that createTempDirectory
			// generates, so each call gives a new folder.
			passmanLocationPath = Files.createTempDirectory(rootDirPath, PASSMAN_TEMP_FOLDER);
			trace("passmanLocation created: " + passmanLocationPath.toString());
		} catch (IOException e) {
			MGLog.getLogger().error("Temp directory could not be created", e);
			passmanLocationPath = null;
		}
		
		return passmanLocationPath != null;
	}
	
	private String getPassmanLocation() {
		// A null location falls back to the current working directory.
		return (passmanLocationPath == null) ? "." : passmanLocationPath.toString();
	}
	
	public String getPassmanMasterFile() {
		// For example, folder /p/MicrogatewayPassman_42 with separator "/" gives
		// /p/MicrogatewayPassman_42/empw.dat.
		return getPassmanLocation() + Environment.getSeparator() + PASSMAN_GATEWAY_MASTER_FILE;
	}

	public String getPassmanDataFile() {
		return getPassmanLocation() + Environment.getSeparator() + PASSMAN_GATEWAY_DATA_FILE;
	}
	
	public String getInternalPassmanMasterFile() {
		String internalPassmanRoot = (alternateInternalPassmanFolder != null) ? alternateInternalPassmanFolder : Environment.getPassmanDir(); 
		return internalPassmanRoot + Environment.getSeparator() + PASSMAN_INTERNAL_MASTER_FILE;
	}
	
	public String getInternalPassmanDataFile() {
		String internalPassmanRoot = (alternateInternalPassmanFolder != null) ? alternateInternalPassmanFolder : Environment.getPassmanDir(); 
		return internalPassmanRoot + Environment.getSeparator() + PASSMAN_INTERNAL_DATA_FILE;
	}
	
	public String getInternalPassmanWorkFile() {
		// Always rooted at the passman directory; the alternate folder does not change it.
		return Environment.getPassmanDir() + Environment.getSeparator() + PASSMAN_INTERNAL_WORK_FILE;
	}
	
	public void cleanup() {
		try {
			trace("cleanup: " + passmanLocationPath + ", mode: " + gatewayPassmanStatus);
			// Internal or unused locations are never deleted, only a folder this class created.
			if ((gatewayPassmanStatus == GATEWAY_PASSMAN_S_TEMPORARY) && (passmanLocationPath != null)) {
				Files.walkFileTree(passmanLocationPath, new SimpleFileVisitor<Path>(){ 
					@Override
					public FileVisitResult visitFile(Path pathOfFile, BasicFileAttributes att) 
							throws IOException {
						// Files are deleted first, then the folder itself at the next step.
						FileUtil.delete(pathOfFile);
						return FileVisitResult.CONTINUE; 
					}  
				}); 
				FileUtil.delete(passmanLocationPath);
				// Cleared so a second cleanup call skips the walk.
				passmanLocationPath = null;
			}
		} catch (IOException e) {
			// The error is logged, not rethrown; if deletion failed, the path stays set.
			MGLog.getLogger().error("cleanup", e);
		}
	}

	private void trace(String txt) {
		MGLog.trace(txt);
	}
	

}
