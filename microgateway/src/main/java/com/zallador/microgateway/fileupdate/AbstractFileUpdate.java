package com.zallador.microgateway.fileupdate;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Find values that match a given name (parent) and update their matching values.
 */
public abstract class AbstractFileUpdate {
    private String fileName;

    /**
     * Abstract method all classes must implement to decide if the line is to be changed.
     * 
     * @param line the line in the file to check. This is a full line, i.e. without any new line characters.
     * 
     * @return either null if no match, otherwise the line with new values.
     */
    abstract protected String getNewLine(String line);

    public AbstractFileUpdate(String fileName) {
        this.fileName = fileName;
    }

    /**
     * Update the named file with any new values.
     * 
     * @throws IOException on file access issues
     */
    public void update() throws IOException {
        // The file is rewritten only when at least one line changed, so an unmatched file is left
        // untouched.
        boolean writeUpdatedFile = false;
        StringBuilder newLinesBuffer = new StringBuilder();

        Path path = Paths.get(fileName);
        // The whole file is held in memory. readAllLines decodes as UTF-8 and strips the line
        // terminators.
        List<String> allLines = Files.readAllLines(path);
        for (String line : allLines) {
            String newLine = getNewLine(line);
            if (newLine != null) {
                newLinesBuffer.append(newLine);
                writeUpdatedFile = true;
            } else {
                newLinesBuffer.append(line);
            }
            // Every line, including the last, is followed by "\n", so CRLF endings become LF and a
            // file without a final newline gains one.
            newLinesBuffer.append("\n");
        }

        if (writeUpdatedFile) {
            Files.write(path, newLinesBuffer.toString().getBytes(StandardCharsets.UTF_8));
        }

    }
}
