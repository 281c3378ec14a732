/*
 * Deletes a file given as a String, File or Path. Each overload converts its argument and ends in
 * the Path version, which reports the outcome as a boolean instead of throwing.
 */
package com.zallador.microgateway.server.util;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;
import com.zallador.pg.logging.provider.ILoggingResources;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;

public final class FileUtil {

	private static final ILoggingResources LOG_RES = ConfigProvider.getInstance()
			.getLoggingProvider().getLoggingResources(ILoggerProvider.LoggingFacility.MICROGATEWAY);
	private static final ILogger logger = LOG_RES.logger();
	
	private FileUtil() { }
	
	public static boolean delete(String path) {
		return delete(new File(path));
	}
	
	public static boolean delete(File f) {
		return delete(f.toPath());
	}
	
	public static boolean delete(Path p) {
		try {
			logger.traceString("FileUtil.delete: " + p.toString());
			Files.delete(p);
			return true;
		} catch (NoSuchFileException e) {
			// A file that is already absent counts as deleted, so repeated deletes of the same
			// path keep returning true.
			return true;
		} catch (IOException e) {
			// Other I/O failures, such as trying to delete a non-empty directory, are logged and
			// reported as false.
			logger.errorString("FileUtil.delete failed: " + e);
		}
		return false;
	}
	
}
