/*
 * Defines the exception raised for certificate request failures, kept as its own type so it can be
 * caught apart from sibling EObnoRixError subclasses. Callers choose a constructor by the kinds of
 * detail they have (ints, strings, a boolean, a sub-code or a cause), and that constructor hands
 * everything to the base class.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Error type for certificate request failures. It only forwards to EObnoRixError and adds
 * no state, so code and message rules come from the base class.
 */
public class EElCertificateRequestError extends EObnoRixError
{
    /**
     * Initialization hook run once when the class loads. The called helper is empty, so this step
     * has no observable effect.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    // Constructor
    public EElCertificateRequestError()
    {
        // Leaves code, message and cause at whatever the base class sets by default.
        super();
    }

    /**
     * Accepts a pattern with its arguments already packed into an array.
     */
    public EElCertificateRequestError(String Msg, Object[] Params)
    {
        super(Msg, Params);
    }

    /**
     * Four integer details after code and subject, passed in order to the base constructor of the
     * same shape.
     */
    public EElCertificateRequestError(int Code, String Subject, int Arg1, int Arg2, int Arg3, int Arg4)
    {
        super(Code, Subject, Arg1, Arg2, Arg3, Arg4);
    }

    public EElCertificateRequestError(int Code, String Subject, int Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElCertificateRequestError(int Code, String Subject, String Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElCertificateRequestError(int Code, String Subject, int Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCertificateRequestError(int Code, String Subject, String Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCertificateRequestError(int Code, String Subject, int Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCertificateRequestError(int Code, String Subject, String Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElCertificateRequestError(int Code, String Subject, int Arg1)
    {
        super(Code, Subject, Arg1);
    }

    /**
     * One string detail; an int literal at the call site would select the int overload above
     * instead.
     */
    public EElCertificateRequestError(int Code, String Subject, String Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElCertificateRequestError(int Code, String Subject, boolean Arg1)
    {
        super(Code, Subject, Arg1);
    }

    /**
     * The only coded form with a cause. Passing an Error rather than an Exception will not compile
     * here and needs the Throwable overloads below.
     */
    public EElCertificateRequestError(int Code, String Subject, Exception Inner)
    {
        super(Code, Subject, Inner);
    }

    public EElCertificateRequestError(int Code, String Subject)
    {
        super(Code, Subject);
    }

    /**
     * Sub-code variants keep the code, sub-code and subject order of the base class.
     */
    public EElCertificateRequestError(int Code, int SubCode, String Subject)
    {
        super(Code, SubCode, Subject);
    }

    public EElCertificateRequestError(int Code, int SubCode, String Subject, int Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElCertificateRequestError(int Code, int SubCode, String Subject, int Arg1, int Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElCertificateRequestError(int Code, int SubCode, String Subject, int Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElCertificateRequestError(int Code, int SubCode, String Subject, String Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElCertificateRequestError(int Code, int SubCode, String Subject, String Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    /**
     * Builds the error only from a wrapped throwable.
     */
    public EElCertificateRequestError(Throwable excptn)
    {
        super(excptn);
    }

    public EElCertificateRequestError(String Msg, Throwable Inner)
    {
        super(Msg, Inner);
    }

    /**
     * Message-only form; no code or cause is attached here.
     */
    public EElCertificateRequestError(String Msg)
    {
        super(Msg);
    }

    /**
     * Static because the static block above calls it during class initialization.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}
