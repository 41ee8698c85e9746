package obnorix.SAMLSP;

import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBString;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.HTTPServer.TElHTTPSServer;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.HTTPServer.TElHTTPServerResponseParams;
import obnorix.SAMLCommon.TSBSAMLAccessLevel;
import obnorix.SAMLCommon.TSBSAMLResourceCloseEvent;
import obnorix.SAMLCommon.TSBSAMLResourceOpenEvent;
import obnorix.SAMLCommon.TSBSAMLResourceReadEvent;

public class TElSAMLServiceProvider extends TElTransportControlBase
{
	protected String FServerName;

	protected int FSendBufferSize;

	protected TSBString FErrorRedirectLocation = new TSBString();

	protected TElMemoryStream FResponse = new TElMemoryStream();

	protected boolean FSupplyResource;

	protected TElHTTPServerRequestParams FCurrentRequest;

	protected TElHTTPServerResponseParams FCurrentResponse;

	protected TElSAMLSPSession FCurrentSession;

	protected boolean FDestroySession;

	protected String FSessionCookieName;

	protected String FSAMLSessionCookieName;

	protected TSBSAMLAccessLevel FAccessLevel;

	protected TSBSAMLResourceOpenEvent FOnResourceOpen = new TSBSAMLResourceOpenEvent();

	protected TSBSAMLResourceReadEvent FOnResourceRead = new TSBSAMLResourceReadEvent();

	protected TSBSAMLResourceCloseEvent FOnResourceClose = new TSBSAMLResourceCloseEvent();

	protected boolean FRedirectToSuppliedResource;

	protected String FRelayState;

	protected int FSessionTTL;

	protected final void sendResponse(TElHTTPSServer FServer) 
	{
		try
		{
			TSBObject STXObj;
			TSBInteger BytesRead;
			byte[] STXBuf;

			STXObj = new TSBObject();
			BytesRead = new TSBInteger();
			if (FServerName != null && FServerName.length() > 0)
				FCurrentResponse.setServer(FServerName);
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] msg = {""};
				system.fpc_unicodestr_concat(msg, "FServerName: ", FServerName);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
			}
			
			if (FErrorRedirectLocation.value != null && FErrorRedirectLocation.value.length() > 0)
			{
				FCurrentResponse.setLocation(TSBString.assign(FErrorRedirectLocation));
				setResponseStatus(301);
				destroySession();
				FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
				return;
			}
			
			String LocalURL = "";
			
			//Decide what to do
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] msg = {""};
				system.fpc_unicodestr_concat(msg, "FDestroySession: ", SBUtils.sbBoolToStr(FDestroySession));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
			}
			
			if (!FDestroySession && (FCurrentSession != null))
			{
				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					String[] msg = {""};
					system.fpc_unicodestr_concat(msg, "FCurrentSession CookieSet: ", SBUtils.sbBoolToStr(FCurrentSession.getCookieSet()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
					msg[0] = "";
					system.fpc_unicodestr_concat(msg, "FCurrentSession Stage: ", SBStrUtils.intToStr(FCurrentSession.getStage().fpcOrdinal()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
					msg[0] = "";
					system.fpc_unicodestr_concat(msg, "FCurrentSession SAMLCookieSet: ", SBUtils.sbBoolToStr(FCurrentSession.getSAMLCookieSet()));
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
					msg[0] = "";
					system.fpc_unicodestr_concat(msg, "FCurrentSession SAMLSession: ", FCurrentSession.getSAMLSession());
					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
				}
				
				String Cookie, ExpStr;
				
				if (!FCurrentSession.getCookieSet())
				{
					FCurrentSession.setCookieSet(true);
					if (FCurrentSession.getSession() != null && FCurrentSession.getSession().length() > 0)
					{
						String[] cookieRef = {""};
						system.fpc_unicodestr_concat_multi(cookieRef, new String[]{FSessionCookieName, "=", FCurrentSession.getSession(), "; Path=/"});
						Cookie = cookieRef[0];
						if (FSessionTTL > 0)
						{
							ExpStr = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
							cookieRef[0] = Cookie;
							system.fpc_unicodestr_concat_multi(cookieRef, new String[]{Cookie, "; Expires=", ExpStr});
							Cookie = cookieRef[0];
						}
						FCurrentResponse.getCookies().add(Cookie);
					}
					else
						Cookie = "";
				}
				else
					Cookie = "";
				if (FCurrentSession.getStage().fpcOrdinal() == 3 && !FCurrentSession.getSAMLCookieSet())
				{
					if (FCurrentSession.getSAMLSession() != null && FCurrentSession.getSAMLSession().length() > 0)
					{
						FCurrentSession.setSAMLCookieSet(true);
						String[] cookieRef = {Cookie};
						system.fpc_unicodestr_concat_multi(cookieRef, new String[]{FSAMLSessionCookieName, "=", FCurrentSession.getSAMLSession()});
						Cookie = cookieRef[0];
						if (FAccessLevel.fpcOrdinal() != 0)
							system.fpc_unicodestr_concat_multi(cookieRef, new String[]{Cookie, "; Path=", FCurrentSession.getURL()});
						else
							system.fpc_unicodestr_concat(cookieRef, Cookie, "; Path=/");
						Cookie = cookieRef[0];
						
						if (FSessionTTL > 0)
						{
							ExpStr = TElHTTPUtils.dateTimeToHTTPTime(FCurrentSession.getExpires());
							cookieRef[0] = Cookie;
							system.fpc_unicodestr_concat_multi(cookieRef, new String[]{Cookie, "; Expires=", ExpStr});
							Cookie = cookieRef[0];
						}
						FCurrentResponse.getCookies().add(Cookie);
					}
				}
			}
			
			if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			{
				String[] msg = {""};
				system.fpc_unicodestr_concat(msg, "FSupplyResource: ", SBUtils.sbBoolToStr(FSupplyResource));
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
			}
			
			try
			{
				if (FSupplyResource)
				{
					if (FRedirectToSuppliedResource && !FCurrentSession.getRedirected())
					{
						LocalURL = FRelayState != null && FRelayState.length() > 0 ? FRelayState : FCurrentRequest.getURL();
						
						if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
						{
							String[] msg = {""};
							system.fpc_unicodestr_concat(msg, "URL: ", LocalURL);
							SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
						}
						
						setResponseStatus(301);
						FCurrentResponse.setLocation(SBEncoding.urlDecode(LocalURL, false));
						FCurrentSession.setRedirected(true);
						if (FDestroySession)
							destroySession();
						else
							if (FCurrentResponse.getStatusCode() != 200 && FCurrentResponse.getStatusCode() / 300 != 1 && FCurrentResponse.getStatusCode() != 404)
								destroySession();
						FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					}
					else
					{
						if (FOnResourceOpen.method.code != null)
						{
							LocalURL = getRequestedResourceURL();
							
							if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
							{
								String[] msg = {""};
								system.fpc_unicodestr_concat(msg, "Supplying resource at  ", LocalURL);
								SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
							}
							
							FOnResourceOpen.invoke(this, LocalURL, STXObj);
							if (!TSBObject.equal(STXObj, (Object) null))
								setResponseStatus(200);
							else
								setResponseStatus(404);
							
							if (FDestroySession)
								destroySession();
							else
								if (FCurrentResponse.getStatusCode() != 200 && FCurrentResponse.getStatusCode() / 300 != 1 && FCurrentResponse.getStatusCode() != 404)
									destroySession();
							FCurrentResponse.setUseChunkedTransfer(true);
							FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
							
							if (!TSBObject.equal(STXObj, (Object) null))
							{
								STXBuf = new byte[FSendBufferSize];
								try
								{
									do
									{
										TSBInteger.assign(FSendBufferSize).fpcDeepCopy(BytesRead);
										FOnResourceRead.invoke(this, STXObj.value, STXBuf, BytesRead);
										
										if (TSBInteger.greater(BytesRead, 0))
											FServer.sendResponseData(STXBuf, 0, TSBInteger.assign(BytesRead));
									}
									while (!(TSBInteger.equal(BytesRead, 0)));
								}
								finally
								{
									FOnResourceClose.invoke(this, STXObj.value);
									byte[][] bufRef = {STXBuf};
									SBUtils.releaseArray(bufRef);
									STXBuf = bufRef[0];
								}
							}
						}
						else
						{
							setResponseStatus(404);
							FCurrentResponse.setContentLength(0L);
							if (FDestroySession)
								destroySession();
							else
								if (FCurrentResponse.getStatusCode() != 200 && FCurrentResponse.getStatusCode() / 300 != 1 && FCurrentResponse.getStatusCode() != 404)
									destroySession();
							FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
						}
					}
				}
				else
				{
					FResponse.setPosition(0L);
					FCurrentResponse.setContentLength(SBStreams.streamSize(FResponse));
					
					if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
					{
						String[] msg = {""};
						system.fpc_unicodestr_concat(msg, "FCurrentResponse StatusCode: ", SBStrUtils.intToStr(FCurrentResponse.getStatusCode()));
						SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "SendResponse", msg[0]);
					}
					
					if (FDestroySession)
						destroySession();
					else
						if (FCurrentResponse.getStatusCode() != 200 && FCurrentResponse.getStatusCode() / 300 != 1 && FCurrentResponse.getStatusCode() != 404)
							destroySession();
						
					FServer.sendResponseHeaders(FCurrentRequest, FCurrentResponse);
					if (FCurrentResponse.getContentLength() > 0)
						FServer.sendResponseData(FResponse);
				}
			}
			finally
			{
				LocalURL = "";
				FResponse.setLength(0L);
				FServer.responseComplete();
			}
		}
		catch (Throwable ex)
		{
			throw rethrow$(ex);
		}
	}
}
