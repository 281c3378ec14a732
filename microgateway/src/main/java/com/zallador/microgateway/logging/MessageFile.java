/*
 * Loads a key-to-text message table once, when the object is built, and turns keys into display
 * strings by filling numbered placeholders. The constructor tries a classpath resource first and
 * falls back to a file on disk. If neither source yields a table, it prints an error and leaves
 * the table empty, so every lookup then returns the key itself. The severity prefixes are used
 * twice: they are put into placeholder {0} of formatted messages, and isMessageLine recognizes
 * lines that begin with one of them.
 */
package com.zallador.microgateway.logging;

import com.zallador.microgateway.server.util.ConsoleLog;
import com.zallador.microgateway.server.util.Environment;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

public class MessageFile
{
    /**
     * Severity prefixes. They are inserted as {0} by the formatting methods and matched
     * case-sensitively by isMessageLine.
     */
    public static final String SEV_ERROR     = "Error:";
    public static final String SEV_WARN      = "Warning:";
    public static final String SEV_INFO      = "Info:";
    public static final String SEV_DEBUG     = "Debug:";
    public static final String SEV_TRACE     = "Trace:";
    
    private static final String MSG_FILENAME = "messages.properties";
    
    /**
     * Filled only by the constructor, and stays empty when both sources fail.
     */
    private Properties messageProperties     = new Properties();

    public MessageFile()
    {
        // Printed only when both sources fail. It holds the text of the last IOException, or this
        // default when neither source exists and nothing threw.
        String errorReason = "not available";
        
        // Try to take the message file from the classpath
        try
        {
            // The name is relative, so it resolves against the package directory of this class.
            URL msgURL = getClass().getResource("msg/messages.properties");
            if (msgURL != null)
            {
                try (InputStream in = msgURL.openStream())
                {
                    messageProperties.load(in);
                }
                // A successful load returns here, so the file-system fallback is skipped.
                return;
            }
        }
        catch (IOException e)
        {
            errorReason = e.toString();
        }
        
        // if we cannot take it from the classpath, we try to take it from the file system
        try
        {
            // Reached when the resource is missing or reading it threw.
            File msgFile = new File(Environment.getMessageFileDir()+
                                    Environment.getSeparator()+MSG_FILENAME);
            if (msgFile.isFile())
            {
                URL msgURL = new URL(msgFile.toURI().toString());
                try (InputStream in = msgURL.openStream())
                {
                    messageProperties.load(in);
                }
                return;
            }
        }
        catch (IOException e)
        {
            errorReason = e.toString();
        }

        // Reached when neither source was found or both threw. The object stays usable, with an
        // empty table.
        ConsoleLog.err(SEV_ERROR + " message file cannot be loaded: "+errorReason);
    }

    public String getMessage(String key)
    {
        // Unlike the formatting overload, the first {0} is deleted rather than filled. For
        // example, "{0} Ready" becomes " Ready". An unknown key is returned as it is, without
        // stripping.
        String msg = messageProperties.getProperty(key);
        if (msg != null) {
          msg = replacePattern(msg, getPattern(0), "");
          return msg;
        }
        return  key;
    }

    public String getErrorMessage(String key, Object[] params)
    {
        return getMessage(key, SEV_ERROR, params);
    }

    public String getWarningMessage(String key, Object[] params)
    {
        return getMessage(key, SEV_WARN, params);
    }

    public String getInfoMessage(String key, Object[] params)
    {
        return getMessage(key, SEV_INFO, params);
    }

    public String getDebugMessage(String key, Object[] params)
    {
        return getMessage(key, SEV_DEBUG, params);
    }

    /**
     * A missing key falls back to the key text, which is then formatted the same way. {0} takes
     * the severity and {n} takes String.valueOf(params[n-1]), so null elements print as "null".
     * params must be non-null. Example: "{0} port {1} busy" with SEV_ERROR and {8080} yields
     * "Error: port 8080 busy".
     */
    public String getMessage(String key, String severity, Object[] params)
    {
        String msg = messageProperties.getProperty(key, key);

        msg = replacePattern(msg, getPattern(0), severity);
        // Each pass works on the output of the previous one. A substituted value that contains the
        // text "{2}" would itself be filled by the next step.
        for (int i = 0; i < params.length; i++) {
            String param = String.valueOf(params[i]);
            msg = replacePattern(msg, getPattern(i + 1), param);
        }
        return msg;
    }

    private String getPattern(int num) {
        return "{" + num + "}";
    }
    /**
     * Replaces only the first occurrence. A placeholder used twice keeps its second copy
     * literally, and text without the placeholder comes back unchanged.
     */
    private String replacePattern(String msg, String pattern, String param) {
        int off = msg.indexOf(pattern);
        if (off >= 0) {
            msg = msg.substring(0, off) + param + msg.substring(off + pattern.length());
        }
        return msg;
    }

    /**
     * Returns false for null. Returns true when the line begins with one of the five severity
     * prefixes, as "Warning: disk low" does.
     */
    public static boolean isMessageLine(String line)
    {
        return (line != null && 
                (line.startsWith(SEV_ERROR) || line.startsWith(SEV_WARN) ||
                 line.startsWith(SEV_INFO)  || line.startsWith(SEV_DEBUG)||
                 line.startsWith(SEV_TRACE)));
    }
}
