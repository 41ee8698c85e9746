/*
 * Shared static helpers and constants for the WebDAV client and server code: numeric error codes,
 * message texts, privilege bit flags, lock-entry XML fragments and the standard property names.
 * Its methods convert CalDAV and ISO date strings to and from Date, privilege names to and from
 * flags, and Depth and lock-scope values to and from header text. The URL helpers normalise paths,
 * test parent and child paths, extract names and build copy or move destinations. Many of them
 * build on collectionURL and the slash helpers. The privilege conversions read the mutable static
 * wdpc fields at call time. The SBStrUtils calls here use 1-based positions, so the local loops do
 * as well.
 */
package obnorix.DAVCommon;

import java.util.Date;

import org.freepascal.rtl.system;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

public final class SBWebDAVCommon {

    /**
     * Error codes are the facility plus an area flag plus an index. For example, 176128 + 2048 + 1
     * = 178177 is the invalid-XML code, client codes start at 176128 + 2304 + 1 = 178433, and
     * server codes start at 176128 + 2560 + 1 = 178689.
     */
    public static final int ERROR_FACILITY_WEBDAV = 176128;
    public static final short ERROR_WEBDAV_ERROR_FLAG = 2048;
    public static final short ERROR_WEBDAVCLI_ERROR_FLAG = 2304;
    public static final short ERROR_WEBDAVSRV_ERROR_FLAG = 2560;
    /**
     * Inclusive FIRST/LAST bounds of each property group; the 1..10 range of the general group has
     * the same count as the ten names in WebDAVStandardProperties.
     */
    public static final byte SB_WEBDAV_PROPERTY_FIRST = (byte)1;
    public static final byte SB_WEBDAV_PROPERTY_LAST = (byte)10;
    public static final byte SB_WEBDAV_PRINCIPAL_PROPERTY_FIRST = (byte)1;
    public static final byte SB_WEBDAV_PRINCIPAL_PROPERTY_LAST = (byte)3;
    public static final byte SB_WEBDAV_PROTECTED_PROPERTY_FIRST = (byte)1;
    public static final byte SB_WEBDAV_PROTECTED_PROPERTY_LAST = (byte)19;
    public static final byte SB_WEBDAV_ACL_PROPERTY_FIRST = (byte)1;
    public static final byte SB_WEBDAV_ACL_PROPERTY_LAST = (byte)12;
    /**
     * strToPrivilege compares the namespace against literals equal to the WebDAV and CalDAV values
     * here, so changing these constants does not change what it accepts.
     */
    public static final String SB_WEBDAV_DEFAULT_PROPERTY_NAMESPACE = "DAV:";
    public static final String SB_CALDAV_DEFAULT_PROPERTY_NAMESPACE = "urn:ietf:params:xml:ns:caldav";
    public static final String SB_CARDDAV_DEFAULT_PROPERTY_NAMESPACE = "urn:ietf:params:xml:ns:carddav";
    public static final String SB_MS_DEFAULT_PROPERTY_NAMESPACE = "urn:schemas-microsoft-com:";
    public static final int SB_WEBDAV_ERROR_INVALID_XML = 178177;
    public static final int SB_WEBDAV_ERROR_INTERNAL = 178256;
    public static final int SB_WEBDAV_ERROR_INVALID_LOCKS_XML = 178178;
    public static final int SB_WEBDAV_CLIENT_ERROR_COLLECTION_EXPECTED = 178433;
    public static final int SB_WEBDAV_CLIENT_ERROR_DOCUMENT_EXPECTED = 178434;
    public static final int SB_WEBDAV_CLIENT_ERROR_HTTPSWEBDAVCLIENT = 178435;
    public static final int SB_WEBDAV_CLIENT_ERROR_STATUSCODE = 178436;
    public static final int SB_WEBDAV_CLIENT_ERROR_NO_FILESIZE = 178437;
    public static final int SB_WEBDAV_CLIENT_ERROR_OFFSET_TOO_LARGE = 178438;
    public static final int SB_WEBDAV_CLIENT_ERROR_PRECONDITION_FAILED = 178439;
    public static final int SB_WEBDAV_CLIENT_ERROR_PROTECTED_OR_INHERITED_ACE = 178440;
    public static final int SB_WEBDAV_CLIENT_ERROR_HTTP_ERROR = 178441;
    public static final int SB_WEBDAV_SERVER_ERROR_INVALID_DEPTH = 178689;
    public static final int SB_WEBDAV_SERVER_ERROR_INVALID_SCOPE = 178690;
    public static final int SB_WEBDAV_SERVER_ERROR_INVALID_TIMEOUT = 178691;
    public static final int SB_WEBDAV_PRECOND_ERROR_SUPPORTED_COLLATION = 178692;
    public static final int SB_WEBDAV_SERVER_ERROR_RESOUCE_EXISTS_OR_PROTECTED = 178693;
    public static final int SB_WEBDAV_SERVER_ERROR_FILESYSTEM = 178694;
    public static final byte SB_WEBDAV_ETAG_LEN = (byte)20;
    public static final byte SB_WEBDAV_LOCK_TOKEN_LEN = (byte)32;
    public static final byte SB_WEBDAV_LOCK_INFINITE_TIMEOUT = (byte)0;
    public static final short SB_WEBDAV_IF_HEADER_MAX_RESOURCES = (short)256;
    /**
     * Privilege flags are distinct powers of two (1, 2, 4, then 8 up to 1024 in the mutable
     * fields, and 2048 for CalDAV read-free-busy), so any set of them can be OR-ed into one
     * combination value.
     */
    public static final byte wdpcRead = (byte)1;
    public static final byte wdpcWrite = (byte)2;
    public static final byte wdpcAll = (byte)4;
    public static final short wdpcCalReadFreeBusy = (short)2048;
    public static final String SCollectionExpected = "Collection object or URL is expected as a parameter";
    public static final String SDocumentExpected = "Document object or URL is expected as a parameter";
    public static final String SWrongFileSize = "Can not read file size";
    public static final String SInvalidMethodParameters = "Invalid method parameters";
    /**
     * The %d placeholder takes the rejected resume offset; SErrorStatusCode and SFileSystemError
     * take a %s detail.
     */
    public static final String SResumeOffsetTooLarge = "Resume offset %d is too large";
    public static final String SPreconditionError = "Precondition error";
    public static final String SNotAllPropertyHandlersSet = "Not all WebDAV property handlers set";
    public static final String SNotAllPropertiesSet = "Not all standard WebDAV property classes set";
    public static final String SErrorStatusCode = "Status code error: %s";
    public static final String SHttpError = "HTTP error";
    public static final String SVCardContentType = "text/vcard";
    public static final String SInvalidXML = "Invalid XML structure";
    public static final String SInvalidLocksXML = "Invalid serialized XML structure";
    public static final String SDocsAndMetaRootError = "Both documents and metadata folders should be set and should not be equal";
    public static final String SUsernameNotFound = "Username not found";
    public static final String SGroupNotFound = "Group name not found";
    public static final String SFSAdapterNotSet = "FileSystemAdapter property is not set";
    public static final String SFSAdapterEventsNotSet = "FileSystemAdapter events are not set";
    public static final String SInternalError = "Internal error";
    public static final String SInvalidDepthParameter = "Invalid depth parameter";
    public static final String SInvalidScopeParameter = "Invalid scope parameter";
    public static final String SInvalidTimeout = "Invalid timeout";
    public static final String SResourceAlreadyExistsOrProtected = "Resource already exists or is protected";
    public static final String SFileSystemError = "File system error: %s";
    public static final String SWrongMetadataFile = "Wrong metadata file content";
    /**
     * Filled once in the static initializer at the end of the class.
     */
    public static String[] WebDAVStandardProperties;
    /**
     * These flags are not final. Reassigning one changes what strToPrivilege returns, what
     * privilegeToStr recognises (it checks these fields before its 1/2/4 switch), and which bits
     * privilegesArray tests. The read/write/all and 2048 values are literals in those methods and
     * do not follow such changes.
     */
    public static short wdpcWriteProps = (short)8;
    public static short wdpcWriteContent = (short)16;
    public static short wdpcWriteACL = (short)32;
    public static short wdpcBind = (short)64;
    public static short wdpcUnbind = (short)128;
    public static short wdpcReadACL = (short)256;
    public static short wdpcReadCurrUserPrivilegeSet = (short)512;
    public static short wdpcUnlock = (short)1024;
    // XML part that advertises supported exclusive write locks
    public static String SB_WEBDAV_SUPPORT_EXCLUSIVE_LOCKS_XML = "<lockentry><lockscope><exclusive/></lockscope><locktype><write/></locktype></lockentry>";
    // XML part that advertises supported shared write locks
    public static String SB_WEBDAV_SUPPORT_SHARED_LOCKS_XML = "<lockentry><lockscope><shared/></lockscope><locktype><write/></locktype></lockentry>";
    /**
     * Sixteen-character alphabet for generateRandomStr; each random byte modulo 16 picks one
     * character.
     */
    static String generateRandomStrChars = "0123456789ABCDEF";

    /**
     * Accepts a date-only 'YYYYMMDD' value, or a date-time 'YYYYMMDDTHHMMSS' with an optional
     * trailing 'Z'. In the date-time form the year is at positions 1-4, the month at 5-6, the day
     * at 7-8, 'T' at 9, the hour at 10-11, the minute at 12-13 and the second at 14-15. Null,
     * input that is too short and any unparsable field all return SBDateUtils.emptyDateTime().
     */
    public static final Date calDAVTimeToDateTime(String value_) /*$RT returns converted 'value' string as a date */ {
        Date res = SBDateUtils.emptyDateTime();
        String value = value_;
        int[] yearTmp = new int[1];
        boolean yearTmpOK = false;
        int year = 0;
        int[] monthTmp = new int[1];
        boolean monthTmpOK = false;
        int month = 0;
        int[] dayTmp = new int[1];
        boolean dayTmpOK = false;
        int day = 0;
        int[] hourTmp = new int[1];
        boolean hourTmpOK = false;
        int hour = 0;
        int[] minuteTmp = new int[1];
        boolean minuteTmpOK = false;
        int minute = 0;
        int[] secondTmp = new int[1];
        boolean secondTmpOK = false;
        int second = 0;

        // Eight characters is the minimum for 'YYYYMMDD'; a null value counts as length 0 and
        // returns the empty date.
        if ((value == null ? 0 : value.length()) < 8) {
            return res;
        }
        String yearS = SBStrUtils.stringSubstring(value, 1, 4);
        String monthS = SBStrUtils.stringSubstring(value, 5, 2);
        String dayS = SBStrUtils.stringSubstring(value, 7, 2);
        // Any 'T' switches to the date-time form, which must be exactly 15 characters, or 16 with
        // a trailing zone character. Other lengths return the empty date.
        if (SBStrUtils.stringIndexOf(value, (char) (84)) >= 1 /*'T'*/) {
            if ((value == null ? 0 : value.length()) < 15 || (value == null ? 0 : value.length()) > 16) {
                return res;
            } else {
                String hourS = SBStrUtils.stringSubstring(value, 10, 2);
                String minuteS = SBStrUtils.stringSubstring(value, 12, 2);
                String secondS = SBStrUtils.stringSubstring(value, 14, 2);
                // Each field is parsed only if the one before it succeeded, so the first failure
                // leaves res as the empty date. tryStrToInt hands its number back through the
                // one-element array.
                yearTmpOK = SBStrUtils.tryStrToInt(yearS, yearTmp);
                year = yearTmp[0];
                if (yearTmpOK) {
                    monthTmpOK = SBStrUtils.tryStrToInt(monthS, monthTmp);
                    month = monthTmp[0];
                    if (monthTmpOK) {
                        dayTmpOK = SBStrUtils.tryStrToInt(dayS, dayTmp);
                        day = dayTmp[0];
                        if (dayTmpOK) {
                            hourTmpOK = SBStrUtils.tryStrToInt(hourS, hourTmp);
                            hour = hourTmp[0];
                            if (hourTmpOK) {
                                minuteTmpOK = SBStrUtils.tryStrToInt(minuteS, minuteTmp);
                                minute = minuteTmp[0];
                                if (minuteTmpOK) {
                                    secondTmpOK = SBStrUtils.tryStrToInt(secondS, secondTmp);
                                    second = secondTmp[0];
                                    if (secondTmpOK) {
                                        res = SBDateUtils.sbEncodeDateTime(year, month, day, hour, minute, second, (short) (0));
                                        // Only a trailing 'Z' sends the encoded value through
                                        // SBDateUtils.localTimeToUTCTime. A 16-character value
                                        // ending in any other character is returned as encoded.
                                        if (value.charAt((value == null ? 0 : value.length()) - 1) == (char) (90) /*'Z'*/) {
                                            res = SBDateUtils.localTimeToUTCTime(res);
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }

        } else {
            // Date-only form: characters after position 8 are ignored, and the hour, minute and
            // second are encoded as zero.
            yearTmpOK = SBStrUtils.tryStrToInt(yearS, yearTmp);
            year = yearTmp[0];
            if (yearTmpOK) {
                monthTmpOK = SBStrUtils.tryStrToInt(monthS, monthTmp);
                month = monthTmp[0];
                if (monthTmpOK) {
                    dayTmpOK = SBStrUtils.tryStrToInt(dayS, dayTmp);
                    day = dayTmp[0];
                    if (dayTmpOK) {
                        res = SBDateUtils.sbEncodeDateTime(year, month, day, (short) (0), (short) (0), (short) (0), (short) (0));
                    }
                }
            }

        }

        return res;
    }

    /**
     * Builds 'YYYYMMDDTHHMMSSZ', the 16-character shape calDAVTimeToDateTime accepts, from the
     * fields read off value by the Date getters. The 'Z' is appended without converting those
     * fields between zones. A null value fails at the first getter.
     */
    public static final String dateTimeToCalDAV(Date value) /*$RT returns 'value' formatted as a CalDAV date-time string */ {
        String result = null;
        String yearS;
        String monthS;
        String dayS;
        int yearInt = 0;
        int monthInt = 0;
        int dayInt = 0;
        int secondTmperary;
        int seconds = 0;
        String hourS;
        String minuteS;
        String secondS;

        // getYear counts from 1900 and getMonth from 0, hence the +1900 and +1; & 0xFFFF keeps the
        // low 16 bits.
        yearInt = value.getYear() + 1900 & 0xFFFF;
        monthInt = value.getMonth() + 1 & 0xFFFF;
        dayInt = value.getDate() & 0xFFFF;

        yearS = SBStrUtils.intToStr(yearInt);
        monthS = SBStrUtils.intToStr(monthInt);
        dayS = SBStrUtils.intToStr(dayInt);

        // Left-pads the year to four digits (year 5 becomes '0005'); the month, day and time parts
        // below are padded to two digits.
        for (; yearS == null || yearS.length() < 4; ) {
            yearS = "0" + yearS;
        }
        if ((monthS == null ? 0 : monthS.length()) == 1) {
            monthS = "0" + monthS;
        }
        if ((dayS == null ? 0 : dayS.length()) == 1) {
            dayS = "0" + dayS;
        }

        result = yearS + monthS + dayS;

        secondTmperary = 0xFFFF & value.getSeconds();

        // Date.getSeconds can return 60 or 61, which would not fit the two-digit seconds field, so
        // the value is clamped to 59.
        seconds = secondTmperary > 59
                ? 59
                : secondTmperary;

        hourS = SBStrUtils.intToStr(value.getHours());
        minuteS = SBStrUtils.intToStr(value.getMinutes());
        secondS = SBStrUtils.intToStr(seconds);

        if ((hourS == null ? 0 : hourS.length()) == 1) {
            hourS = "0" + hourS;
        }
        if ((minuteS == null ? 0 : minuteS.length()) == 1) {
            minuteS = "0" + minuteS;
        }
        if ((secondS == null ? 0 : secondS.length()) == 1) {
            secondS = "0" + secondS;
        }

        result = result + "T" + hourS + minuteS + secondS + "Z";

        return result;
    }

    /**
     * Maps a privilege element's namespace and local name to its flag. In the DAV: namespace the
     * names listed below are accepted, and the CalDAV namespace accepts only 'read-free-busy'
     * (2048). Any other namespace or name throws EElWebDAVError with 'Internal error', so callers
     * must catch it for privileges they do not know.
     */
    public static final short strToPrivilege(String ns, String name) /*$RT returns converted string as a privilege value */ {
        short result = 0;
        if (!SBStrUtils.stringEquals(ns, "DAV:")) {
            if (!SBStrUtils.stringEquals(ns, "urn:ietf:params:xml:ns:caldav")) {
                throw new EElWebDAVError("Internal error");

            } else if (!SBStrUtils.stringEquals(name, "read-free-busy")) {
                throw new EElWebDAVError("Internal error");

            } else {
                result = (short) (2048);
            }

        } else if (SBStrUtils.stringEquals(name, "write-properties")) {
            // The non-final static fields are read at call time, so the result follows any
            // reassignment of them.
            result = SBWebDAVCommon.wdpcWriteProps;
        } else if (SBStrUtils.stringEquals(name, "write-content")) {
            result = SBWebDAVCommon.wdpcWriteContent;
        } else if (SBStrUtils.stringEquals(name, "write-acl")) {
            result = SBWebDAVCommon.wdpcWriteACL;
        } else if (SBStrUtils.stringEquals(name, "bind")) {
            result = SBWebDAVCommon.wdpcBind;
        } else if (SBStrUtils.stringEquals(name, "unbind")) {
            result = SBWebDAVCommon.wdpcUnbind;
        } else if (SBStrUtils.stringEquals(name, "read-acl")) {
            result = SBWebDAVCommon.wdpcReadACL;
        } else if (SBStrUtils.stringEquals(name, "read-current-user-privilege-set")) {
            result = SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet;
        } else if (SBStrUtils.stringEquals(name, "unlock")) {
            result = SBWebDAVCommon.wdpcUnlock;
        } else if (SBStrUtils.stringEquals(name, "read")) {
            result = (short) (1);
        } else if (SBStrUtils.stringEquals(name, "write")) {
            result = (short) (2);
        } else if (SBStrUtils.stringEquals(name, "all")) {
            result = (short) (4);
        } else {
            throw new EElWebDAVError("Internal error");

        }

        return result;
    }

    /**
     * Inverse of strToPrivilege for single flags only. A combination such as 3 (read | write)
     * matches no case and throws, and so does 2048, which has no name here. The mutable fields are
     * tested before the 1/2/4 switch, so a field reassigned to one of those values takes
     * precedence.
     */
    public static final String privilegeToStr(short prv) /*$RT returns converted privilege as a string */ {
        String result = null;
        if (SBWebDAVCommon.wdpcWriteProps == prv) {
            result = "write-properties";
            return result;
        }
        if (SBWebDAVCommon.wdpcWriteContent == prv) {
            result = "write-content";
            return result;
        }
        if (SBWebDAVCommon.wdpcWriteACL == prv) {
            result = "write-acl";
            return result;
        }
        if (SBWebDAVCommon.wdpcBind == prv) {
            result = "bind";
            return result;
        }
        if (SBWebDAVCommon.wdpcUnbind == prv) {
            result = "unbind";
            return result;
        }
        if (SBWebDAVCommon.wdpcReadACL == prv) {
            result = "read-acl";
            return result;
        }
        if (SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet == prv) {
            result = "read-current-user-privilege-set";
            return result;
        }
        if (SBWebDAVCommon.wdpcUnlock == prv) {
            result = "unlock";
            return result;
        }
        switch (prv) {
            case 1: {
                result = "read";
                break;
            }
            case 2: {
                result = "write";
                break;
            }
            case 4: {
                result = "all";
                break;
            }
            default: {
                throw new EElWebDAVError("Internal error");

            }

        }

        return result;
    }

    /**
     * Splits combination into its individual flags, in three groups chosen by the switches: read
     * (1, 2, unlock), ACL (read-acl, read-current-user-privilege-set) and write (write-properties,
     * write-content, write-acl, bind, unbind). Example: 265 = 1 | 8 | 256 with all switches on
     * gives [1, 256, 8]. The 'all' flag (4) and 2048 are never returned.
     */
    public static final short[] privilegesArray(short combination, boolean includeRead, boolean includeReadACL, boolean includeWrite) /*$RT returns all privileges from 'combination' value */ {
        short[] result = new short[0];
        int count = 0;
        // Ten slots cover the most flags the three groups can add (3 + 2 + 5), so the writes below
        // cannot run past the array.
        result = (short[]) system.fpc_setlength_dynarr_generic(result, new short[10], false, true);
        if (includeRead) {
            if ((short) (combination & (short) (1)) == 1) {
                result[count] = (short) (1);
                count++;
            }
            if ((short) (combination & (short) (2)) == 2) {
                result[count] = (short) (2);
                count++;
            }
            if ((short) (combination & SBWebDAVCommon.wdpcUnlock) == SBWebDAVCommon.wdpcUnlock) {
                result[count] = SBWebDAVCommon.wdpcUnlock;
                count++;
            }
        }
        if (includeReadACL) {
            if ((short) (combination & SBWebDAVCommon.wdpcReadACL) == SBWebDAVCommon.wdpcReadACL) {
                result[count] = SBWebDAVCommon.wdpcReadACL;
                count++;
            }
            if ((short) (combination & SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet) == SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet) {
                result[count] = SBWebDAVCommon.wdpcReadCurrUserPrivilegeSet;
                count++;
            }
        }
        if (includeWrite) {
            if ((short) (combination & SBWebDAVCommon.wdpcWriteProps) == SBWebDAVCommon.wdpcWriteProps) {
                result[count] = SBWebDAVCommon.wdpcWriteProps;
                count++;
            }
            if ((short) (combination & SBWebDAVCommon.wdpcWriteContent) == SBWebDAVCommon.wdpcWriteContent) {
                result[count] = SBWebDAVCommon.wdpcWriteContent;
                count++;
            }
            if ((short) (combination & SBWebDAVCommon.wdpcWriteACL) == SBWebDAVCommon.wdpcWriteACL) {
                result[count] = SBWebDAVCommon.wdpcWriteACL;
                count++;
            }
            if ((short) (combination & SBWebDAVCommon.wdpcBind) == SBWebDAVCommon.wdpcBind) {
                result[count] = SBWebDAVCommon.wdpcBind;
                count++;
            }
            if ((short) (combination & SBWebDAVCommon.wdpcUnbind) == SBWebDAVCommon.wdpcUnbind) {
                result[count] = SBWebDAVCommon.wdpcUnbind;
                count++;
            }
        }
        // Shrinks the array to the number of flags found; it is empty when no tested bit is set.
        result = (short[]) system.fpc_setlength_dynarr_generic(result, new short[count], false, true);

        return result;
    }

    /**
     * Returns len hex-digit characters, one per random byte, using only each byte's value modulo
     * 16. Because 256 is a multiple of 16, uniform bytes give each digit equal odds. len 0 gives
     * an empty string, and a negative len fails when the buffer is allocated, before the try
     * block.
     */
    public static final String generateRandomStr(int len) /*$RT returns random string */ {
        byte[] buf = new byte[0];
        String result = SBStrUtils.EmptyString;
        int i = 0;
        String chars = null;
        buf = (byte[]) system.fpc_setlength_dynarr_generic(buf, new byte[len], false, true);
        try {
            SBRandom.sbRndGenerate(buf, len);
            i = -1;
            chars = generateRandomStrChars;
            // one hex digit per random byte
            for (int last = len - 1; last > i; ) {
                i++;
                result = result + Character.toString(chars.charAt((buf[i] & 0xFF) % (chars == null ? 0 : chars.length())));
            }
        } finally {
            // The random buffer is released in the finally block even if generation or mapping
            // throws.
            byte[][] bufRef = new byte[][]{buf};
            SBUtils.releaseArray(bufRef);
        }

        return result;
    }

    /**
     * Walks p's children in order, skips non-element nodes such as text and comments, and returns
     * the first element. It does not check that the element is the only child. A null p fails at
     * getFirstChild.
     */
    public static final TElXMLDOMElement singleChildElement(TElXMLDOMNode p) /*$RT returns the first child element of 'p', or null if there is none */ {
        TElXMLDOMElement result = null;
        TElXMLDOMNode node = null;
        node = p.getFirstChild();
        for (; node != null; ) {
            if (node.getNodeType() == (byte) (1) /*ntElement*/) {
                result = ((TElXMLDOMElement) (node));
                return result;
            }

            node = node.getNextSibling();
        }
        result = null;
        return result;
    }

    public static final Date isoTimeToDateTime(String value) /*$RT returns converted 'value' string as a date */ {

        return SBXMLUtils.xmlStringToDateTime(value);
    }

    public static final String dateTimeToISOTime(Date value) /*$RT returns 'value' formatted as an ISO date/time string */ {

        return SBXMLUtils.dateTimeToXMLString(value);
    }

    /**
     * Produces Depth header text; ordinals 0, 1 and 2 map to '0', '1' and 'Infinity', and any
     * other ordinal gives an empty string.
     */
    public static final String depthToStr(TSBWebDAVDepth depth) /*$RT returns string representation of 'depth' parameter */ {
        switch (depth.fpcOrdinal()) {
            case 0: {
                return "0";
            }
            case 1: {
                return "1";
            }
            case 2: {
                return "Infinity";
            }
            default: {
                return "";
            }

        }
    }

    /**
     * Reverses depthToStr. '0' and '1' must match exactly, while 'infinity' is matched after
     * lower-casing, so 'Infinity' round-trips. Anything else throws EElWebDAVError with
     * SB_WEBDAV_SERVER_ERROR_INVALID_DEPTH.
     */
    public static final TSBWebDAVDepth strToDepth(String value) /*$RT returns depth identifier described by 'value' string */ {
        TSBWebDAVDepth result = TSBWebDAVDepth.wddZero;
        if (system.fpc_unicodestr_compare_equal(value, "0") == 0) {
            result = TSBWebDAVDepth.wddZero;
        } else if (system.fpc_unicodestr_compare_equal(value, "1") == 0) {
            result = TSBWebDAVDepth.wddOne;
        } else if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(value), "infinity") == 0) {
            result = TSBWebDAVDepth.wddInfinity;
        } else {
            throw new EElWebDAVError(SBWebDAVCommon.SB_WEBDAV_SERVER_ERROR_INVALID_DEPTH, "Invalid depth parameter");

        }

        return result;
    }

    /**
     * Ordinal 0 is exclusive and 1 is shared; these are the element names used inside the
     * lockscope XML above.
     */
    public static final String scopeToStr(TSBWebDAVLockScope scope) /*$RT returns string representation of 'scope' parameter */ {
        switch (scope.fpcOrdinal()) {
            case 0: {
                return "exclusive";
            }
            case 1: {
                return "shared";
            }
            default: {
                return "";
            }

        }
    }

    /**
     * Lower-cases the input, then accepts either the bare word or the self-closing element text
     * ('<shared/>'). Anything else throws with SB_WEBDAV_SERVER_ERROR_INVALID_SCOPE rather than
     * falling back to the exclusive default.
     */
    public static final TSBWebDAVLockScope strToScope(String value) /*$RT returns scope identifier described by 'value' string */ {
        TSBWebDAVLockScope result = TSBWebDAVLockScope.wlsExclusive;
        if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(value), "exclusive") == 0 || system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(value), "<exclusive/>") == 0) {
            result = TSBWebDAVLockScope.wlsExclusive;
        } else if (system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(value), "shared") == 0 || system.fpc_unicodestr_compare_equal(SBStrUtils.lowerCase(value), "<shared/>") == 0) {
            result = TSBWebDAVLockScope.wlsShared;
        } else {
            throw new EElWebDAVError(SBWebDAVCommon.SB_WEBDAV_SERVER_ERROR_INVALID_SCOPE, "Invalid scope parameter");

        }

        return result;
    }

    /**
     * Inclusive 1-based slice that the URL helpers rely on: substring("abcdef", 2, 4) gives "bcd".
     * end < start gives an empty string, which is how those helpers return "" when nothing follows
     * the separator. Positions outside s make charAt throw.
     */
    public static final String substring(String s, int start, int end) /*$RT s[start], s[start + 1], .. s[end] string (1-based) */ {
        String result = "";
        int i = 0;
        if (end >= start) {
            for (i = start; ; ) {
                result = result + Character.toString(s.charAt(i - 1));
                if (end <= i) break;
                i++;
            }
        }

        return result;
    }

    /**
     * Treats an empty path as '/'. If exactly one side ends with '/' and the other is not the
     * root, a slash is appended to the other side. For example, '/a/b/' and '/a/b' compare equal,
     * while '/a/b' and '/a/bc' do not. The final test is a plain string comparison with no other
     * normalisation.
     */
    public static final boolean urlComparePaths(String path1, String path2) /*$RT returns whether two ASCII-strings 'path1' and 'path2' contains the same path */ {
        boolean result = false;
        String stub1 = path1;
        String stub2 = path2;
        if ((stub1 == null ? 0 : stub1.length()) == 0) {
            stub1 = "/";
        }
        if ((stub2 == null ? 0 : stub2.length()) == 0) {
            stub2 = "/";
        }
        if (SBWebDAVCommon.collectionURL(stub1) && system.fpc_unicodestr_compare_equal(stub2, "/") != 0 && !SBWebDAVCommon.collectionURL(stub2) /*lets 'dir' match 'dir/'*/) {
            stub2 = stub2 + "/";
        } else if (SBWebDAVCommon.collectionURL(stub2) && system.fpc_unicodestr_compare_equal(stub1, "/") != 0 && !SBWebDAVCommon.collectionURL(stub1) /*lets 'dir/' match 'dir'*/) {
            stub1 = stub1 + "/";
        }

        result = system.fpc_unicodestr_compare_equal(stub1, stub2) == 0;

        return result;
    }

    /**
     * Both paths get a trailing slash, so a whole segment must match. Parent '/a' and child '/a/b'
     * become '/a/' and '/a/b/', giving true. '/ab' becomes '/ab/', which does not start with
     * '/a/', giving false. A path counts as its own child, and a root parent matches every path
     * that starts with '/'.
     */
    public static final boolean urlChild(String parentPath, String childPath) /*$RT returns whether 'childPath' lies within 'parentPath' */ {
        boolean result = false;
        String stub1 = null;
        String stub2 = null;
        if ((parentPath == null ? 0 : parentPath.length()) != 0) {
            stub1 = SBWebDAVCommon.urlAddPostfixSlash(parentPath);
        } else {
            stub1 = "/";
        }
        if ((childPath == null ? 0 : childPath.length()) != 0) {
            stub2 = SBWebDAVCommon.urlAddPostfixSlash(childPath);
        } else {
            stub2 = "/";
        }
        if (SBWebDAVCommon.collectionURL(stub1) && system.fpc_unicodestr_compare_equal(stub2, "/") != 0 && !SBWebDAVCommon.collectionURL(stub2)) {
            stub2 = stub2 + "/";
        }

        // stringIndexOf returns the 1-based match position, so 1 means stub2 starts with stub1.
        result = SBStrUtils.stringIndexOf(stub2, stub1) == 1;

        return result;
    }

    /**
     * Example trace for '/xxx/yyy/': the trailing slash is dropped to give '/xxx/yyy' (pos2 = 8),
     * and the scan back finds '/' at 5, leaving '/xxx/'. For '/zzz' the scan reaches position 1,
     * leaving '/'. Empty or null input fails at the first charAt.
     */
    public static final String urlExtractParent(String url) /*$RT extract parent of the URL, e.g for /xxx/yyy/ return /xxx/, for /zzz return / */ {
        String result = null;

        int pos1 = 0;
        int pos2 = 0;
        int i = 0;

        pos2 = url == null ? 0 : url.length();

        if (url.charAt(pos2 - 1) == (char) (47) /*'/'*/) {
            url = SBStrUtils.stringRemove(url, pos2, 1);
            pos2--;
        }

        pos1 = pos2;
        if (pos1 >= 1) {
            // scan back to the last '/' (1-based position), stopping at the first character
            for (i = pos1; ; i--) {
                pos1 = i;
                if (url.charAt(i - 1) == (char) (47) /*'/'*/ || i <= 1) break;
            }
        }

        // Removes everything after position pos1, keeping the slash itself. For '/xxx/yyy' that is
        // 8 - 5 = 3 characters from position 6.
        result = SBStrUtils.stringRemove(url, pos1 + 1, pos2 - pos1);

        return result;
    }

    /**
     * Drops one trailing slash, then returns the text after the last remaining '/'. '/a/b/' gives
     * 'b'. '/' gives '' because i = 0 and substring(…, 1, 0) is empty. Null or empty input gives
     * ''.
     */
    public static final String urlExtractResourceName(String url) /*$RT returns resource name only from URL */ {
        String result = null;
        int i = 0;

        if ((url == null ? 0 : url.length()) != 0) {
            if (url.charAt((url == null ? 0 : url.length()) - 1) == (char) (47) /*'/'*/) {
                url = SBStrUtils.stringRemove(url, (url == null ? 0 : url.length()), 1);
            }
            // i is the 1-based position of the last '/', or 0 without one.
            i = url.lastIndexOf('/') + 1;

            result = SBWebDAVCommon.substring(url, i + 1, url == null ? 0 : url.length());
        } else {
            result = "";
        }

        return result;
    }

    /**
     * Returns the text after the last '.' anywhere in url. For '/a/file.txt' i = 8, so
     * substring(…, 9, 11) gives 'txt'. With no dot, i becomes the length, and the start past the
     * end gives ''.
     */
    public static final String urlExtractExtension(String url) /*$RT returns resource name extension */ {
        String result = null;
        int i = 0;

        if ((url == null ? 0 : url.length()) != 0) {

            // i is the 1-based position of the last '.', or the length without one.
            i = url.lastIndexOf('.') + 1;
            if (i == 0) {
                i = url.length();
            }

            result = SBWebDAVCommon.substring(url, i + 1, url == null ? 0 : url.length());
        } else {
            result = "";
        }

        return result;
    }

    /**
     * A URL names a collection exactly when it is non-empty and ends with '/'; most URL helpers
     * here use this test.
     */
    public static final boolean collectionURL(String url) /*$RT returns whether given URL is collection URL */ {
        boolean result = false;
        result = ((url == null ? 0 : url.length()) > 0) && (url.charAt((url == null ? 0 : url.length()) - 1) == (char) (47) /*'/'*/);

        return result;
    }

    /**
     * A value starting with '/' is already a path and is returned as is. Anything else, including
     * null or empty, goes through SBStrUtils.parseURL, and only its path output is kept.
     */
    public static final String urlExtractPath(String url) /*$RT returns resource URL part of given 'url' */ {
        String result = null;
        if ((url == null ? 0 : url.length()) > 0 && url.charAt(0) == (char) (47) /*'/'*/) {
            result = url;
        } else {
            String[] scheme = new String[]{""};
            String[] user = new String[]{""};
            String[] password = new String[]{""};
            String[] host = new String[]{""};
            short[] port = new short[]{0};
            String[] path = new String[]{""};
            String[] query = new String[]{""};
            String[] fragment = new String[]{""};
            SBStrUtils.parseURL(url, true, scheme, user, password, host, port, path, query, fragment);
            result = path[0];
        }

        return result;
    }

    /**
     * Rebases resourceURL from under sourceURL to under destinationURL. resourceURL must start
     * with sourceURL, or an Exception is thrown. Example: source '/a/', destination '/b/' and
     * resource '/a/x/y' give '/b/x/y'. A non-collection source such as '/a/f' whose resource is
     * itself maps straight to the destination.
     */
    public static final String urlCalculateDestPath(String sourceURL, String destinationURL, String resourceURL) throws Exception /*$RT move part of 'url' which is inside of 'srcUrl' resourcePath to 'dstUrl' resource path place */ {
        String result = null;
        String urlPart = null;
        String dstUrl = null;
        if (SBStrUtils.stringIndexOf(resourceURL, sourceURL) != 1) {
            throw new Exception("Internal error");

        }
        // For a collection source, its trailing slash is left in urlPart (only 2 characters of
        // '/a/' are removed), so urlPart starts with '/'. The destination's own trailing slash is
        // removed next so the join has exactly one '/'.
        urlPart = SBStrUtils.stringRemove(resourceURL, 1, SBWebDAVCommon.collectionURL(sourceURL) ? (sourceURL == null ? 0 : sourceURL.length()) - 1 : (sourceURL == null ? 0 : sourceURL.length()));
        dstUrl = destinationURL;
        if (SBWebDAVCommon.collectionURL(dstUrl)) {
            dstUrl = SBStrUtils.stringRemove(dstUrl, dstUrl == null ? 0 : dstUrl.length(), 1);
        }
        result = "";
        result = result + dstUrl + urlPart;

        return result;
    }

    /**
     * Empty, null and '/' are returned unchanged; otherwise a missing leading '/' is added.
     */
    public static final String urlAddPrefixSlash(String url) /*$RT returns 'url' prefixed with a slash */ {
        String result = null;
        result = url;
        if (((url == null ? 0 : url.length()) > 0) && system.fpc_unicodestr_compare_equal(url, "/") != 0 && (url.charAt(0) != '/')) {
            result = "";
            result = result + '/' + url;
        }

        return result;
    }

    /**
     * Empty, null and '/' are returned unchanged; urlChild depends on this adding at most one
     * slash.
     */
    public static final String urlAddPostfixSlash(String url) /*$RT returns 'url' postfixed with a slash */ {
        String result = null;
        result = url;
        if (((url == null ? 0 : url.length()) > 0) && system.fpc_unicodestr_compare_equal(url, "/") != 0 && (url.charAt((url == null ? 0 : url.length()) - 1) != '/')) {
            result = "";
            result = result + url + '/';
        }

        return result;
    }

    /**
     * Removes only one trailing slash, and never from the root '/', so 'a//' becomes 'a/'.
     */
    public static final String urlRemoveSlash(String url) /*$RT returns 'url' without slash in the end of string */ {
        String result = null;
        result = url;
        if (((url == null ? 0 : url.length()) > 0) && system.fpc_unicodestr_compare_equal(url, "/") != 0 && (url.charAt((url == null ? 0 : url.length()) - 1) == (char) (47) /*'/'*/)) {
            result = SBStrUtils.stringRemove(url, url == null ? 0 : url.length(), 1);
        }

        return result;
    }

    /**
     * Turns Windows-style separators into '/', so 'a\b' becomes 'a/b'. Null and empty input are
     * returned as they are.
     */
    public static final String urlFixSlashes(String url) /*$RT returns 'url' with all backslashes replaced with / */ {
        String result = null;
        int i = 0;

        result = url;
        i = result == null ? 0 : result.length();
        if (i >= 1) {
            // fpc_unicodestr_setchar takes a 1-based position
            for (int pos = 1; pos <= i; pos++) {
                if (result.charAt(pos - 1) == (char) (92) /*backslash*/) {
                    result = system.fpc_unicodestr_setchar(result, pos, '/');
                }
            }
        }

        return result;
    }

    /**
     * Percent-encodes the UTF-8 bytes of s. Letters, digits, '-', '.', '_', '~' and '/' are kept,
     * and every other byte becomes '%' plus two upper-case hex digits. A space becomes '%20', and
     * a two-byte UTF-8 character becomes two escapes. The byte array is released in the finally
     * block.
     */
    static final String urlEncodeEx_(String s) {
        byte[] b = new byte[0];
        String result = "";
        int i = 0;
        int c = 0;

        try {
            b = SBStrUtils.strToUTF8(s);
            i = -1;
            for (int last = (b != null ? b.length : 0) - 1; last > i; ) {
                i++;
                c = ((int) (b[i]) & 0xFF);
                // unreserved characters and '/' are kept, everything else is percent-encoded
                if ((c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z') || (c >= '0' && c <= '9') || c == '-' || c == '.' || c == '_' || c == '~' || c == '/') {
                    result = result + system.fpc_char_to_unicodestr((byte) (c));
                } else {
                    result = result + '%' + SBStrUtils.upperCase(SBUtils.intToHex(c, 2));
                }
            }
        } finally {
            byte[][] bRef = new byte[][]{b};
            SBUtils.releaseArray(bRef);
        }

        return result;
    }

    /**
     * Same as the two-argument form with blockFragment false.
     */
    public static final String urlEncodeEx(String url) /*$RT returns urlEncoded version of 'url' */ {
        return SBWebDAVCommon.urlEncodeEx(url, false);
    }

    /**
     * An empty value or one starting with '/' is encoded whole, so '?' and '#' in it become %3F
     * and %23. Otherwise the URL is parsed, only its path is encoded, and composeURL is given
     * empty query and fragment strings. As a result, neither appears as a separate component in
     * the result.
     */
    public static final String urlEncodeEx(String url, boolean blockFragment) {
        String result = null;
        String scheme = "";
        String user = "";
        String password = "";
        String host = "";
        short port = 0;
        String path = "";
        String query = "";
        String fragment = "";
        if ((url == null ? 0 : url.length()) <= 0 || url.charAt(0) == '/') {
            result = SBWebDAVCommon.urlEncodeEx_(url);
        } else {
            String[] schemeRef = new String[]{scheme};
            String[] userRef = new String[]{user};
            String[] passwordRef = new String[]{password};
            String[] hostRef = new String[]{host};
            short[] portRef = new short[]{port};
            String[] pathRef = new String[]{path};
            String[] queryRef = new String[]{query};
            String[] fragmentRef = new String[]{fragment};
            SBStrUtils.parseURL(url, true, schemeRef, userRef, passwordRef, hostRef, portRef, pathRef, queryRef, fragmentRef);
            scheme = schemeRef[0];
            user = userRef[0];
            password = passwordRef[0];
            host = hostRef[0];
            port = portRef[0];
            path = pathRef[0];
            query = queryRef[0];
            fragment = fragmentRef[0];
            // With blockFragment set, a non-empty query is appended to the path after '#' and
            // encoded with it, so the '#' becomes '%23' inside the path instead of being dropped.
            if (blockFragment && ((query == null ? 0 : query.length()) > 0)) {
                path = path + '#' + query;
                result = SBStrUtils.composeURL(scheme, user, password, host, port, SBWebDAVCommon.urlEncodeEx_(path), "", "");
            } else {
                result = SBStrUtils.composeURL(scheme, user, password, host, port, SBWebDAVCommon.urlEncodeEx_(path), "", "");
            }
        }

        return result;
    }

    public static final boolean checkStatusCode(String statusLn) /*$RT returns whether given 'statusLn' string contains ok HTTP response*/ {
        // True when '200 OK' appears anywhere in the line; other success codes such as '201
        // Created' return false.
        return SBStrUtils.stringIndexOf(statusLn, "200 OK") >= 1;
    }

    public static final Date maxDateTime() /*$RT returns maximum possible date/time value */ {
        // Date at Long.MAX_VALUE milliseconds after the epoch, the largest value Date can hold.
        return new Date(Long.MAX_VALUE);
    }

    /**
     * Joins with one '/': the base gets a slash if it lacks one, and one leading slash is removed
     * from the relative part, so '/a' with '/b' gives '/a/b'.
     */
    public static final String urlConcat(String basePath, String relativePath) /*$RT returns concatenated URL of basePath and relativePath */ {
        String result;
        String base = basePath;
        String rest = relativePath;
        if (!SBStrUtils.stringEndsWith(basePath, "/")) base += "/";
        if (SBStrUtils.stringStartsWith(relativePath, "/")) rest = SBStrUtils.stringSubstring(relativePath, 2);
        result = base + rest;
        return result;
    }

    public static final String win32DateTimeToStr(Date dt) /*$RT converts a date specified as a Win32 date value to a textual representation of 'dt' */ {
        // Formats dt as an RFC 822 date-time and replaces the '+0000' zone with 'GMT', giving the
        // zone text used in HTTP date headers.
        return SBStrUtils.stringReplace(SBDateUtils.universalDateTimeToRFC822DateTimeString(dt), "+0000", "GMT");
    }

    private static void finalizeImplicit() {
    }

    static {
        // Ten property names without a namespace prefix; the count matches the
        // SB_WEBDAV_PROPERTY_FIRST..LAST range of 1 to 10.
        WebDAVStandardProperties = new String[]{"creationdate", "displayname", "getcontentlanguage", "getcontentlength", "getcontenttype", "getetag", "getlastmodified", "lockdiscovery", "resourcetype", "supportedlock"};
    }
}
