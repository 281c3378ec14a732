// Stand-in for the maker's password library: the file-backed data store holding encrypted password entries.
package com.webmethods.sc.security.passman.impl.datastore;

import com.webmethods.sc.security.passman.PasswordWrapper;
import com.webmethods.sc.security.passman.datastore.DataStore;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Keeps the entries of one data file in memory and writes them back as a properties file, one
 * line per handle: {@code handle=encryptorId:iterationCount:salt:encryptedPassword}. The file is
 * read on first use after {@link #setFileName(String)}, so setting a name touches no disk. A store
 * or remove outside a transaction is written at once; inside one it is written on commit, and a
 * rollback rereads the file. Writes go through a "WORK-" file beside the data file that then
 * replaces it.
 */
public class DefaultDataStore implements DataStore {

    private static final String WORK_PREFIX = "WORK-";

    private String fileName;
    private Map<String, PasswordWrapper> entries;
    private boolean inTransaction;

    @Override
    public synchronized String getFileName() {
        return fileName;
    }

    @Override
    public synchronized void setFileName(String fileName) {
        this.fileName = fileName;
        this.entries = null;
        this.inTransaction = false;
    }

    @Override
    public synchronized PasswordWrapper retrieve(String handle) {
        return entries().get(handle);
    }

    @Override
    public synchronized void store(String handle, PasswordWrapper wrapper) {
        entries().put(handle, wrapper);
        writeUnlessInTransaction();
    }

    @Override
    public synchronized PasswordWrapper remove(String handle) {
        PasswordWrapper removed = entries().remove(handle);
        if (removed != null) {
            writeUnlessInTransaction();
        }
        return removed;
    }

    @Override
    public synchronized String[] listHandles() {
        return entries().keySet().toArray(new String[0]);
    }

    @Override
    public synchronized void beginTransaction() {
        entries();
        inTransaction = true;
    }

    @Override
    public synchronized void commitTransaction() {
        if (inTransaction) {
            inTransaction = false;
            write();
        }
    }

    @Override
    public synchronized void rollbackTransaction() {
        inTransaction = false;
        entries = null;
    }

    private void writeUnlessInTransaction() {
        if (!inTransaction) {
            write();
        }
    }

    private Map<String, PasswordWrapper> entries() {
        if (entries == null) {
            entries = read();
        }
        return entries;
    }

    private Path path() {
        if (fileName == null || fileName.isEmpty()) {
            throw new IllegalStateException("no password data file set");
        }
        return Paths.get(fileName);
    }

    private Map<String, PasswordWrapper> read() {
        Map<String, PasswordWrapper> read = new TreeMap<>();
        Path path = path();
        if (!Files.exists(path)) {
            return read;
        }
        Properties props = new Properties();
        try (InputStream in = Files.newInputStream(path)) {
            props.load(in);
        } catch (IOException | IllegalArgumentException e) {
            throw new UncheckedIOException(new IOException("cannot read password data file " + path, e));
        }
        for (String handle : props.stringPropertyNames()) {
            PasswordWrapper wrapper = parse(props.getProperty(handle));
            if (wrapper != null) {
                read.put(handle, wrapper);
            }
        }
        return read;
    }

    /** Returns null for a line that is not in this store's format. */
    private static PasswordWrapper parse(String line) {
        String[] parts = line.split(":", 4);
        if (parts.length != 4) {
            return null;
        }
        try {
            return new PasswordWrapper(parts[3], parts[0], parts[2], Integer.parseInt(parts[1]));
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private void write() {
        Path path = path();
        Properties props = new Properties();
        for (Map.Entry<String, PasswordWrapper> e : entries().entrySet()) {
            PasswordWrapper w = e.getValue();
            props.setProperty(e.getKey(),
                    w.getEncryptorId() + ":" + w.getIterationCount() + ":" + w.getSaltString() + ":" + w.getPw());
        }
        Path work = path.resolveSibling(WORK_PREFIX + path.getFileName());
        try {
            Path parent = path.toAbsolutePath().getParent();
            if (parent != null) {
                Files.createDirectories(parent);
            }
            try (OutputStream out = Files.newOutputStream(work)) {
                props.store(out, "password store");
            }
            Files.move(work, path, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            throw new UncheckedIOException("cannot write password data file " + path, e);
        }
    }
}
