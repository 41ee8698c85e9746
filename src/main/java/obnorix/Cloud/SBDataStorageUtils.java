/*
 * Constants and two helpers for the storage code. The constants are message texts, size limits and
 * reader state codes. tryGetStreamSize reports a stream size that cannot be read as -1 instead of
 * failing. pathAddExtension appends a file extension to a path without doubling the dot between
 * them. The two methods are independent and keep no state.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.TElStream;

public final class SBDataStorageUtils
{
    public final static short DefaultMetadataCacheLimit = 1000;

    static final String SUnsupportedProtObjVersion = "Unsupported protected object version";
    static final String SBadObjectHeader = "Bad object header";
    static final String SUnsupportedReadStrategy = "Unsupported read strategy";
    static final String SUnsupportedMetadataLocation = "Unsupported metadata location";
    static final String SBadParameters = "Bad parameters";
    static final String SBadObjectMetadata = "Bad object metadata";
    static final String SBadModeOfOperation = "Bad mode of operation";
    static final String SMetadataTooLong = "Metadata too long";
    static final String SStreamLengthUnknown = "Cannot perform the operation, stream length is unknown";
    static final String SStreamNotReadable = "Stream not readable";
    static final String SMetadataTooLarge = "Metadata is too large to fit in allocated window";

    public static int SB_PROT_OBJECT_HEADER_LENGTH = 38;
    public static int SB_PROT_OBJECT_MD_PREFIX_LENGTH = 4;
    public static int SB_PROT_OBJECT_MD_THRESHOLD = 2 * 1024 * 1024;

    /**
     * Distinct byte codes, 1 through 7, one for each state a reader can be in.
     */
    static final byte SB_READER_SYNCSTATE_READ_HEADER = 1;
    static final byte SB_READER_SYNCSTATE_READ_PREFIX = 2;
    static final byte SB_READER_SYNCSTATE_READ_OBJECT = 3;
    static final byte SB_READER_SYNCSTATE_READ_AFTER_OBJECT_SPACE = 4;
    static final byte SB_READER_SYNCSTATE_READ_POSTFIX = 5;
    static final byte SB_READER_SYNCSTATE_OVER = 6;
    static final byte SB_READER_SYNCSTATE_OPAQUE_OBJECT = 7;

    /**
     * Callers must treat any negative result as "length unknown", not as a size.
     */
    public static final long tryGetStreamSize(TElStream AStream) {
        long Result = 0;
        try
        {
            Result = SBStreams.streamSize(AStream);
        }
        catch (java.lang.Exception ee)
        {
            // A true result from the handler means the exception must propagate, so it is rethrown
            // and no size is returned; otherwise the failure is swallowed.
            if (SBBaseClasses.defaultExceptionHandler(ee, ""))
                throw ee;
            // the size is unknown
            Result = -1;
        }
        return Result;
    }

    /**
     * Chooses among five cases so that one dot separates path and extension: ("a","txt"),
     * ("a.","txt"), ("a",".txt") and ("a.",".txt") all give "a.txt", and an empty extension
     * returns APath unchanged.
     */
    public static final String pathAddExtension(String APath, String AExtension) {
        String Result;
        if (SBStrUtils.stringIsEmpty(AExtension))
            Result = APath;
        else if (!SBStrUtils.stringStartsWith(AExtension, "."))
        {
            if (!SBStrUtils.stringEndsWith(APath, "."))
            {
                // The one-element array receives the concatenation result, acting as the output
                // parameter of the concat call.
                String[] tempVar = new String[1];
                system.fpc_initialize_array_unicodestring(tempVar,0);
                tempVar[0] = "";
                String[] tempVar2 = new String[3];
                system.fpc_initialize_array_unicodestring(tempVar2,0);
                tempVar2[0] = APath;
                tempVar2[1] = ".";
                tempVar2[2] = AExtension;
                system.fpc_unicodestr_concat_multi(tempVar,tempVar2);
                Result = tempVar[0];
            }
            else
            {
                String[] tempVar = new String[1];
                system.fpc_initialize_array_unicodestring(tempVar,0);
                tempVar[0] = "";
                // The path already ends with a dot, so the plain extension is joined directly:
                // "a." + "txt" gives "a.txt".
                system.fpc_unicodestr_concat(tempVar,APath,AExtension);
                Result = tempVar[0];
            }
        }
        else
        {
            // The extension already starts with a dot, so nothing is inserted when the path lacks
            // a trailing one.
            if (!SBStrUtils.stringEndsWith(APath, "."))
            {
                String[] tempVar = new String[1];
                system.fpc_initialize_array_unicodestring(tempVar,0);
                tempVar[0] = "";
                system.fpc_unicodestr_concat(tempVar,APath,AExtension);
                Result = tempVar[0];
            }
            else
            {
                String[] tempVar = new String[1];
                system.fpc_initialize_array_unicodestring(tempVar,0);
                tempVar[0] = "";
                // Both sides carry a dot, and starting the extension at position 2 drops its
                // leading dot, so "a." and ".txt" give "a.txt" rather than "a..txt".
                system.fpc_unicodestr_concat(tempVar,APath,SBStrUtils.stringSubstring(AExtension, 2));
                Result = tempVar[0];
            }
        }

        return Result;
    }
}
