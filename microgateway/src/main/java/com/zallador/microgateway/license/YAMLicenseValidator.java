/*
 * Validates a license file for the YAM product through the SagLic library and parses loosely
 * formatted version strings. validateLicense runs its checks in a fixed order (file signature,
 * expiration, operating system, product code, product version) and stops at the first failure. A
 * SagLicException's code is returned as it is, while mapError and getErrorReport turn it into a
 * message printed to the console. The static helpers split a version string into eight numeric
 * fields plus remarks, which compareVersions uses to order two versions, and every check reads the
 * one license file name given to the constructor.
 */
package com.zallador.microgateway.license;

import com.zallador.common.lic.SagLic;
import com.zallador.common.lic.SagLicException;
import com.zallador.microgateway.server.util.ConsoleLog;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

public class YAMLicenseValidator {

    /**
     * Simple class name, used as the prefix of console error messages.
     */
    private static final String ID = YAMLicenseValidator.class.getSimpleName();


    // Return Code
    public static final int VALID_LICENSE_RETURN_CODE = 0;

    /**
     * mapError matches SagLicException error codes against these constants, and validateLicense
     * returns such codes unchanged.
     */
    public static final int MISSING_LICENSE_FILE_ERROR_CODE = 1;
    public static final int OS_NOT_SUPPORTED_ERROR_CODE = 9;
    public static final int LICENSE_EXPIRED_ERROR_CODE = 8;

    // Tampered license
    public static final int TAMPERED_LICENSE_ERROR_CODE = 2;
    public static final int INVALID_KEY_IN_LICENSE_FILE_ERROR_CODE = 3;

    // Invalid Product
    public static final int INVALID_PRODUCT_ERROR_CODE = -10;

    // Invalid Version
    public static final int INVALID_VERSION_ERROR_CODE = 10080012;
    public static final int INVALID_LICENSE_FILE_ERROR_CODE = 10080021;

    private final static String PRODUCTINFO_COMPONENT = "ProductInfo";
    private final static String PRODUCTVERSION_PARAMETER = "ProductVersion";
    private final static String PRODUCTCODE_PARAMETER = "ProductCode";
    private final static String YAM_PRODUCT_NAME = "YAM";

    /**
     * Message table keyed by mapped code strings; every string mapError can return has an entry
     * here, so mapped codes always get a message.
     */
    private static HashMap<String, String> errors = new HashMap<String, String>();

    static {
        errors.put("1008 0001", "The XML license key file could not be found.");
        errors.put("1008 0002", "The license has expired.");
        errors.put("1008 0003", "The product is not licensed for your operating system.");
        errors.put("1008 0004", "The XML License key file does not contain a valid key.");
        errors.put("1008 0005", "The XML license key file has been changed without authorization or is corrupt.");
        errors.put("1008 0006", "Internal error in Software AG license interface.");
        errors.put("1008 0007", "The XML license key file does not contain a license for the requested product component.");
        errors.put("1008 0009", "Error accessing Windows Registry.");
        errors.put("1008 0012", "The XML license key file does not contain a license for the product version.");
        errors.put("1008 0021", "Incorrect license file. File does not contain key for this product.");
        errors.put("1008 0008", "The XML license key file does not contain a license for the IDL compiler.");
    }

    /**
     * Formats a mapped code with its message; a key absent from the table would print as null,
     * because HashMap.get returns null.
     */
    private String getErrorReport(String strErrNbr) {
        return strErrNbr + ": " + errors.get(strErrNbr);
    }

    // Map SagLic exception codes to general error codes
    private String mapError(int iError) {

        String strMapped;
        // Any code without its own case falls to the internal-error entry, including the 10 that
        // checkHashcode throws on an I/O failure.
        switch (iError) {
            case MISSING_LICENSE_FILE_ERROR_CODE: {
                strMapped = "1008 0001";
                break;
            }
            case TAMPERED_LICENSE_ERROR_CODE: {
                strMapped = "1008 0004";
                break;
            }
            case INVALID_KEY_IN_LICENSE_FILE_ERROR_CODE: {
                strMapped = "1008 0005";
                break;
            }
            case LICENSE_EXPIRED_ERROR_CODE: {
                strMapped = "1008 0002";
                break;
            }
            // Two distinct input codes share one message.
            case 4:
            case 10080008: {
                strMapped = "1008 0008";
                break;
            }
            case OS_NOT_SUPPORTED_ERROR_CODE: {
                strMapped = "1008 0003";
                break;
            }
            case INVALID_VERSION_ERROR_CODE: {
                strMapped = "1008 0012";
                break;
            }
            case 5: {
                strMapped = "1008 0007";
                break;
            }
            case INVALID_LICENSE_FILE_ERROR_CODE: {
                strMapped = "1008 0021";
                break;
            }
            default: {
                strMapped = "1008 0006";
                break;
            }
        }
        return strMapped;
    }

    /**
     * Reads the whole license file as US-ASCII text and passes it to LICcheckSignature, using its
     * own SagLic instance rather than the one validateLicense passes to the other checks.
     */
    private void checkHashcode() throws SagLicException {

        try {
            File licFile = new File(licenseFileName);
            try (DataInputStream licDataInputStream = new DataInputStream(new FileInputStream(licFile))) {

                // The file length is cast to int to size the buffer; readFully throws EOFException
                // if fewer bytes arrive, and the catch below turns that into code 10.
                int fileLen = (int) licFile.length();
                byte[] buf = new byte[fileLen];

                licDataInputStream.readFully(buf);
                String myCertificate = new String(buf, StandardCharsets.US_ASCII);

                SagLic mySagLic = new SagLic();
                mySagLic.LICcheckSignature(myCertificate);
            }
        } catch (IOException ioException) {
            // Read errors become SagLicException code 10, which mapError reports as the
            // internal-error message.
            throw new SagLicException(10);
        }
    }

    /*
     * Peform checks
     */
    private void checkExpiration(SagLic saglic) throws SagLicException {
        // The expiration and OS checks signal failure only by throwing; they return nothing to
        // inspect.
        saglic.LICcheckExpiration(licenseFileName, PRODUCTINFO_COMPONENT);
    }

    private void checkOperatingSystem(SagLic saglic) throws SagLicException {
        saglic.LICcheckOS(licenseFileName, PRODUCTINFO_COMPONENT);
    }

    private int verifyProductCode(SagLic saglic) throws SagLicException {
        String productCode = readParameter(saglic, PRODUCTINFO_COMPONENT, PRODUCTCODE_PARAMETER);

        // Anything but exactly YAM, including a null parameter, returns INVALID_PRODUCT_ERROR_CODE
        // instead of throwing.
        if (!YAM_PRODUCT_NAME.equals(productCode)) {
            return INVALID_PRODUCT_ERROR_CODE;
        }

        return 0;
    }

    /**
     * Splits a version into nine fields: indexes 0 to 4 are number parts split by any non-digit,
     * non-whitespace character, 5 to 7 end up as year, month and day, and 8 holds trailing
     * remarks. For example, "v10.5.3" gives 10, 5, 3, then zeros, with empty remarks.
     */
    public static String[] extractVersionStrings(String version) {
        // These defaults are also the whole result for null or empty input.
        String[] retArray = { "0", "0", "0", "0", "0", "0", "0", "0", "" };
        if (version == null || version.equals("")) {
            return retArray;
        }
        int stringIndex = 0;
        int retIndex = -1;
        boolean storeSB = true;
        StringBuilder sB = null;
        // retIndex is the parser state: -1 skips leading text, 0 to 4 read number parts, 5 to 7
        // read the date, and 8 takes remarks; reaching 9 ends the loop.
        while (stringIndex < version.length() && retIndex < 9) {
            sB = new StringBuilder();
            storeSB = true;
            switch (retIndex) {
                // Skip everything up to first digit, move on into internal processing of version
                case -1: {
                    // Nothing is stored for the prefix; only the state advances.
                    storeSB = false;
                    stringIndex = skipToFirstDigit(version, stringIndex);
                    retIndex++;
                    break;
                }
                // Major, Minor, Bug, Build
                case 4:
                case 3:
                case 2:
                case 1:
                case 0: {
                    boolean finished = false;
                    while (stringIndex < version.length() && !finished) {
                        if (Character.isDigit(version.charAt(stringIndex))) {
                            sB.append(version.charAt(stringIndex));
                            stringIndex++;
                        } else if (Character.isWhitespace(version.charAt(stringIndex))) {
                            finished = true;
                            if (sB.length() != 0) {
                                retArray[retIndex] = sB.toString();
                            }
                            storeSB = false;
                            retIndex = 5;
                        } else {
                            // We need to be helpful, this presumably is a .x or .y case.
                            stringIndex++;
                            // A separator such as '.' is consumed and closes the part. With two
                            // separators in a row, the empty builder is not stored but the state
                            // still advances, so that part stays "0".
                            finished = true;
                        }
                    }
                    break;
                }
                // Month, Date
                case 6:
                // Month and day each need two digits; getMonthOrDate passes over non-digits while
                // scanning, so separators such as '/' are skipped.
                case 5: {
                    stringIndex = getMonthOrDate(version, sB, stringIndex);
                    // Fewer than two digits abandons the date and moves to remarks; characters
                    // already scanned are not read again.
                    if (sB.length() != 2) { // Didn't find two digits, set it up for processing into remarks
                        // No longer storing sB
                        storeSB = false;
                        retIndex = 8;
                    }
                    break;
                }
                // Year
                case 7: {
                    stringIndex = getYear(version, sB, stringIndex);
                    // Two-digit years gain a "20" prefix, giving four digits; four-digit years are
                    // kept as read.
                    if (sB.length() == 2) { // Prepend 20 to 2 digit year 
                        sB.insert(0, "20");
                    } else if (sB.length() != 4) { // Didn't find a year, set it up for processing into remarks
                        // Any other year length goes to remarks without storing a year.
                        storeSB = false;
                        retIndex++;
                    }
                    break;
                }
                // Skip white space, Gather rest of string as Remarks
                case 8: {
                    // Remarks are everything after the skipped whitespace, stored by the common
                    // step below.
                    stringIndex = skipWhitespace(version, sB, stringIndex);
                    break;
                }
                default: { // This should never be reached
                    break;
                }
            }
            // Store sB for next step unless we indicated that we should not (or there was nothing in sB)
            if (storeSB) {
                // An empty builder is not stored, so the field keeps its default, but the state
                // still moves on.
                if (sB.length() != 0) {
                    retArray[retIndex] = sB.toString();
                }
                retIndex++;
            }
        }

        // String stored as Month/Date/Year, must be changed to Year/Month/Date
        String month = retArray[5];
        // Fields 5 to 7 were filled in month, day, year order; they are rotated so that index 5
        // holds the year.
        String day = retArray[6];
        String year = retArray[7];
        retArray[5] = year;
        retArray[6] = month;
        retArray[7] = day;

        // Trailing spaces are removed too, not only leading ones.
        if (retArray[8].length() != 0) {
            retArray[8] = retArray[8].trim(); // Remove leading and trailing Spaces
        }

        return retArray;
    }

    /**
     * Returns the index of the first digit, or the string length if there is none, which ends the
     * parsing loop.
     */
    private static int skipToFirstDigit(String version, int stringIndex) {
        while (stringIndex < version.length() && !Character.isDigit(version.charAt(stringIndex))) {
            stringIndex++;
        }
        return stringIndex;
    }

    /**
     * Collects up to two digits, ignoring non-digits between them, and returns the index just
     * after the last character examined.
     */
    private static int getMonthOrDate(String version, StringBuilder sB, int stringIndex) {
        while (stringIndex < version.length() && sB.length() < 2) {
            if (Character.isDigit(version.charAt(stringIndex))) {
                sB.append(version.charAt(stringIndex));
            }
            stringIndex++;
        }
        return stringIndex;
    }

    /**
     * Takes up to four consecutive digits and stops at the first non-digit, so unlike month and
     * day the year cannot be split by separators.
     */
    private static int getYear(String version, StringBuilder sB, int stringIndex) {
        while (stringIndex < version.length() && sB.length() < 4 && Character.isDigit(version.charAt(stringIndex))) {
            sB.append(version.charAt(stringIndex));
            stringIndex++;
        }
        return stringIndex;
    }

    /**
     * Appends everything after the leading whitespace; the returned index is not moved to the end,
     * so the loop stops only because retIndex then reaches 9.
     */
    private static int skipWhitespace(String version, StringBuilder sB, int stringIndex) {
        while (stringIndex < version.length() && Character.isWhitespace(version.charAt(stringIndex))) {
            stringIndex++;
        }
        if (stringIndex < version.length()) {
            sB.append(version.substring(stringIndex));
        }
        return stringIndex;
    }

    /**
     * Number of fields that are converted and compared; the remarks at index 8 are never compared.
     */
    private final static int MAX_DEPTH = 8;

    public static int[] extractVersionInfo(String version) {
        int[] retArray = new int[MAX_DEPTH];

        String[] versionStrings = extractVersionStrings(version);

        for (int i = 0; i < MAX_DEPTH; i++) {
            try {
                // Fields that are not integers, such as a part with more digits than an int can
                // hold, become 0.
                retArray[i] = Integer.parseInt(versionStrings[i]);
            } catch (NumberFormatException nfe) {
                // Should be set at 0 already because of Java initialisation, but
                // let's be careful here
                retArray[i] = 0;
            }
        }

        return retArray;
    }

    /**
     * Returns 0 when the versions are equal up to iDepth fields, otherwise ±(i+1), where i is the
     * first differing field and the sign is negative when aVersion is lower; a null version sorts
     * below any non-null one. For example, "10.5" against "10.7" at depth 3 first differ at index
     * 1, giving -2.
     */
    private static int compareVersions(String aVersion, String bVersion, int iDepth) {
        // Handle null versions
        if (aVersion == null && bVersion == null) {
            return 0;
        } else if (aVersion == null) {
            return -1;
        } else if (bVersion == null) {
            return 1;
        }

        // Exceptional case, compare without prefix 'Version '
        if (aVersion.startsWith("Version ")) {
            // Only one leading "Version " is removed here; any other prefix is skipped later by
            // skipToFirstDigit.
            aVersion = aVersion.substring("Version ".length());
        }
        if (bVersion.startsWith("Version ")) {
            bVersion = bVersion.substring("Version ".length());
        }

        // Cap depth at maximum
        if (iDepth > MAX_DEPTH) {
            // A depth above MAX_DEPTH would index past the eight-element arrays.
            iDepth = MAX_DEPTH;
        }

        int[] arriAVersion = extractVersionInfo(aVersion);
        int[] arriBVersion = extractVersionInfo(bVersion);

        for (int i = 0; i < iDepth; i++) {
            if (arriAVersion[i] < arriBVersion[i]) {
                return -(i + 1);
            } else if (arriAVersion[i] > arriBVersion[i]) {
                return i + 1;
            }
        }
        return 0;
    }

    private int verifyProductVersion(SagLic saglic, String productVersion) throws SagLicException {
        String licProductVersion = readParameter(saglic, PRODUCTINFO_COMPONENT, PRODUCTVERSION_PARAMETER);

        // Depth 1 compares only the first field, the major number, of the caller's version against
        // the license's ProductVersion.
        return compareVersions(productVersion, licProductVersion, 1);
    }


    
    /**
     * Set once by the constructor and used by every SagLic call and by checkHashcode.
     */
    private String licenseFileName = null;
    
    public YAMLicenseValidator(String strLicenseFilename){
        licenseFileName = strLicenseFilename;
    }
    
    /**
     * Public helper that reads any parameter from the configured license file through the given
     * SagLic.
     */
    public String readParameter(SagLic saglic, String component, String parameter) throws SagLicException {
        return saglic.LICreadParameter(licenseFileName, component, parameter);
    }

    /**
     * @param strProductVersion The product version number to validate against
     * @return 0 = Valid, otherwise an error code
     */
     public int validateLicense(String strProductVersion) {

         // This one instance serves every check after the signature check.
         SagLic saglic = new SagLic();

         try {
             // The first check that throws ends validation, so later checks never run.
             checkHashcode();
             checkExpiration(saglic);
             checkOperatingSystem(saglic);
             // Product and version mismatches come back as return values, not exceptions, so no
             // error message is printed for them.
             int iRetCode = verifyProductCode(saglic);

             if (iRetCode != 0) {
                 return iRetCode;
             }
             iRetCode = verifyProductVersion(saglic, strProductVersion);

             // A product version whose major number is newer than the licensed one is rejected; an
             // equal or older major passes.
             if (iRetCode > 0) {
                 return INVALID_VERSION_ERROR_CODE;
             } else {
                 return 0;
             }
         } catch (SagLicException licEx) {
             // The stack trace and the mapped message are both printed, but the caller receives
             // the raw SagLic code, not the mapped string.
             licEx.printStackTrace();
             int iErrorCode = licEx.getErrorCode();
             String strErrorMessage = getErrorReport(mapError(iErrorCode));
             ConsoleLog.err("ERROR: " + ID + "> Error Message: " + strErrorMessage);
             return iErrorCode;
         }
     }
}
