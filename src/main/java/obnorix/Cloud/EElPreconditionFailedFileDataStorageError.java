/*
 * Reports a file data storage operation whose precondition did not hold, recording which check
 * failed and the value it was checked against. The path constructors set FFailedConditions to
 * SBFileDataStorage.fdscETag, to fdscModTime or to both ORed together, and store the matching ETag
 * bytes or modification time. Callers test the flags with a bitwise AND and read the values
 * through the getters. The other constructors forward to EElFileDataStorageError and leave the
 * flags at 0 and both values null.
 */
package obnorix.Cloud;

import java.util.Date;

public class EElPreconditionFailedFileDataStorageError extends EElFileDataStorageError {
    /**
     * Modification time that was checked; null when only the ETag check is recorded.
     */
    Date FModTime;

    /**
     * Bit set built from the SBFileDataStorage fdsc constants.
     */
    int FFailedConditions;

    /**
     * ETag bytes that were checked; the array passed in is stored as is, not copied.
     */
    byte[] FETag;

    public EElPreconditionFailedFileDataStorageError(String path, byte[] etag) {
        super(path);
        FETag = etag;
        FFailedConditions = SBFileDataStorage.fdscETag;
    }

    public EElPreconditionFailedFileDataStorageError(String path, Date modTime) {
        super(path);
        FModTime = modTime;
        FFailedConditions = SBFileDataStorage.fdscModTime;
    }

    public EElPreconditionFailedFileDataStorageError(String path, byte[] etag, Date modTime) {
        super(path);
        FETag = etag;
        FModTime = modTime;
        // Both checks failed, so both flags are ORed together and both values kept; with the
        // single-check constructors one of the two fields stays null.
        FFailedConditions = SBFileDataStorage.fdscModTime | SBFileDataStorage.fdscETag;
    }

    public EElPreconditionFailedFileDataStorageError() {}

    public EElPreconditionFailedFileDataStorageError(int code, int ASubCode, String Message) {
        super(code, ASubCode, Message);
    }

    public EElPreconditionFailedFileDataStorageError(int code, int ASubCode, String Message, int arg1) {
        super(code, ASubCode, Message, arg1);
    }

    public EElPreconditionFailedFileDataStorageError(int code, int ASubCode, String Message, int arg1, int arg2) {
        super(code, ASubCode, Message, arg1, arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int code, int ASubCode, String Message, int arg1, String arg2) {
        super(code, ASubCode, Message, arg1, arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int code, int ASubCode, String Message, String arg1) {
        super(code, ASubCode, Message, arg1);
    }

    public EElPreconditionFailedFileDataStorageError(int code, int ASubCode, String Message, String arg1, String arg2) {
        super(code, ASubCode, Message, arg1, arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message) {
        super(code, Message);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, int arg1) {
        super(code, Message, arg1);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, int arg1, int arg2) {
        super(code, Message, arg1, arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, int arg1, int arg2, int arg3) {
        super(code, Message, arg1, arg2, arg3);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, int arg1, int arg2, int arg3, int arg4) {
        super(code, Message, arg1, arg2, arg3, arg4);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, int arg1, String arg2) {
        super(code, Message, arg1, arg2);
    }

    /**
     * Takes the cause as an Exception; the (String, Throwable) and (Throwable) overloads near the
     * end accept any Throwable.
     */
    public EElPreconditionFailedFileDataStorageError(int code, String Message, Exception inner) {
        super(code, Message, inner);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, String arg1) {
        super(code, Message, arg1);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, String arg1, int arg2) {
        super(code, Message, arg1, arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, String arg1, int arg2, int arg3) {
        super(code, Message, arg1, arg2, arg3);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, String arg1, String arg2) {
        super(code, Message, arg1, arg2);
    }

    public EElPreconditionFailedFileDataStorageError(int code, String Message, boolean internal) {
        super(code, Message, internal);
    }

    public EElPreconditionFailedFileDataStorageError(String Message) {
        super(Message);
    }

    public EElPreconditionFailedFileDataStorageError(String Message, Throwable inner) {
        super(Message, inner);
    }

    public EElPreconditionFailedFileDataStorageError(String Message, Object[] args) {
        super(Message, args);
    }

    public EElPreconditionFailedFileDataStorageError(Throwable inner) {
        super(inner);
    }

    /**
     * Returns the stored array itself, so changes made through it alter this exception's value.
     */
    public byte[] getETag() {
        return FETag;
    }

    /**
     * Test a flag with (getFailedConditions() & SBFileDataStorage.fdscETag) != 0; both bits are
     * set after the three-argument path constructor.
     */
    public int getFailedConditions() {
        return FFailedConditions;
    }

    /**
     * Null unless a constructor that takes a Date ran.
     */
    public Date getModTime() {
        return FModTime;
    }
}
