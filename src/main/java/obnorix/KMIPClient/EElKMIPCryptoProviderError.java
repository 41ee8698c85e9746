/*
 * Exception type for KMIP crypto provider failures, with no fields or logic of its own. Each
 * constructor hands its arguments, in the same order, to the matching EElCryptoProviderError
 * constructor. Message formatting, codes and causes are therefore handled by the base class, and
 * callers can catch this error as either type. Loading the class runs the static block, which
 * calls an empty helper once.
 */
package obnorix.KMIPClient;

import obnorix.Base.EElCryptoProviderError;

public class EElKMIPCryptoProviderError extends EElCryptoProviderError
{

    public EElKMIPCryptoProviderError()
    {
    }

    public EElKMIPCryptoProviderError(String message)
    {
        super(message);
    }

    /**
     * The message and the args array are passed on together; any merging of the two happens in the
     * base constructor.
     */
    public EElKMIPCryptoProviderError(String msg, Object args[])
    {
        super(msg, args);
    }

    public EElKMIPCryptoProviderError(Throwable cause)
    {
        super(cause);
    }

    public EElKMIPCryptoProviderError(String message, Throwable inner)
    {
        super(message, inner);
    }

    /**
     * ACode and ACodeEx come first as a pair; the overloads that follow add trailing int or String
     * values after AMsg, each passed on in place.
     */
    public EElKMIPCryptoProviderError(int ACode, int ACodeEx, String AMsg)
    {
        super(ACode, ACodeEx, AMsg);
    }

    public EElKMIPCryptoProviderError(int ACode, int ACodeEx, String AMsg, String arg2)
    {
        super(ACode, ACodeEx, AMsg, arg2);
    }

    public EElKMIPCryptoProviderError(int ACode, int ACodeEx, String AMsg, int arg2)
    {
        super(ACode, ACodeEx, AMsg, arg2);
    }

    public EElKMIPCryptoProviderError(int ACode, int ACodeEx, String AMsg, int arg2, int arg3)
    {
        super(ACode, ACodeEx, AMsg, arg2, arg3);
    }

    public EElKMIPCryptoProviderError(int ACode, int ACodeEx, String AMsg, int arg2, String arg3)
    {
        super(ACode, ACodeEx, AMsg, arg2, arg3);
    }

    /**
     * From here on the overloads have no ACodeEx; ACode stays first and AMsg second.
     */
    public EElKMIPCryptoProviderError(int ACode, String AMsg, String arg2)
    {
        super(ACode, AMsg, arg2);
    }

    public EElKMIPCryptoProviderError(int ACode, String AMsg, String arg2, int arg3)
    {
        super(ACode, AMsg, arg2, arg3);
    }

    public EElKMIPCryptoProviderError(int ACode, String AMsg, String arg2, String arg3)
    {
        super(ACode, AMsg, arg2, arg3);
    }

    public EElKMIPCryptoProviderError(int ACode, String AMsg, String arg2, int arg3, int arg4)
    {
        super(ACode, AMsg, arg2, arg3, arg4);
    }

    public EElKMIPCryptoProviderError(int ACode, int ACodeEx, String AMsg, String arg2, String arg3)
    {
        super(ACode, ACodeEx, AMsg, arg2, arg3);
    }

    public EElKMIPCryptoProviderError(int ACode, String AMsg)
    {
        super(ACode, AMsg);
    }

    /**
     * AMajor is passed straight on; this class never reads it.
     */
    public EElKMIPCryptoProviderError(int ACode, String AMsg, boolean AMajor)
    {
        super(ACode, AMsg, AMajor);
    }

    /**
     * Takes an Exception, not a Throwable, as the cause, together with a code.
     */
    public EElKMIPCryptoProviderError(int ACode, String AMsg, Exception inner)
    {
        super(ACode, AMsg, inner);
    }

    public EElKMIPCryptoProviderError(int ACode, String AMsg, int arg2)
    {
        super(ACode, AMsg, arg2);
    }

    public EElKMIPCryptoProviderError(int ACode, String AMsg, int arg2, int arg3)
    {
        super(ACode, AMsg, arg2, arg3);
    }

    public EElKMIPCryptoProviderError(int ACode, String AMsg, int arg2, int arg3, int arg4)
    {
        super(ACode, AMsg, arg2, arg3, arg4);
    }

    public EElKMIPCryptoProviderError(int ACode, String AMsg, int arg2, int arg3, int arg4, int arg5)
    {
        super(ACode, AMsg, arg2, arg3, arg4, arg5);
    }

    public EElKMIPCryptoProviderError(int ACode, String AMsg, int arg2, String arg3)
    {
        super(ACode, AMsg, arg2, arg3);
    }

    /**
     * The body is empty, so calling it has no effect.
     */
    public static void fpc_init_typed_consts_helper()
    {
    }

    /**
     * Runs once, when the class is first initialized.
     */
    static 
    {
        fpc_init_typed_consts_helper();
    }
}
