package obnorix.Base;

/**
 * Error returned by the OAuth2 authorization server (the "error", "error_description",
 * "error_uri" and "state" fields of its response). The server's error name is kept apart from
 * the message so that callers can branch on it (e.g. "invalid_grant").
 */
public class EElOAuth2ServerError extends EElOAuth2Error
{
	protected String FError;

	protected String FErrorDescription;

	protected String FErrorURI;

	protected String FState;

	// 174084 is the one code of the 174081..174088 range that no other OAuth2 error uses
	public EElOAuth2ServerError(String error, String errorDescription, String errorURI, String state)
	{
		super(174084, "OAuth2 server error: %s (%s)", error, errorDescription);
		// The same values also go into the message, so changing the format string does not affect
		// getError().
		FError = error;
		FErrorDescription = errorDescription;
		FErrorURI = errorURI;
		FState = state;
	}

	/**
	 * Returns the raw server error name as passed in, not the formatted message. It is null if the
	 * constructor got null.
	 */
	public String getError()
	{
		return FError;
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
