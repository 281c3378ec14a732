/*
 * Resolves a configured key or trust store name to an existing file, relative to a base directory.
 * A filename of "." selects a default name: platform_truststore.jks or keystore.jks. Any other
 * name is tried as given, then under baseDir, then as a folder under baseDir that is searched for
 * a store file. Null constructor arguments become empty strings, so the getters and checks never
 * see null. Resolution failures surface as the unchecked TruststoreManageException.
 */
package com.zallador.microgateway.security;

import com.zallador.microgateway.server.util.Environment;

import java.io.File;
import java.io.IOException;
import java.nio.file.FileVisitResult;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.NoSuchFileException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.SimpleFileVisitor;
import java.nio.file.attribute.BasicFileAttributes;

public class KeyAndTrustStoreEntry {
	private String filename,
	               password;
	
	public KeyAndTrustStoreEntry(String filename, String password) {
		this.filename = filename == null ? "" : filename;
		this.password = password == null ? "" : password;
	}

	public String getFilename() {
		return filename;
	}
	
	public String getPassword() {
		return password;
	}
	
	public boolean isDefaultFile() {
		return filename.equals(".");
	}
	
	public File getTruststoreFile(String baseDir) {
		return locateStoreFile(baseDir, "platform_truststore.jks");
	}
	
	public File getKeystoreFile(String baseDir) {
		return locateStoreFile(baseDir, "keystore.jks");
	}
	
	public File locateStoreFile(String baseDir, String defaultFileName) {
		File truststoreFile = null;
		if (isDefaultFile())
			truststoreFile = new File(baseDir + Environment.getSeparator() + defaultFileName);
		else {
			truststoreFile = new File(filename);
			// Example: with filename "certs" and baseDir "/opt/mg", "certs" is not a file in the
			// working directory and "/opt/mg/certs" is a directory, so that folder is walked.
			if ( !isStoreFile(truststoreFile)) {
				truststoreFile = new File(baseDir + Environment.getSeparator() + filename);
				if ( !isStoreFile(truststoreFile)) {
					truststoreFile = getTruststoreFromFolder(baseDir);
				}
			}
		}
		// This check also covers the default-name branch, whose path is built without testing that
		// it exists. It also covers the folder search returning null for an empty folder.
		if (truststoreFile == null || ! truststoreFile.exists()) {
			throw new TruststoreManageException(filename + "\" is not present");
		}
		
		return truststoreFile;
	}
	
	private boolean isStoreFile(File f) {
		return f.exists() && !f.isDirectory();
	}
	
	private File getTruststoreFromFolder(String baseDir) {
		try {
			// The StringBuilders act as mutable holders that the anonymous visitor can fill, since
			// it can only capture effectively final locals.
			StringBuilder sb = new StringBuilder();
			StringBuilder firstFile = new StringBuilder();

			Path truststoreDir = Paths.get(baseDir + Environment.getSeparator() + filename);
			
			Files.walkFileTree(truststoreDir, new SimpleFileVisitor<Path>() {
				@Override
				public FileVisitResult visitFile(Path pathOfFile, BasicFileAttributes att) throws IOException {
					if (firstFile.length() == 0)
						firstFile.append(pathOfFile);
					
					// The walk stops at the first file with a store extension. If none exists, the
					// first visited file of any kind is returned instead, and which file comes
					// first depends on the file system's listing order.
					if ( isSupportedStoretype(pathOfFile)) {
						sb.append(pathOfFile);
						return FileVisitResult.TERMINATE;
					}
					else 
						return FileVisitResult.CONTINUE;
				}
			});
			if (sb.length() > 0) {
				return new File(sb.toString());
			}
			if ( firstFile.length() > 0) {
				return new File(firstFile.toString());
			}
			else {
				return null;
			}
		}  catch (NoSuchFileException | InvalidPathException e) {
			// A folder that does not exist, or a name that is not a valid path, is reported as
			// file not found.
			throw new TruststoreManageException("file not found: " + filename);
		} catch (IOException e) {
			throw new TruststoreManageException("exception during locating " + filename + ": " + e);
		}
	}
	
	private boolean isSupportedStoretype(Path storePath) {
		// Lower-casing makes the extension check case-insensitive, so "STORE.P12" matches.
		String p = storePath.toString().toLowerCase();
		
		return p.endsWith(".jks") || p.endsWith(".p12") || p.endsWith(".pkcs12") || p.endsWith(".pfx");
	}
	
	@Override
	public String toString() {
		return filename;
	}
}
