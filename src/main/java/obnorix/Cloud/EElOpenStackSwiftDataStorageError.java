/*
 * Defines the error type for OpenStack Swift data storage as a subclass of EElDataStorageError
 * that adds no fields or methods. Every constructor hands its arguments unchanged to the
 * EElDataStorageError constructor of the same shape, so message building, sub-codes and inner
 * exceptions are all handled there.
 */
package obnorix.Cloud;

public class EElOpenStackSwiftDataStorageError extends EElDataStorageError {
    public EElOpenStackSwiftDataStorageError() {}

    /**
     * The sub-code overloads accept at most two extra arguments, while the code-only ones below
     * accept up to four.
     */
    public EElOpenStackSwiftDataStorageError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElOpenStackSwiftDataStorageError(int code, int subCode, String message, int arg) {
        super(code, subCode, message, arg);
    }

    public EElOpenStackSwiftDataStorageError(int code, int subCode, String message, int arg, int arg2) {
        super(code, subCode, message, arg, arg2);
    }

    public EElOpenStackSwiftDataStorageError(int code, int subCode, String message, int arg, String arg2) {
        super(code, subCode, message, arg, arg2);
    }

    public EElOpenStackSwiftDataStorageError(int code, int subCode, String message, String arg) {
        super(code, subCode, message, arg);
    }

    public EElOpenStackSwiftDataStorageError(int code, int subCode, String message, String arg, String arg2) {
        super(code, subCode, message, arg, arg2);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message) {
        super(code, message);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message, int arg) {
        super(code, message, arg);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message, int arg, int arg2) {
        super(code, message, arg, arg2);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message, int arg, int arg2, int arg3) {
        super(code, message, arg, arg2, arg3);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message, int arg, int arg2, int arg3, int arg4) {
        super(code, message, arg, arg2, arg3, arg4);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message, int arg, String arg2) {
        super(code, message, arg, arg2);
    }

    /**
     * Only this overload and the two Throwable ones near the end carry a cause; this one takes an
     * Exception together with a code.
     */
    public EElOpenStackSwiftDataStorageError(int code, String message, Exception inner) {
        super(code, message, inner);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message, String arg) {
        super(code, message, arg);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message, String arg, int arg2) {
        super(code, message, arg, arg2);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message, String arg, int arg2, int arg3) {
        super(code, message, arg, arg2, arg3);
    }

    public EElOpenStackSwiftDataStorageError(int code, String message, String arg, String arg2) {
        super(code, message, arg, arg2);
    }

    /**
     * The boolean goes to the parent as is; its meaning is set by EElDataStorageError.
     */
    public EElOpenStackSwiftDataStorageError(int code, String message, boolean internal) {
        super(code, message, internal);
    }

    public EElOpenStackSwiftDataStorageError(String message) {
        super(message);
    }

    public EElOpenStackSwiftDataStorageError(String message, Throwable inner) {
        super(message, inner);
    }

    /**
     * Unlike the OneDrive variant, no overload here formats with SBStrUtils; the message and
     * Object[] pair is passed to the parent as given.
     */
    public EElOpenStackSwiftDataStorageError(String message, Object[] args) {
        super(message, args);
    }

    /**
     * Passes only the cause, with no code or message.
     */
    public EElOpenStackSwiftDataStorageError(Throwable inner) {
        super(inner);
    }
}
