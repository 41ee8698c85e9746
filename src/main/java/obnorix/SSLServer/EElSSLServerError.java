/*
 * Defines the exception raised for SSL server errors as a thin layer over EObnoRixError. Each
 * coded or message form maps onto a base constructor with the same parameter list, so an error
 * code, an optional sub-code, a message and int or String dynamic values reach the base unchanged.
 * Having its own subclass lets callers catch SSL server failures apart from other EObnoRixError
 * types.
 */
package obnorix.SSLServer;

import obnorix.Base.EObnoRixError;

/**
 * Error type for SSL server failures; every constructor passes its arguments unchanged to
 * EObnoRixError, so codes, sub-codes and message formatting are decided there.
 */
public class EElSSLServerError extends EObnoRixError
{
    /**
     * Relies on Java's implicit call to EObnoRixError's no-argument constructor, so no message or
     * code is set here.
     */
    public EElSSLServerError()
    {
    }
    
	public EElSSLServerError(String Message)
	{
		super(Message);
	}
	
	public EElSSLServerError(Throwable Cause)
	{
	    super(Cause);
	}
	
	/**
	 * Accepts any Throwable as the cause, whereas the coded form further down takes only an
	 * Exception.
	 */
	public EElSSLServerError(String Message, Throwable Cause)
	{
	    super(Message, Cause);
	}
    
	/**
	 * Runs once when the class is first initialized and calls the helper below, whose body is
	 * empty.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
    
    public EElSSLServerError(int errorCode, String message)
    {
        super(errorCode, message);
    }
    
    public EElSSLServerError(int errorCode, String message, String dynMessage)
    {
        super(errorCode, message, dynMessage);
    }
    
    /**
     * The asEof flag is passed through as is; its effect on the error is decided by EObnoRixError.
     */
    public EElSSLServerError(int errorCode, String message, boolean asEof)
    {
        super(errorCode, message, asEof);
    }
    
    public EElSSLServerError(String message, Object[] dynParams)
    {
        super(message, dynParams);
    }

    public EElSSLServerError(int errorCode, String message, String dynMessage, int dynSubCode)
    {
        super(errorCode, message, dynMessage, dynSubCode);
    }
    
    /**
     * Overloads are told apart by parameter order: new EElSSLServerError(5, 7, "x") resolves here
     * with sub-code 7, while new EElSSLServerError(5, "x", 7) resolves to the (int, String, int)
     * form further down.
     */
    public EElSSLServerError(int errorCode, int subCode, String message)
    {
        super(errorCode, subCode, message);
    }
    
    public EElSSLServerError(int errorCode, int subCode, String message, String dynMessage)
    {
        super(errorCode, subCode, message, dynMessage);
    }
    
    public EElSSLServerError(int errorCode, int subCode, String message, int dynParam0)
    {
        super(errorCode, subCode, message, dynParam0);
    }
    
    public EElSSLServerError(int errorCode, int subCode, String message, int dynParam0, String dynParam1)
    {
        super(errorCode, subCode, message, dynParam0, dynParam1);
    }
    
    public EElSSLServerError(int errorCode, int subCode, String message, String dynParam0, String dynParam1)
    {
        super(errorCode, subCode, message, dynParam0, dynParam1);
    }
    
    public EElSSLServerError(int errorCode, String message, String dynMessage, int dynParam1, int dynSubCode)
    {
        super(errorCode, message, dynMessage, dynParam1, dynSubCode);
    }
    
    public EElSSLServerError(int errorCode, int subCode, String message, int dynParam0, int dynParam1)
    {
        super(errorCode, subCode, message, dynParam0, dynParam1);
    }
    
    public EElSSLServerError(int errorCode, String message, int subCode)
    {
        super(errorCode, message, subCode);
    }
    
    /**
     * Takes three int dynamic values plus a sub-code; leaving out the last int selects the
     * five-argument form near the end of the class instead.
     */
    public EElSSLServerError(int errorCode, String message, int dynParam0, int dynParam1, int dynParam2, int dynSubCode)
    {
        super(errorCode, message, dynParam0, dynParam1, dynParam2, dynSubCode);
    }
    
    public EElSSLServerError(int errorCode, String message, int dynParam0, int dynParam1)
    {
        super(errorCode, message, dynParam0, dynParam1);
    }
    
    public EElSSLServerError(int errorCode, String message, int dynParam0, String dynParam1)
    {
        super(errorCode, message, dynParam0, dynParam1);
    }
    
    public EElSSLServerError(int errorCode, String message, Exception innerException)
    {
        super(errorCode, message, innerException);
    }
    
    public EElSSLServerError(int errorCode, String message, int dynParam0, int dynParam1, int dynParam2)
    {
        super(errorCode, message, dynParam0, dynParam1, dynParam2);
    }
    
    public EElSSLServerError(int errorCode, String message, String dynParam0, String dynParam1)
    {
        super(errorCode, message, dynParam0, dynParam1);
    }
    
}
