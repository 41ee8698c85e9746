/*
 * Defines the error codes, entry-info and attribute bit flags, and open-mode bits used by file
 * system adapters, plus two helpers that turn a failed operation into an EElVFSAdapterError. Both
 * helpers build the message by appending text to the SFileSystemOperationFailed prefix and always
 * throw, so control never returns to the caller. The Ex variant also attaches the failure message
 * an adapter has stored, when one is present.
 */
package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBCustomFSAdapter 
{
    /**
     * Error codes are ERROR_FACILITY_VFS plus one of these flags plus a small code. For example,
     * 102400 + 1024 + 2 = 103426 (SB_VFS_ERROR_FILE_NOT_FOUND), while 102400 + 2048 + 1 = 104449
     * uses the custom flag.
     */
    static final public short ERROR_VFS_CUSTOM_ERROR_FLAG = (short)2048;
    static final public short ERROR_VFS_ERROR_FLAG = (short)1024;
    static final public int SB_VFS_ABORTED_BY_USER = 104449;
    static final public int SB_VFS_ERROR_ACCESS_DENIED = 103429;
    static final public int SB_VFS_ERROR_ERROR_CRC = 103447;
    static final public int SB_VFS_ERROR_FILE_EXISTS = 103504;
    static final public int SB_VFS_ERROR_FILE_NOT_FOUND = 103426;
    static final public int SB_VFS_ERROR_INVALID_PARAMETER = 103511;
    static final public int SB_VFS_ERROR_NOT_SUPPORTED = 103474;
    static final public int SB_VFS_ERROR_NO_MEDIA = 104536;
    static final public byte SB_VFS_ERROR_NO_ERROR = (byte)0;
    static final public int SB_VFS_ERROR_PATH_NOT_FOUND = 103427;
    static final public int SB_VFS_ERROR_READ_FAILED = 103454;
    static final public int SB_VFS_ERROR_WRITE_FAILED = 103455;
    static final public int SB_VFS_ERROR_WRITE_PROTECT = 103443;
    static final public int SB_VFS_ERROR_WRITE_QUOTA_EXCEEDED = 103456;
    static final public int SB_VFS_UNSPECIFIED_ERROR = 104448;
    static final public String SFileSystemOperationFailed = "File system operation failed with error %d. Requested path is ";
    static final public byte entryInfoAccessDate = (byte)8;
    /**
     * Equals entryInfoModifyDate | entryInfoCreateDate | entryInfoAccessDate (2 + 4 + 8 = 14),
     * which requests all three dates at once without the attributes bit.
     */
    static final public byte entryInfoAllFileDate = (byte)14;
    static final public byte entryInfoAttributes = (byte)1;
    static final public byte entryInfoCreateDate = (byte)4;
    static final public byte entryInfoModifyDate = (byte)2;
    static final public byte fileAttributeArchive = (byte)32;
    static final public byte fileAttributeHidden = (byte)2;
    static final public byte fileAttributeReadonly = (byte)1;
    static final public byte fileAttributeSymlink = (byte)64;
    static final public byte fileAttributeSystem = (byte)4;
    /**
     * Open modes are separate bits from 1 to 16 that can be OR-ed, e.g. fileOpenWrite |
     * fileOpenCreate = 6.
     */
    static final public byte fileOpenAppend = (byte)8;
    static final public byte fileOpenCreate = (byte)4;
    static final public byte fileOpenRead = (byte)1;
    static final public byte fileOpenTruncate = (byte)16;
    static final public byte fileOpenWrite = (byte)2;
    static final public int ERROR_FACILITY_VFS = 102400;

    static final public void raiseVFSAdapterError(int AErrorCode, String AMessage)
    {
        // The one-element holder receives the result of concatenating the prefix and AMessage.
        String[] messageHolder = new String[1];
        system.fpc_initialize_array_unicodestring(messageHolder, 0);
        messageHolder[0] = "";
        system.fpc_unicodestr_concat(messageHolder, SFileSystemOperationFailed, AMessage);
        final String errorMessage = messageHolder[0];
        throw new EElVFSAdapterError(AErrorCode, errorMessage, AErrorCode);
    }

    static final public void raiseVFSAdapterErrorEx(TElCustomFileSystemAdapter ASelf, int AErrorCode, String AMessage)
    {
        // A null adapter or an empty stored message falls back to exactly the message
        // raiseVFSAdapterError would build.
        if ((ASelf == null) || SBStrUtils.stringIsEmpty(ASelf.getOpenFileFailureMessage()))
        {
            String[] messageHolder = new String[1];
            system.fpc_initialize_array_unicodestring(messageHolder, 0);
            messageHolder[0] = "";
            system.fpc_unicodestr_concat(messageHolder, SFileSystemOperationFailed, AMessage);
            final String errorMessage = messageHolder[0];
            throw new EElVFSAdapterError(AErrorCode, errorMessage, AErrorCode);
        }
        else
        {
            String[] messageHolder = new String[1];
            system.fpc_initialize_array_unicodestring(messageHolder, 0);
            messageHolder[0] = "";
            String[] detailHolder = new String[1];
            system.fpc_initialize_array_unicodestring(detailHolder, 0);
            detailHolder[0] = "";
            // The detail is AMessage, a CRLF line break, then 'Original error message: ' and the
            // adapter's stored text, so the thrown message spans two lines.
            String[] detailParts = new String[4];
            system.fpc_initialize_array_unicodestring(detailParts, 0);
            detailParts[0] = AMessage;
            detailParts[1] = "\r\n";
            detailParts[2] = "Original error message: ";
            detailParts[3] = ASelf.getOpenFileFailureMessage();
            system.fpc_unicodestr_concat_multi(detailHolder, detailParts);
            final String detail = detailHolder[0];
            system.fpc_unicodestr_concat(messageHolder, SFileSystemOperationFailed, detail);
            final String errorMessage = messageHolder[0];
            throw new EElVFSAdapterError(AErrorCode, errorMessage, AErrorCode);
        }
    }

}
