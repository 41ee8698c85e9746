/*
 * Defines the error type for OneDrive data storage as a subclass of EElDataStorageError that adds
 * no fields. Each constructor but one passes its arguments unchanged to the matching
 * EElDataStorageError constructor. The exception is the (code, message, Object[]) overload, which
 * formats first and passes only the code and the resulting text.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;

public class EElOneDriveDataStorageError extends EElDataStorageError {
    public EElOneDriveDataStorageError() {}

    /**
     * The overloads differ only in whether a sub-code is given and how many int or String
     * arguments come with the message; the parent decides how they are used.
     */
    public EElOneDriveDataStorageError(int code, int subCode, String message) {
        super(code, subCode, message);
    }

    public EElOneDriveDataStorageError(int code, int subCode, String message, int arg) {
        super(code, subCode, message, arg);
    }

    public EElOneDriveDataStorageError(int code, int subCode, String message, int arg, int arg2) {
        super(code, subCode, message, arg, arg2);
    }

    public EElOneDriveDataStorageError(int code, int subCode, String message, int arg, String arg2) {
        super(code, subCode, message, arg, arg2);
    }

    public EElOneDriveDataStorageError(int code, int subCode, String message, String arg) {
        super(code, subCode, message, arg);
    }

    public EElOneDriveDataStorageError(int code, int subCode, String message, String arg, String arg2) {
        super(code, subCode, message, arg, arg2);
    }

    public EElOneDriveDataStorageError(int code, String message) {
        super(code, message);
    }

    public EElOneDriveDataStorageError(int code, String message, int arg) {
        super(code, message, arg);
    }

    public EElOneDriveDataStorageError(int code, String message, int arg, int arg2) {
        super(code, message, arg, arg2);
    }

    public EElOneDriveDataStorageError(int code, String message, int arg, int arg2, int arg3) {
        super(code, message, arg, arg2, arg3);
    }

    public EElOneDriveDataStorageError(int code, String message, int arg, int arg2, int arg3, int arg4) {
        super(code, message, arg, arg2, arg3, arg4);
    }

    public EElOneDriveDataStorageError(int code, String message, int arg, String arg2) {
        super(code, message, arg, arg2);
    }

    /**
     * Takes the cause as an Exception, while the code-less overloads near the end accept any
     * Throwable.
     */
    public EElOneDriveDataStorageError(int code, String message, Exception inner) {
        super(code, message, inner);
    }

    public EElOneDriveDataStorageError(int code, String message, String arg) {
        super(code, message, arg);
    }

    public EElOneDriveDataStorageError(int code, String message, String arg, int arg2) {
        super(code, message, arg, arg2);
    }

    public EElOneDriveDataStorageError(int code, String message, String arg, int arg2, int arg3) {
        super(code, message, arg, arg2, arg3);
    }

    public EElOneDriveDataStorageError(int code, String message, String arg, String arg2) {
        super(code, message, arg, arg2);
    }

    /**
     * Unlike the (String, Object[]) overload below, the arguments are merged into the message here
     * with SBStrUtils.format. The parent receives only the plain (code, message) form and never
     * sees args.
     */
    public EElOneDriveDataStorageError(int code, String message, Object[] args) {
        super(code, SBStrUtils.format(message, args));
    }

    public EElOneDriveDataStorageError(int code, String message, boolean internal) {
        super(code, message, internal);
    }

    public EElOneDriveDataStorageError(String message) {
        super(message);
    }

    public EElOneDriveDataStorageError(String message, Throwable inner) {
        super(message, inner);
    }

    public EElOneDriveDataStorageError(String message, Object[] args) {
        super(message, args);
    }

    /**
     * Passes only the cause; code and message are left to EElDataStorageError.
     */
    public EElOneDriveDataStorageError(Throwable inner) {
        super(inner);
    }
}
