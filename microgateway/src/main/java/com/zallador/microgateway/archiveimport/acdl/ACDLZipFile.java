package com.zallador.microgateway.archiveimport.acdl;

import com.zallador.pg.config.ConfigProvider;
import com.zallador.pg.logging.provider.ILogger;
import com.zallador.pg.logging.provider.ILoggerProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Zip archive built from in-memory entries. The methods in {@code ACDLZipFile}
 * are not thread-safe.
 */
public class ACDLZipFile {

    private static final ILoggerProvider LOG_RES
        = ConfigProvider.getInstance().getLoggingProvider();
    private static final ILogger logger
        = LOG_RES.getLoggingResources(ILoggerProvider.LoggingFacility.ARCHIVE_EXPORT_IMPORT).logger();

    public static final String COMMENT_TIMESTAMP = "Timestamp: ";
    /**
     * Positions of the timestamp and mimetype values when the entry comment is split on spaces:
     * "Timestamp: <t> Mimetype: <m>" gives the tokens 0 to 3.
     */
    public static final int COMMENT_TIMESTAMP_POSITION = 1;
    public static final String COMMENT_MIMETYPE = "Mimetype: ";
    public static final int COMMENT_MIMETYPE_POSITION = 3;
    private static final int COMPRESSION_LEVEL = 9;

    private Map<String, ACDLZipEntry> zipEntriesMap;
    //key value pair of asset id and its entry path
    private Map<String, String> assetIdEntryPathMap = new HashMap<>();

    private String fileName;
    private Object synchronizedLock = new Object();

    /**
     * Constructs a new empty archive.
     *
     * @throws IOException if there is a problem with resources
     */
    public ACDLZipFile()
    throws IOException {
        zipEntriesMap = new HashMap<>(128);
    }

    /**
     * Move an Entry from {@code oldPath} to {@code newPath}
     *
     * @param oldPath oldPath of the Entry
     * @param newPath newPath of the Entry
     */
    public final void moveEntry(final String oldPath, final String newPath) {

        ACDLZipEntry zipEntry = zipEntriesMap.get(oldPath);
        logger.traceString(() -> String.format("Moving [%s] to [%s] ", oldPath, newPath));

        if (zipEntry != null) {
            removeFromZip(oldPath);
            // The entry's own name is updated as well as its key, because writeAllEntries writes
            // entries under getName, not under the map key.
            zipEntry.name = newPath;
            zipEntriesMap.put(newPath, zipEntry);
        }
    }

    /**
     * Adds {@code String} content into the zip with path {@code path} and mime type {@code mimeType}.
     *
     * @param path         the path where the content will be stored in the zip
     * @param mimeType      the mime type of the content
     * @param input         the string that is added to zip
     *
     * @throws IOException if there is a problem with resources
     */
    public final void addToZip(final String path, final String mimeType,  final String input)
    throws IOException {
        // The String overload returns a ByteArrayInputStream, which writeAllEntries can reset, so
        // entries added as text can be written more than once.
        InputStream is = new ByteArrayInputStream(input.getBytes(StandardCharsets.UTF_8.toString()));
        addToZip(path, mimeType, is);
    }

    /**
     * Adds the {@code InputStream} into the zip with path {@code path} and mime type {@code mimeType}.
     *
     * @param path         the path where the content will be stored in the zip
     * @param mimeType      the mime type of the content
     * @param inputStream           the inputStream that carries content that is added to zip
     */
    public final void addToZip(final String path,final String mimeType,  final InputStream inputStream) {

        //If zip already contains this entry, do not add it again.
        if(!zipEntriesMap.containsKey(path)) {
            // The first content added for a path wins; later adds are ignored and their streams
            // are never closed here.
            this.zipEntriesMap.put(path, new ACDLZipEntry(path,mimeType, inputStream));
        }
    }

    public Map<String, String> getAssetIdEntryPathMap() {
        return assetIdEntryPathMap;
    }

    /**
     * Removes the entry with {@code path}
     *
     * @param path path of the entry that has to be removed
     */
    public final void removeFromZip(final String path) {
        logger.traceString(() -> "Removing zip entry - " + path);
        if(zipEntriesMap.containsKey(path)) {
            zipEntriesMap.remove(path);
            logger.traceString(() -> "Removed zip entry - " + path);
        }
    }

    /**
     * Writes all zip entry to the {@code outputStream}
     *
     * @param outputStream output stream
     *
     * @throws IOException if there is a problem with resources
     */
    public void writeAllEntries(final OutputStream outputStream)
    throws IOException {
        // Closing the zip stream also closes the output stream the caller passed in.
        try (ZipOutputStream zipOutputStream = new ZipOutputStream(outputStream)) {
            zipOutputStream.setLevel(COMPRESSION_LEVEL);
            Collection<ACDLZipEntry> allZipEntries = zipEntriesMap.values();
            // The order of entries in the zip follows HashMap iteration, not the order they were
            // added.
            for (ACDLZipEntry acdlZipEntry : allZipEntries) {
                String path = acdlZipEntry.getName();
                logger.traceString(() -> String.format("Adding entry %s to zip", path));
                String mimeType = acdlZipEntry.getMimeType();
                InputStream inputStream = acdlZipEntry.getInputStream();
                final int BUFSIZE = 1024;

                synchronized (synchronizedLock) {
                    ZipEntry newZipEntry = new ZipEntry(path);
                    Date date = Calendar.getInstance().getTime();
                    newZipEntry.setTime(date.getTime());
                    // Every entry gets a comment such as "Timestamp: 1700000000000 Mimetype:
                    // application/json", using the same instant as the entry time.
                    String timestampComment = ACDLZipFile.COMMENT_TIMESTAMP + Long.valueOf(date.getTime());
                    String mimeTypeComment = ACDLZipFile.COMMENT_MIMETYPE + mimeType;
                    newZipEntry.setComment( timestampComment + " " + mimeTypeComment);

                    zipOutputStream.putNextEntry(newZipEntry);

                    byte[] data = new byte[BUFSIZE];
                    int count;
                    while ((count = inputStream.read(data)) != -1) {
                        zipOutputStream.write(data, 0, count);
                    }

                    zipOutputStream.closeEntry();
                }

            }
        } finally {
            // After the write, or a failed one, byte-array streams are rewound to their start,
            // while any other stream is closed and must be added again before another write.
            resetAllInputStreams();
        }
    }

    /**
     * Returns true if entry exists in zip
     *
     * @param path entry path
     * @return true if entry exists
     */
    public boolean doesEntryExist(final String path) {
        return zipEntriesMap.containsKey(path);
    }

    /**
     * Closes all the streams associated for each entry
     *
     * @throws IOException if there is a problem with resources
     */
    public void closeAllEntryStreams()
    throws IOException {
        Collection<ACDLZipEntry> allZipEntries = zipEntriesMap.values();
        for (ACDLZipEntry acdlZipEntry : allZipEntries) {
            InputStream inputStream = acdlZipEntry.getInputStream();
            // Throws if any entry has a null stream.
            inputStream.close();
        }
    }

    private void resetAllInputStreams()
    throws IOException {
        Collection<ACDLZipEntry> allZipEntries = zipEntriesMap.values();
        for (ACDLZipEntry acdlZipEntry : allZipEntries) {
            InputStream inputStream = acdlZipEntry.getInputStream();
            if(inputStream instanceof ByteArrayInputStream) {
                inputStream.reset();
            } else {
                //Any other input stream must be reobtained by the caller.
                inputStream.close();
            }
        }
    }

    /**
     * @return file name
     */
    public String getFileName() {
        return fileName;
    }
    
    /**
     * set file name 
     * @param fileName file
     */
    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

}
