package obnorix.SAMLSP;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TElCustomSessionManager;
import obnorix.SAMLCommon.TElSAMLSession;
import obnorix.SAMLCommon.TSBSAMLResponseStatusCodeEvent;
import obnorix.SAMLCommon.TSBSAMLSessionEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase 
{
	protected TSBSAMLResponseStatusCodeEvent FOnResponseStatusCode = new TSBSAMLResponseStatusCodeEvent();
	protected TElMemoryStream FResponse = new TElMemoryStream();
	protected String FURL;
	protected TElHTTPServerRequestParams FCurrentRequest;
	protected TElHTTPServerResponseParams FCurrentResponse;
	protected String FRelayState;
	protected String FSessionCookieName;
	protected String FSAMLSessionCookieName;
	protected TElCustomSessionManager FSessionMgr;
	protected TElSAMLSPSession FCurrentSession;
	protected boolean FDestroySession;
	protected TSBSAMLSessionEvent FOnSessionDestroy = new TSBSAMLSessionEvent();
	
	/**
	 * Returns true only when the current session was found in the manager and destroyed.
	 */
	protected final boolean destroySession() 
	{
		boolean result;
		String newCookie;
		String sSession;
		Date eDT;
		TElSAMLSession sObj = null;
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Destroying Session");
		
		result = false;
		sSession = FCurrentSession.getSession();
		// The session is removed from the manager first, and cookies are expired only if it was
		// registered there; an unknown session leaves the response untouched and returns false.
		sObj = FSessionMgr.remove(sSession);
		if (sObj != null)
		{
			// expire both cookies by setting their expiry to the Unix epoch
			eDT = SBDateUtils.unixTimeToDateTime((long)0);
			newCookie = FSessionCookieName + "=" + FCurrentSession.getSession() + "; Path=/; Expires=" + TElHTTPUtils.dateTimeToHTTPTime(eDT);
			FCurrentResponse.getCookies().add(newCookie);
			newCookie = FSAMLSessionCookieName + "=" + FCurrentSession.getSAMLSession() + "; Path=/; Expires=" + TElHTTPUtils.dateTimeToHTTPTime(eDT);
			FCurrentResponse.getCookies().add(newCookie);
			// The stage change and the destroy handler run before the session object is released,
			// so both still see a live session.
			this.changeSessionStage(TSBSAMLSPStage.spsFinish);
			if (FOnSessionDestroy.method.code != null) FOnSessionDestroy.invoke(this, (TElSAMLSPSession) sObj);
			// The current-session reference is cleared before freeing so it never points at a
			// released object.
			FCurrentSession = null;
			Object[] objs = {sObj};
			SBUtils.freeAndNil(objs);
			sObj = (TElSAMLSession) objs[0];
			result = true;
		}
		else
		{
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DestroySession", "Result: false");
		}

		return result;
	}
	
	protected final void setResponseStatus(int statusCodeValue) 
	{
		TSBString message = new TSBString();
		TSBInteger statusCode = new TSBInteger();
		TSBBoolean destroy = new TSBBoolean();
		String messageValue;
		
		// Destruction defaults to true only for status 400 or 500; every other code starts as
		// false.
		TSBBoolean.assign(statusCodeValue == 400 || statusCodeValue == 500).fpcDeepCopy(destroy);
		TSBInteger.assign(statusCodeValue).fpcDeepCopy(statusCode);
		TSBString.assign("Internal error").fpcDeepCopy(message);
		
		// the handler may change the status code, the message and whether the session is destroyed
		if (FOnResponseStatusCode.method.code != null) FOnResponseStatusCode.invoke(this, statusCode, message, destroy);
		
		messageValue = TSBString.assign(message);
		
		// A body is written only when destruction is requested and the message is non-empty, so a
		// handler can suppress the body by clearing either one.
		if (TSBBoolean.and(destroy, (messageValue == null ? 0 : messageValue.length()) > 0))
		{
			byte[] messageValueBytes = SBStrUtils.strToUTF8(messageValue);
			FResponse.write(messageValueBytes, 0, messageValueBytes != null ? messageValueBytes.length : 0); 
			messageValueBytes = null;
			messageValue = null;
		}
		
		// The status code and the destroy flag come from the handler's possibly changed values,
		// not from the argument.
		FCurrentResponse.setStatusCode(TSBInteger.assign(statusCode));
		FDestroySession =  TSBBoolean.assign(destroy);
	}
	
	protected final String getRequestedResourceURL() 
	{
		String result;
		
		// A non-empty relay state takes precedence over the request URL as the requested resource.
		if (((FRelayState == null ? 0 : FRelayState.length()) <= 0)) 
			result = SBEncoding.urlDecode(FCurrentRequest.getURL(), false);
		else 
			result = SBEncoding.urlDecode(FRelayState, false);
		
		// If the decoded URL begins with the service provider's own URL, that prefix is dropped so
		// only the resource part is returned.
		if (SBStrUtils.stringStartsWith(result, FURL))
			result = SBStrUtils.stringSubstring(result, (FURL == null ? 0 : FURL.length()) + 1);
		
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, this.getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "GetRequestedResourceURL", "Result: " + result);
		
		return result;
	}
}
