/*
 * Finds a file under the configured gateway directory by probing a fixed list of subdirectories in
 * order. It either returns that file or copies it into a destination folder. Both public methods
 * share the private locateFile search, and the configuration is set once in the constructor.
 */
package com.zallador.microgateway.auth;

import com.zallador.microgateway.logging.MGLog;
import com.zallador.microgateway.options.IConfiguration;
import com.zallador.microgateway.server.util.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class FileTransfer {

	private IConfiguration configuration = null;
	public FileTransfer(IConfiguration configuration) {
		this.configuration = configuration;
	}

	public boolean copyFromAPIGateway(String fileName, String destinationFolder) {
		trace("from " + configuration.getGatewayDir() + "/" + fileName + " to " + destinationFolder);

		// Null when no candidate exists, which makes the method return false.
		File apiGatewayFile = locateFile(configuration.getGatewayDir(), fileName);
		trace("located file: " + apiGatewayFile);

		if (apiGatewayFile != null) {
			File destinationFile = new File(destinationFolder + Environment.getSeparator() + fileName);
			try {
				// With no copy options, Files.copy fails if the destination already exists; that
				// IOException is logged and reported as false.
				Files.copy(apiGatewayFile.toPath(), destinationFile.toPath());
			} catch (RuntimeException | IOException e) {
				MGLog.getLogger().errorStackTrace("File could not be copied", e);
				return false;
			}
	
			return true;
		}
		
		return false;
	}
	
	public File locateFileFromAPIGateway(String fileName) {
		return locateFile(configuration.getGatewayDir(), fileName);
	}

	private File locateFile(String gatewayDir, String fileName) {
		String instancesTxt = "instances";
		String configTxt = "config";
		String defaultTxt = "default";
		String sep = Environment.getSeparator();
		
		// Candidate locations relative to the gateway directory, checked in order
		String[] possibleDirs = {
			"",
			"IntegrationServer" + sep + instancesTxt + sep + defaultTxt + sep + configTxt + sep,
			instancesTxt + sep + defaultTxt + sep + configTxt + sep,
			defaultTxt + sep + configTxt + sep,
			configTxt + sep,
		};
		gatewayDir = Environment.appendSeparator(gatewayDir);
		
		// Candidates are tried in array order and the first one that exists wins. For gateway
		// directory D, D + fileName is tried first, then the
		// IntegrationServer/instances/default/config path, and so on down to D + "config" + sep +
		// fileName.
		for (int i = 0; i < possibleDirs.length; i++) {
			String path = gatewayDir + possibleDirs[i] + fileName;
			File file = new File(path);
			// File.exists is also true for a directory of that name.
			if (file.exists()) {
				return file;
			}
		}
		
		return null;
	}
	
	private void trace(String txt) {
		MGLog.trace(txt);
	}
}
