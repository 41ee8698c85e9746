/*
 * Defines a general Key Vault exception type derived directly from EObnoRixError. It does not
 * derive from EElKeyVaultServerError or the crypto provider error type, so catching one of those
 * does not catch it. Each constructor only passes its arguments to the matching base constructor.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;

/**
 * Holds no fields of its own, so the exception's data is whatever the base constructor stored.
 */
public class EElKeyVaultError extends EObnoRixError
{
    /**
     * Class initialization calls the helper once; it performs no work.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    // Constructor
    public EElKeyVaultError()
    {
        // Default construction with nothing set beyond the base defaults.
        super();
    }

    /**
     * Pattern with an array of values, forwarded as is.
     */
    public EElKeyVaultError(String Msg, Object[] Params)
    {
        super(Msg, Params);
    }

    /**
     * Code, subject and four integers, forwarded in the same positions.
     */
    public EElKeyVaultError(int Code, String Subject, int Arg1, int Arg2, int Arg3, int Arg4)
    {
        super(Code, Subject, Arg1, Arg2, Arg3, Arg4);
    }

    public EElKeyVaultError(int Code, String Subject, int Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElKeyVaultError(int Code, String Subject, String Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElKeyVaultError(int Code, String Subject, int Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultError(int Code, String Subject, String Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultError(int Code, String Subject, int Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultError(int Code, String Subject, String Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultError(int Code, String Subject, int Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElKeyVaultError(int Code, String Subject, String Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElKeyVaultError(int Code, String Subject, boolean Arg1)
    {
        super(Code, Subject, Arg1);
    }

    /**
     * Keeps the triggering Exception as the cause of a coded error.
     */
    public EElKeyVaultError(int Code, String Subject, Exception Inner)
    {
        super(Code, Subject, Inner);
    }

    public EElKeyVaultError(int Code, String Subject)
    {
        super(Code, Subject);
    }

    /**
     * Sub-code forms: code, then sub-code, then subject.
     */
    public EElKeyVaultError(int Code, int SubCode, String Subject)
    {
        super(Code, SubCode, Subject);
    }

    public EElKeyVaultError(int Code, int SubCode, String Subject, int Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElKeyVaultError(int Code, int SubCode, String Subject, int Arg1, int Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElKeyVaultError(int Code, int SubCode, String Subject, int Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElKeyVaultError(int Code, int SubCode, String Subject, String Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElKeyVaultError(int Code, int SubCode, String Subject, String Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    /**
     * Wraps any throwable with no added message.
     */
    public EElKeyVaultError(Throwable excptn)
    {
        super(excptn);
    }

    /**
     * Message and cause without a numeric code.
     */
    public EElKeyVaultError(String Msg, Throwable Inner)
    {
        super(Msg, Inner);
    }

    public EElKeyVaultError(String Msg)
    {
        super(Msg);
    }

    /**
     * Static because the static block calls it.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}
