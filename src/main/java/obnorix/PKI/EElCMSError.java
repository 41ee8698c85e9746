/*
 * Provides a CMS-specific exception type so handlers can catch CMS failures separately. Each
 * constructor selects, by argument types, the base EObnoRixError constructor with the same
 * parameter list, so formatting and code handling live in the base class.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Error type for CMS processing failures. It holds no fields; every constructor forwards to
 * EObnoRixError unchanged.
 */
public class EElCMSError extends EObnoRixError
{
    /**
     * Called once during class initialization. The helper it invokes does nothing, so no static
     * state results.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    // Constructor
    public EElCMSError()
    {
        // Default form with nothing supplied; the base class fills every value.
        super();
    }

    /**
     * Message pattern with an array of arguments, passed through as given.
     */
    public EElCMSError(String Msg, Object[] Params)
    {
        super(Msg, Params);
    }

    /**
     * Code and subject followed by four int details; argument order is kept exactly for the base
     * constructor.
     */
    public EElCMSError(int Code, String Subject, int Arg1, int Arg2, int Arg3, int Arg4)
    {
        super(Code, Subject, Arg1, Arg2, Arg3, Arg4);
    }

    public EElCMSError(int Code, String Subject, int Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElCMSError(int Code, String Subject, String Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElCMSError(int Code, String Subject, int Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCMSError(int Code, String Subject, String Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCMSError(int Code, String Subject, int Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCMSError(int Code, String Subject, String Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCMSError(int Code, String Subject, int Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElCMSError(int Code, String Subject, String Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElCMSError(int Code, String Subject, boolean Arg1)
    {
        super(Code, Subject, Arg1);
    }

    /**
     * Coded error that keeps the triggering exception as its cause.
     */
    public EElCMSError(int Code, String Subject, Exception Inner)
    {
        super(Code, Subject, Inner);
    }

    public EElCMSError(int Code, String Subject)
    {
        super(Code, Subject);
    }

    /**
     * Adds a sub-code between the main code and the subject, following the base constructor's
     * order.
     */
    public EElCMSError(int Code, int SubCode, String Subject)
    {
        super(Code, SubCode, Subject);
    }

    public EElCMSError(int Code, int SubCode, String Subject, int Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElCMSError(int Code, int SubCode, String Subject, int Arg1, int Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElCMSError(int Code, int SubCode, String Subject, int Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElCMSError(int Code, int SubCode, String Subject, String Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElCMSError(int Code, int SubCode, String Subject, String Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    /**
     * Wraps any throwable with no message of its own.
     */
    public EElCMSError(Throwable excptn)
    {
        super(excptn);
    }

    /**
     * Plain message plus cause, for errors that need no numeric code.
     */
    public EElCMSError(String Msg, Throwable Inner)
    {
        super(Msg, Inner);
    }

    public EElCMSError(String Msg)
    {
        super(Msg);
    }

    /**
     * Static so it can run from the class initializer.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}
