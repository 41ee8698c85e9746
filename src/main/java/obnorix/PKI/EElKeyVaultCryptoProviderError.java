/*
 * Gives Key Vault crypto provider failures their own type. Every constructor forwards to the
 * EElCryptoProviderError constructor with the same parameters, so that base type must keep each of
 * these signatures for this class to compile. Error codes, message formatting and cause handling
 * all come from that chain.
 */
package obnorix.PKI;

import obnorix.Base.EElCryptoProviderError;

/**
 * Key Vault crypto provider error; it extends EElCryptoProviderError rather than
 * EObnoRixError, so handlers that catch the crypto provider error type also catch this one.
 */
public class EElKeyVaultCryptoProviderError extends EElCryptoProviderError
{
    /**
     * Static setup that runs once when the class is first initialized. It calls the empty helper
     * below.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    // Constructor
    public EElKeyVaultCryptoProviderError()
    {
        // Leaves all values to the EElCryptoProviderError defaults.
        super();
    }

    /**
     * Message pattern and argument array, passed up the EElCryptoProviderError chain unchanged.
     */
    public EElKeyVaultCryptoProviderError(String Msg, Object[] Params)
    {
        super(Msg, Params);
    }

    /**
     * Code, subject and four int details in their original order. The overload is chosen from the
     * static argument types at the call site.
     */
    public EElKeyVaultCryptoProviderError(int Code, String Subject, int Arg1, int Arg2, int Arg3, int Arg4)
    {
        super(Code, Subject, Arg1, Arg2, Arg3, Arg4);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject, int Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject, String Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject, int Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject, String Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject, int Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject, String Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject, int Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject, String Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject, boolean Arg1)
    {
        super(Code, Subject, Arg1);
    }

    /**
     * Coded error with an Exception cause. Callers holding a non-Exception Throwable must use the
     * Throwable forms below.
     */
    public EElKeyVaultCryptoProviderError(int Code, String Subject, Exception Inner)
    {
        super(Code, Subject, Inner);
    }

    public EElKeyVaultCryptoProviderError(int Code, String Subject)
    {
        super(Code, Subject);
    }

    /**
     * A sub-code goes between the main code and the subject in these forms.
     */
    public EElKeyVaultCryptoProviderError(int Code, int SubCode, String Subject)
    {
        super(Code, SubCode, Subject);
    }

    public EElKeyVaultCryptoProviderError(int Code, int SubCode, String Subject, int Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElKeyVaultCryptoProviderError(int Code, int SubCode, String Subject, int Arg1, int Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElKeyVaultCryptoProviderError(int Code, int SubCode, String Subject, int Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElKeyVaultCryptoProviderError(int Code, int SubCode, String Subject, String Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElKeyVaultCryptoProviderError(int Code, int SubCode, String Subject, String Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    /**
     * Wraps another throwable directly, with no message added here.
     */
    public EElKeyVaultCryptoProviderError(Throwable excptn)
    {
        super(excptn);
    }

    /**
     * Literal message plus cause, without a code.
     */
    public EElKeyVaultCryptoProviderError(String Msg, Throwable Inner)
    {
        super(Msg, Inner);
    }

    public EElKeyVaultCryptoProviderError(String Msg)
    {
        super(Msg);
    }

    /**
     * Static so the class initializer can invoke it.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }
}
