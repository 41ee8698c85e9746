package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Locals shared with TElHTTPSClient.getRequestCookies: the client whose cookie manager is asked.
 */
final class RequestCookiesState extends FpcBaseRecordType
{
	public TElHTTPSClient client;

	public RequestCookiesState()
	{
	}
}
