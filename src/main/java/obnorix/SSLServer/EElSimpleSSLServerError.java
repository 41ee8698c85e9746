/*
 * Defines a more specific SSL server exception that subclasses EElSSLServerError, so any catch of
 * EElSSLServerError also catches it. Every constructor mirrors one of the parent's overloads and
 * forwards its arguments, and the parent forwards them in turn to EObnoRixError, where codes and
 * messages are handled. The no-argument form relies on the implicit super call.
 */
package obnorix.SSLServer;

public class EElSimpleSSLServerError extends EElSSLServerError
{
    public EElSimpleSSLServerError()
    {
    }
    
	public EElSimpleSSLServerError(String Message)
	{
		super(Message);
	}
	
	public EElSimpleSSLServerError(Throwable Cause)
	{
	    super(Cause);
	}
	
	public EElSimpleSSLServerError(String Message, Throwable Cause)
	{
	    super(Message, Cause);
	}
    
	/**
	 * Java initializes EElSSLServerError first, so the parent's static block runs before this one;
	 * both call helpers with empty bodies.
	 */
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
    
    public EElSimpleSSLServerError(int errorCode, String message)
    {
        super(errorCode, message);
    }
    
    public EElSimpleSSLServerError(int errorCode, String message, String dynMessage)
    {
        super(errorCode, message, dynMessage);
    }
    
    /**
     * asEof is forwarded as is; its effect is defined in EObnoRixError.
     */
    public EElSimpleSSLServerError(int errorCode, String message, boolean asEof)
    {
        super(errorCode, message, asEof);
    }
    
    /**
     * Passes the Object array through without copying it here, leaving any formatting to the base
     * class.
     */
    public EElSimpleSSLServerError(String message, Object[] dynParams)
    {
        super(message, dynParams);
    }

    public EElSimpleSSLServerError(int errorCode, String message, String dynMessage, int dynSubCode)
    {
        super(errorCode, message, dynMessage, dynSubCode);
    }
    
    /**
     * Same (code, subCode, message) order as the parent; swapping the last two arguments selects
     * the (int, String, int) form further down, which also carries a sub-code.
     */
    public EElSimpleSSLServerError(int errorCode, int subCode, String message)
    {
        super(errorCode, subCode, message);
    }
    
    public EElSimpleSSLServerError(int errorCode, int subCode, String message, String dynMessage)
    {
        super(errorCode, subCode, message, dynMessage);
    }
    
    public EElSimpleSSLServerError(int errorCode, int subCode, String message, int dynParam0)
    {
        super(errorCode, subCode, message, dynParam0);
    }
    
    public EElSimpleSSLServerError(int errorCode, int subCode, String message, int dynParam0, String dynParam1)
    {
        super(errorCode, subCode, message, dynParam0, dynParam1);
    }
    
    public EElSimpleSSLServerError(int errorCode, int subCode, String message, String dynParam0, String dynParam1)
    {
        super(errorCode, subCode, message, dynParam0, dynParam1);
    }
    
    /**
     * The sub-code comes last here, after the String dynamic message and one int dynamic
     * parameter.
     */
    public EElSimpleSSLServerError(int errorCode, String message, String dynMessage, int dynParam1, int dynSubCode)
    {
        super(errorCode, message, dynMessage, dynParam1, dynSubCode);
    }
    
    public EElSimpleSSLServerError(int errorCode, int subCode, String message, int dynParam0, int dynParam1)
    {
        super(errorCode, subCode, message, dynParam0, dynParam1);
    }
    
    public EElSimpleSSLServerError(int errorCode, String message, int subCode)
    {
        super(errorCode, message, subCode);
    }
    
    public EElSimpleSSLServerError(int errorCode, String message, int dynParam0, int dynParam1, int dynParam2, int dynSubCode)
    {
        super(errorCode, message, dynParam0, dynParam1, dynParam2, dynSubCode);
    }
    
    public EElSimpleSSLServerError(int errorCode, String message, int dynParam0, int dynParam1)
    {
        super(errorCode, message, dynParam0, dynParam1);
    }
    
    public EElSimpleSSLServerError(int errorCode, String message, int dynParam0, String dynParam1)
    {
        super(errorCode, message, dynParam0, dynParam1);
    }
    
    /**
     * Takes an Exception rather than a Throwable, unlike the cause-only and message-plus-cause
     * forms near the top.
     */
    public EElSimpleSSLServerError(int errorCode, String message, Exception innerException)
    {
        super(errorCode, message, innerException);
    }
    
    public EElSimpleSSLServerError(int errorCode, String message, int dynParam0, int dynParam1, int dynParam2)
    {
        super(errorCode, message, dynParam0, dynParam1, dynParam2);
    }
    
    public EElSimpleSSLServerError(int errorCode, String message, String dynParam0, String dynParam1)
    {
        super(errorCode, message, dynParam0, dynParam1);
    }
    
}
