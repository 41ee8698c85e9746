package obnorix.SAMLSP;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;
import obnorix.Base.TElStringTokenizer;
import obnorix.Base.TElTransportControlBase;
import obnorix.Base.TSBCloseConnectionEvent;
import obnorix.Base.TSBCloseReason;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBErrorEvent;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBOpenConnectionEvent;
import obnorix.HTTPServer.TElHTTPServerRequestParams;
import obnorix.SAMLCommon.TElCustomSessionManager;

public class TElSAMLServiceProvider extends TElTransportControlBase
{

	protected byte[] FInBuffer;

	protected int FInOffset;

	protected byte[] FOutBuffer;

	protected int FOutOffset;

	protected int FlocalErrorCode;

	protected TSBOpenConnectionEvent FOnOpenConnection = new TSBOpenConnectionEvent();

	protected TSBErrorEvent FOnSSLError = new TSBErrorEvent();

	protected TSBCloseConnectionEvent FOnCloseConnection = new TSBCloseConnectionEvent();

	protected TSBSAMLChangeSPSessionStageEvent FOnChangeSessionStage = new TSBSAMLChangeSPSessionStageEvent();

	protected TElSAMLSPSession FCurrentSession;

	protected TElCustomSessionManager FSessionMgr;

	protected TElStringList FProtectedResources;


	protected String FACS;

	protected String FSLS;

	protected String FARS;

	protected String FLogoutPage;

	protected String FMetadataURL;

	protected String FSessionCookieName;

	protected String FSAMLSessionCookieName;

	protected TElHTTPServerRequestParams FCurrentRequest;

	/**
	 * Copies up to maxsize bytes of FInBuffer from FInOffset into buffer and advances the offset.
	 * With 10 bytes buffered, FInOffset 6 and maxsize 8, readcount is 4. Once the buffer is
	 * drained, readcount is 0.
	 */
	protected final void doLocalReceive(TObject sender, byte[] buffer, int maxsize, TSBInteger readcount)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalReceive", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalReceive", buffer, 0, maxsize);
		}
		int sz =  ((FInBuffer != null) ? (int) FInBuffer.length : (int) 0);
		readcount.value = sz - FInOffset;
		if (readcount.value > maxsize)
		readcount.value = maxsize;
		SBBufferUtils.sbMove(FInBuffer,FInOffset,buffer,0,readcount.value);
		FInOffset += readcount.value;
	}

	/**
	 * Appends buff to FOutBuffer at FOutOffset after growing the array by buff's length. This
	 * relies on FOutOffset staying equal to the current length of FOutBuffer. A null buff counts
	 * as zero bytes.
	 */
	protected final void doLocalSend(TObject sender, byte[] buff)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalSend", "Buffer:");
			SBDumper.Dumper.writeBinary(TSBDumperDetailLevel.ddlTrace, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalSend", buff, 0, (buff != null) ? (int) (int) (buff.length) : (int) 0);
		}
		int osz =  ((FOutBuffer != null) ? (int) FOutBuffer.length : (int) 0);
		// The array has to grow before the move, because sbMove writes past the old end.
		FOutBuffer = ((byte[])  (system.fpc_setlength_dynarr_generic(FOutBuffer, new byte[ (osz + ((buff != null) ? (int) (buff.length) : (int) 0)) ], false,true)));
		SBBufferUtils.sbMove(buff,0,FOutBuffer,FOutOffset,(buff != null) ? (int) (buff.length) : (int) 0);
		FOutOffset += (buff != null) ? (int) (buff.length) : (int) 0;
	}

	protected final void doLocalSSLError(TObject sender, int error, boolean isfatal, boolean isremote)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "DoLocalSSLError", "ErrorCode: " + SBStrUtils.intToStr(error));
		// The error code is kept whether or not an OnSSLError handler is set.
		FlocalErrorCode = error;
		if (FOnSSLError.method.code != null)
		FOnSSLError.invoke(this,error,isfatal,isremote);
	}

	protected final void doOpenConnection(TObject sender)
	{
		if (FOnOpenConnection.method.code != null)
		FOnOpenConnection.invoke(this);
	}

	protected final void doCloseConnection(TObject sender, TSBCloseReason reason)
	{
		if (FOnCloseConnection.method.code != null)
		FOnCloseConnection.invoke(this,reason);
	}

	/**
	 * FCurrentSession must be set before this is called. The stage is stored before the event
	 * fires, so a handler already sees the new stage on the session.
	 */
	protected final void changeSessionStage(TSBSAMLSPStage stage)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ChangeSessionStage", "Stage: " + SBStrUtils.intToStr(stage.fpcOrdinal()));
		FCurrentSession.setStage(stage);
		if (FOnChangeSessionStage.method.code != null)
		FOnChangeSessionStage.invoke(this,FCurrentSession,stage);
	}

	protected final boolean isResourceProtected(String url)
	{
		boolean result;
		int I;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", "URL: " + url);
		// Stops at the first entry in FProtectedResources that equals the request URL.
		for (I = 0;I<FProtectedResources.getCount();I += 1)
		{
			if (SBStrUtils.stringEquals(FCurrentRequest.getURL(),FProtectedResources.getString(I)))
			{
				result = true;
				return result;
			}
		}
		result = false;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceProtected", "Result: " + SBUtils.sbBoolToStr(result));
		return result;
	}

	protected final boolean isResourceSpecial(String url)
	{
		int qPos;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", "URL: " + url);
		// drop the query part ('?' and after) before comparing
		qPos = SBStrUtils.stringIndexOf(url, (char)63);
		// qPos below 1 means there is no '?', and the url is compared whole.
		if (qPos >= 1)
		url = SBStrUtils.stringSubstring(url, 1, qPos - 1);
		boolean result = matchesLogoutPage(url) || SBStrUtils.stringEquals(FACS,url) || SBStrUtils.stringEquals(FSLS,url) || SBStrUtils.stringEquals(FMetadataURL,url) || SBStrUtils.stringEquals(FARS,url);
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "IsResourceSpecial", "Result: " + SBUtils.sbBoolToStr(result));
		return result;
	}

	private boolean matchesLogoutPage(String url)
	{
		if (SBStrUtils.stringEquals(FLogoutPage, url))
		return true;
		// Only a path starting with '/' can be the tail of an absolute URL. A null on either side
		// never matches here.
		if (url == null || FLogoutPage == null || !url.startsWith("/") || !FLogoutPage.endsWith(url))
		return false;
		// the logout page may be given as an absolute URL; only its whole path may match
		String prefix = FLogoutPage.substring(0, FLogoutPage.length() - url.length());
		int schemeEnd = prefix.indexOf("://");
		// schemeEnd > 0 requires a scheme before "://". Skipping 3 characters steps over "://" so
		// that only slashes in the host part count.
		return schemeEnd > 0 && prefix.indexOf('/', schemeEnd + 3) < 0;
	}

	/**
	 * Each output holds one value in element 0. All three are reset to empty first, so a cookie
	 * that is absent yields an empty string rather than a stale value.
	 */
	protected final void processCookies(String[] session, String[] samlSession, String[] path)
	{
		String S;
		String V;
		int cookieLast;
		int cookieIndex;
		int tokenLast;
		int tokenIndex;
		TElStringTokenizer T1;
		TElStringTokenizer T2;
		TElStringList all;
		try
		{
			session[0] = SBStrUtils.EmptyString;
			samlSession[0] = SBStrUtils.EmptyString;
			path[0] = SBStrUtils.EmptyString;
			T1 = new TElStringTokenizer();
			try
			{
				// Cookie headers are split on ';' and ','. Quotes are kept here, so a delimiter
				// inside a quoted value does not split the pair.
				T1.setDelimiters(";,");
				T1.setOpeningQuote((char)34);
				T1.setClosingQuote((char)34);
				T1.setTrimQuotes(false);
				T1.setTrimSpaces(true);
				T1.setReturnEmptyTokens(false);
				T2 = new TElStringTokenizer();
				try
				{
					// Empty tokens are returned, so "name=" gives an empty value instead of
					// skipping the pair. Quotes around the value are stripped.
					T2.setDelimiters("=");
					T2.setTrimQuotes(true);
					T2.setReturnEmptyTokens(true);
					cookieLast = FCurrentRequest.getCookies().getCount() - 1;
					if (cookieLast >= 0)
					{
						S = "";
						V = "";
						cookieIndex = -1;
						// Pairs are scanned across every cookie string in order. A later
						// occurrence of the same name overwrites an earlier one.
						do
						{
							cookieIndex++;
							T1.setSourceString(FCurrentRequest.getCookies().getString(cookieIndex));
							all = T1.getAll();
							try
							{
								tokenLast = all.getCount() - 1;
								if (tokenLast >= 0)
								{
									tokenIndex = -1;
									do
									{
										tokenIndex++;
										T2.setSourceString(all.getString(tokenIndex));
										String[] tmpS = new String[1];
										tmpS[0] = S;
										boolean tmpResult = T2.getNext(tmpS);
										S = tmpS[0];
										if (tmpResult)
										{
											String[] tmpV = new String[1];
											tmpV[0] = V;
											boolean tmpResult1 = T2.getNext(tmpV);
											V = tmpV[0];
											if (tmpResult1)
											{
												// A pair is used only when both a name and a value
												// were read. Names are matched against the
												// configured session cookie names and "Path".
												if (SBStrUtils.stringEquals(FSessionCookieName,S))
												session[0] = V;
												else if (SBStrUtils.stringEquals(FSAMLSessionCookieName,S))
												samlSession[0] = V;
												else if (SBStrUtils.stringEquals("Path",S))
												path[0] = V;
											}
										}
									}
									while (!(tokenLast <= tokenIndex));
								}
							}
							finally
							{
								// The token list is freed on every pass, even if tokenizing
								// throws.
								Object[] tmpAll = {all};
								SBUtils.freeAndNil(tmpAll);
								all = (TElStringList) tmpAll[0];
							}
						}
						while (!(cookieLast <= cookieIndex));
					}
				}
				finally
				{
					Object[] tmpT2 = {T2};
					SBUtils.freeAndNil(tmpT2);
					T2 = (TElStringTokenizer) tmpT2[0];
				}
			}
			finally
			{
				Object[] tmpT1 = {T1};
				SBUtils.freeAndNil(tmpT1);
				T1 = (TElStringTokenizer) tmpT1[0];
			}
			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
			{
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", "Session: " + session[0]);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", "SAMLSession: " + samlSession[0]);
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "ProcessCookies", "Path: " + path[0]);
			}
		}
		catch (Throwable thrown)
		{
			throw rethrow$(thrown);
		}
	}

	/**
	 * Returns the index of the first session whose SAML session ID equals samlSessionID, or -1 if
	 * none does. The manager lock is held only during the scan, so the index refers to the list as
	 * it stood then.
	 */
	protected final int findBySAMLSession(String samlSessionID)
	{
		int result;
		int I;
		int R;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", "S: " + samlSessionID);
		FSessionMgr.lock();
		try
		{
			result = -1;
			R = 0;
			for (I = 0;I<FSessionMgr.getCount();I += 1)
			{
				if (SBStrUtils.stringEquals(samlSessionID,((TElSAMLSPSession)FSessionMgr.getSession(I)).getSAMLSession()))
				{
					result = I;
					// R records that a match was found, so that only the not-found result is
					// written to the dumper after the lock is released.
					R = 2;
					break;
				}
			}
		}
		finally
		{
			FSessionMgr.unlock();
		}
		if (R == 0 && SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "SAMLSP", "SBSAMLServiceProvider", "TElSAMLServiceProvider", "FindBySAMLSession", "Result: " + SBStrUtils.intToStr(result));
		return result;
	}

}
