/*
 * Gives Authenticode code its own exception type, so a handler can catch these failures apart from
 * other EObnoRixError subclasses. Message text, numeric codes and causes are all built by the base
 * class from whichever constructor the caller picks.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Error type for Authenticode failures. Every constructor only forwards its arguments to
 * EObnoRixError, so message formatting and codes follow the base class rules.
 */
public class EElAuthenticodeError extends EObnoRixError
{
    /**
     * Runs once when the class is initialized. The helper it calls has no statements, so class
     * loading sets up no extra state.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    // Constructor
    public EElAuthenticodeError()
    {
        // Leaves the message and code to the base class defaults.
        super();
    }

    /**
     * Takes a message pattern and its arguments as one array, for callers that already hold the
     * values collected together.
     */
    public EElAuthenticodeError(String Msg, Object[] Params)
    {
        super(Msg, Params);
    }

    /**
     * Java picks among these Code-and-Subject overloads at compile time by the static argument
     * types. A call such as (code, subject, "name", 5) therefore binds to the String-then-int form
     * further down, not to this all-int one.
     */
    public EElAuthenticodeError(int Code, String Subject, int Arg1, int Arg2, int Arg3, int Arg4)
    {
        super(Code, Subject, Arg1, Arg2, Arg3, Arg4);
    }

    public EElAuthenticodeError(int Code, String Subject, int Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElAuthenticodeError(int Code, String Subject, String Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElAuthenticodeError(int Code, String Subject, int Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElAuthenticodeError(int Code, String Subject, String Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElAuthenticodeError(int Code, String Subject, int Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElAuthenticodeError(int Code, String Subject, String Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElAuthenticodeError(int Code, String Subject, int Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElAuthenticodeError(int Code, String Subject, String Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElAuthenticodeError(int Code, String Subject, boolean Arg1)
    {
        super(Code, Subject, Arg1);
    }

    /**
     * This is the only Code overload that takes a cause, and its parameter is typed Exception. The
     * single-argument and message overloads further down accept any Throwable.
     */
    public EElAuthenticodeError(int Code, String Subject, Exception Inner)
    {
        super(Code, Subject, Inner);
    }

    public EElAuthenticodeError(int Code, String Subject)
    {
        super(Code, Subject);
    }

    /**
     * The SubCode overloads put a second integer code ahead of the subject, in the same order the
     * base constructor expects.
     */
    public EElAuthenticodeError(int Code, int SubCode, String Subject)
    {
        super(Code, SubCode, Subject);
    }

    public EElAuthenticodeError(int Code, int SubCode, String Subject, int Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElAuthenticodeError(int Code, int SubCode, String Subject, int Arg1, int Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElAuthenticodeError(int Code, int SubCode, String Subject, int Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElAuthenticodeError(int Code, int SubCode, String Subject, String Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElAuthenticodeError(int Code, int SubCode, String Subject, String Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    /**
     * Wraps another throwable without adding a message, so the base class decides what text is
     * shown.
     */
    public EElAuthenticodeError(Throwable excptn)
    {
        super(excptn);
    }

    public EElAuthenticodeError(String Msg, Throwable Inner)
    {
        super(Msg, Inner);
    }

    public EElAuthenticodeError(String Msg)
    {
        super(Msg);
    }

    /**
     * Static so the class initializer above can call it without an instance.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}
