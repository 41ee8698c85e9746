/*
 * Gives ECIES encryption and decryption their own exception type, so callers can catch these
 * failures separately from other EObnoRixError types. Each constructor forwards its argument list
 * to the base constructor with the same shape, so codes, formatting and causes are handled there.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Error type for ECIES encryption and decryption failures. It holds no fields; every constructor
 * forwards to EObnoRixError.
 */
public class EElECIESCryptoError extends EObnoRixError
{
    /**
     * Runs once at class initialization; the called helper has an empty body.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    // Constructor
    public EElECIESCryptoError()
    {
        // Everything stays at the base class defaults.
        super();
    }

    /**
     * Pattern plus argument array, for a variable number of detail values.
     */
    public EElECIESCryptoError(String Msg, Object[] Params)
    {
        super(Msg, Params);
    }

    /**
     * Widest int-only form: code, subject and four integer details, forwarded in the same order.
     */
    public EElECIESCryptoError(int Code, String Subject, int Arg1, int Arg2, int Arg3, int Arg4)
    {
        super(Code, Subject, Arg1, Arg2, Arg3, Arg4);
    }

    public EElECIESCryptoError(int Code, String Subject, int Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElECIESCryptoError(int Code, String Subject, String Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElECIESCryptoError(int Code, String Subject, int Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElECIESCryptoError(int Code, String Subject, String Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElECIESCryptoError(int Code, String Subject, int Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElECIESCryptoError(int Code, String Subject, String Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElECIESCryptoError(int Code, String Subject, int Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElECIESCryptoError(int Code, String Subject, String Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElECIESCryptoError(int Code, String Subject, boolean Arg1)
    {
        super(Code, Subject, Arg1);
    }

    /**
     * Coded error that keeps the underlying exception as its cause.
     */
    public EElECIESCryptoError(int Code, String Subject, Exception Inner)
    {
        super(Code, Subject, Inner);
    }

    public EElECIESCryptoError(int Code, String Subject)
    {
        super(Code, Subject);
    }

    /**
     * Sub-code forms place an extra integer code before the subject, as the base constructor
     * expects.
     */
    public EElECIESCryptoError(int Code, int SubCode, String Subject)
    {
        super(Code, SubCode, Subject);
    }

    public EElECIESCryptoError(int Code, int SubCode, String Subject, int Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElECIESCryptoError(int Code, int SubCode, String Subject, int Arg1, int Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElECIESCryptoError(int Code, int SubCode, String Subject, int Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElECIESCryptoError(int Code, int SubCode, String Subject, String Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElECIESCryptoError(int Code, int SubCode, String Subject, String Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    /**
     * Wraps any throwable, including an Error, without adding text.
     */
    public EElECIESCryptoError(Throwable excptn)
    {
        super(excptn);
    }

    public EElECIESCryptoError(String Msg, Throwable Inner)
    {
        super(Msg, Inner);
    }

    /**
     * Message-only form with no numeric code.
     */
    public EElECIESCryptoError(String Msg)
    {
        super(Msg);
    }

    /**
     * Static so the class initializer can call it.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}
