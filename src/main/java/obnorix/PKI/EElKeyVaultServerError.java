/*
 * Turns a failed Key Vault HTTP reply into an exception that keeps the HTTP status and reason
 * together with the server's error code, message and inner code. The static report method reads
 * the reply's JSON body and throws with the most detailed constructor the body supports, falling
 * back to the status-only form. The getters expose the stored values. Only the two HTTP-aware
 * constructors assign these fields; the forwarding constructors leave them at 0 and null.
 */
package obnorix.PKI;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonObject;

public class EElKeyVaultServerError extends EObnoRixError
{
    /**
     * HTTP status code from the reply, for example 403 or 404.
     */
    protected int FHttpStatus;
    /**
     * Reason text that accompanied the HTTP status.
     */
    protected String FHttpMessage;
    /**
     * Value of error.innererror.code in the reply body; empty when that object is missing.
     */
    protected String FInnerCode;
    /**
     * Value of error.code in the reply body; empty when absent.
     */
    protected String FServerCode;
    /**
     * Value of error.message in the reply body; empty when absent.
     */
    protected String FServerMessage;

    /**
     * Runs the empty helper once during class initialization.
     */
    static
    {
        fpc_init_typed_consts_helper();
    }

    // Constructor
    public EElKeyVaultServerError(int aHttpStatus, String aHttpMessage)
	{
	    // Both HTTP constructors use code 28677. Here the status fills %d and the reason fills %s
	    // through the base class's formatted constructor.
	    super(28677, "Azure Key Vault server reports the following error: %d \"%s\"", aHttpStatus, aHttpMessage);
	    FHttpStatus = aHttpStatus;
	    FHttpMessage = aHttpMessage;
	    // Sets the server-side fields to empty strings rather than null, so the getters return
	    // empty text when the reply had no error object.
	    FInnerCode = SBStrUtils.EmptyString; FServerCode = SBStrUtils.EmptyString; FServerMessage = SBStrUtils.EmptyString;
	}
	
	/**
	 * Used when the body contains an error object. The inner code is stored but is not part of the
	 * message text.
	 */
	public EElKeyVaultServerError(int aHttpStatus, String aHttpMessage, String aServerCode, String aServerMessage, String aInnerCode)
    {
    	// Builds the full text here, passing sub-code 0 and the four values to fill %d, %s, %s and
    	// %s in order, each on its own CRLF-separated line.
    	super(28677, 0,SBStrUtils.format("Azure Key Vault server reports the following error: %d \"%s\"\r\nCode: %s\r\nDescription: %s", new Object[]{aHttpStatus, aHttpMessage, aServerCode, aServerMessage}));
    	FHttpStatus = aHttpStatus;
    	FHttpMessage = aHttpMessage;
    	FInnerCode = aInnerCode;
    	FServerCode = aServerCode;
    	FServerMessage = aServerMessage;
    }
	
	/**
	 * Every path ends in a throw, so callers use this as the final step of failed-reply handling
	 * and must not expect it to return. Only the error, code, message and innererror.code members
	 * of the JSON are read.
	 */
	public static void report(Class<? extends EElKeyVaultServerError> exceptionClass, int httpStatus, String httpMessage, TElJsonObject json)
	{
		 TElJsonObject error_json;
		// A missing body is treated like a body without an error object.
		if (json == null)
		{
			error_json = null;
		}
		else
		{
			error_json = json.getObjectIfExists("error");
		}
		// Without an error object there is no server detail, so only the status and reason are
		// reported.
		if (error_json == null)
		{
			throw new EElKeyVaultServerError(httpStatus, httpMessage);
		}
		// A missing code or message becomes an empty string instead of null.
		String server_code = error_json.getStringValue("code", SBStrUtils.EmptyString);
		String server_message = error_json.getStringValue("message", SBStrUtils.EmptyString);
		// innererror is optional. When it is missing, the inner code stays empty and the other
		// values are still reported.
		TElJsonObject innererror_json = error_json.getObjectIfExists("innererror");
		String inner_code;
		if (innererror_json == null)
		{
			inner_code = SBStrUtils.EmptyString;
		}
		else
		{
			inner_code = innererror_json.getStringValue("code", SBStrUtils.EmptyString);
		}
		// For example, status 404 with error {code "NotFound", message "Key missing"} and no
		// innererror throws with server code "NotFound", server message "Key missing" and an empty
		// inner code.
		throw new EElKeyVaultServerError(httpStatus, httpMessage, server_code, server_message, inner_code);
	}


    // Constructor
    public EElKeyVaultServerError()
    {
        // Unlike the HTTP constructors, this and the forwarding forms below leave FHttpStatus at 0
        // and the string fields null.
        super();
    }

    public EElKeyVaultServerError(String Msg, Object[] Params)
    {
        super(Msg, Params);
    }

    public EElKeyVaultServerError(int Code, String Subject, int Arg1, int Arg2, int Arg3, int Arg4)
    {
        super(Code, Subject, Arg1, Arg2, Arg3, Arg4);
    }

    public EElKeyVaultServerError(int Code, String Subject, int Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElKeyVaultServerError(int Code, String Subject, String Arg1, int Arg2, int Arg3)
    {
        super(Code, Subject, Arg1, Arg2, Arg3);
    }

    public EElKeyVaultServerError(int Code, String Subject, int Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultServerError(int Code, String Subject, String Arg1, int Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultServerError(int Code, String Subject, int Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultServerError(int Code, String Subject, String Arg1, String Arg2)
    {
        super(Code, Subject, Arg1, Arg2);
    }

    public EElKeyVaultServerError(int Code, String Subject, int Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElKeyVaultServerError(int Code, String Subject, String Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElKeyVaultServerError(int Code, String Subject, boolean Arg1)
    {
        super(Code, Subject, Arg1);
    }

    public EElKeyVaultServerError(int Code, String Subject, Exception Inner)
    {
        super(Code, Subject, Inner);
    }

    public EElKeyVaultServerError(int Code, int SubCode, String Subject)
    {
        super(Code, SubCode, Subject);
    }

    public EElKeyVaultServerError(int Code, int SubCode, String Subject, int Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElKeyVaultServerError(int Code, int SubCode, String Subject, int Arg1, int Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElKeyVaultServerError(int Code, int SubCode, String Subject, int Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElKeyVaultServerError(int Code, int SubCode, String Subject, String Arg1)
    {
        super(Code, SubCode, Subject, Arg1);
    }

    public EElKeyVaultServerError(int Code, int SubCode, String Subject, String Arg1, String Arg2)
    {
        super(Code, SubCode, Subject, Arg1, Arg2);
    }

    public EElKeyVaultServerError(Throwable excptn)
    {
        super(excptn);
    }

    public EElKeyVaultServerError(String Msg, Throwable Inner)
    {
        super(Msg, Inner);
    }

    public EElKeyVaultServerError(String Msg)
    {
        super(Msg);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }
	
	/**
	 * Returns null, not empty text, when the exception came from one of the forwarding
	 * constructors.
	 */
	public String getHttpMessage()
	{
		return FHttpMessage;
	}    
	
	/**
	 * Returns 0 when no HTTP constructor set the status.
	 */
	public int getHttpStatus()
	{
		return FHttpStatus;
	}
	
	public String getInnerCode()
	{
		return FInnerCode;
	}

	public String getServerCode()
	{
		return FServerCode;
	}	

	public String getServerMessage()
	{
		return FServerMessage;
	}
	
}
