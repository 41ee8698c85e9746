/*
 * Signals a general data storage failure. The constructors are overloads told apart by their
 * parameters: one or two leading ints, then a message, a format with int or String values, or a
 * cause. Java binds each call to one of them from the argument types, and that decides which
 * EObnoRixError constructor runs. No instance state is kept and calls need no order.
 */
package obnorix.Cloud;

import obnorix.Base.EObnoRixError;

/**
 * General data storage error; it adds no fields and passes every argument to EObnoRixError.
 */
public  class EElDataStorageError extends EObnoRixError {
    static {
        // Runs the empty helper once, when the class is initialized.
        fpc_init_typed_consts_helper();
    }

    /**
     * Uses EObnoRixError's no-argument constructor implicitly, so all details stay at the parent's
     * defaults.
     */
    public EElDataStorageError() {
    }

    /**
     * The second int is the supplementary code. For example, (7, 4, "not found") passes 4 there.
     */
    public EElDataStorageError(int AErrorCode, int ASupplErrorCode, String AMsg) {
        super(AErrorCode, ASupplErrorCode, AMsg);
    }

    public EElDataStorageError(int AErrorCode, int ASupplErrorCode, String Fmt, int Data) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data);
    }

    public EElDataStorageError(int AErrorCode, int ASupplErrorCode, String Fmt, int Data1, int Data2) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data1, Data2);
    }

    public EElDataStorageError(int AErrorCode, int ASupplErrorCode, String Fmt, int Data, String Data2) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data, Data2);
    }

    public EElDataStorageError(int AErrorCode, int ASupplErrorCode, String Fmt, String Data) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data);
    }

    public EElDataStorageError(int AErrorCode, int ASupplErrorCode, String Fmt, String Data1, String Data2) {
        super(AErrorCode, ASupplErrorCode, Fmt, Data1, Data2);
    }

    /**
     * With one leading int, no supplementary code is supplied and the parent picks it.
     */
    public EElDataStorageError(int AErrorCode, String AMsg) {
        super(AErrorCode, AMsg);
    }

    /**
     * Argument types steer the Fmt overloads. (1, "item %d", 12) lands here, and a String value
     * lands on (int, String, String).
     */
    public EElDataStorageError(int AErrorCode, String Fmt, int Data) {
        super(AErrorCode, Fmt, Data);
    }

    public EElDataStorageError(int AErrorCode, String Fmt, int Data1, int Data2) {
        super(AErrorCode, Fmt, Data1, Data2);
    }

    public EElDataStorageError(int AErrorCode, String Fmt, int Data1, int Data2, int Data3) {
        super(AErrorCode, Fmt, Data1, Data2, Data3);
    }

    public EElDataStorageError(int AErrorCode, String Fmt, int Data1, int Data2, int Data3, int Data4) {
        super(AErrorCode, Fmt, Data1, Data2, Data3, Data4);
    }

    public EElDataStorageError(int AErrorCode, String Fmt, int Data, String Data2) {
        super(AErrorCode, Fmt, Data, Data2);
    }

    /**
     * Only Exception fits here. An Error must go through the (String, Throwable) overload, which
     * has no code parameter.
     */
    public EElDataStorageError(int AErrorCode, String Fmt, Exception E) {
        super(AErrorCode, Fmt, E);
    }

    public EElDataStorageError(int AErrorCode, String Fmt, String Data) {
        super(AErrorCode, Fmt, Data);
    }

    public EElDataStorageError(int AErrorCode, String Fmt, String Data1, int Data2) {
        super(AErrorCode, Fmt, Data1, Data2);
    }

    public EElDataStorageError(int AErrorCode, String Fmt, String Data1, int Data2, int Data3) {
        super(AErrorCode, Fmt, Data1, Data2, Data3);
    }

    public EElDataStorageError(int AErrorCode, String Fmt, String Data1, String Data2) {
        super(AErrorCode, Fmt, Data1, Data2);
    }

    /**
     * A boolean literal as the third argument chooses this overload instead of (int, String, int).
     */
    public EElDataStorageError(int AErrorCode, String Mesg, boolean ShowEvenInIDE) {
        super(AErrorCode, Mesg, ShowEvenInIDE);
    }

    public EElDataStorageError(String Mesg) {
        super(Mesg);
    }

    public EElDataStorageError(String Mesg, Throwable Exception) {
        super(Mesg, Exception);
    }

    /**
     * Args is not varargs, so callers pass an explicit array such as new Object[]{key}.
     */
    public EElDataStorageError(String Msg, Object[] Args) {
        super(Msg, Args);
    }

    /**
     * Only the cause is given; the parent decides the message.
     */
    public EElDataStorageError(Throwable cause) {
        super(cause);
    }

    /**
     * Empty body, invoked from the static block above.
     */
    public static void fpc_init_typed_consts_helper() {
    }

}
