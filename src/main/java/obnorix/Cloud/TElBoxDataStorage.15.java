package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;

import obnorix.Base.EElOAuth2ServerError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.Base.TSBOAuth2GrantType;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;

// Part of the TElBoxDataStorage class: the Box OAuth2 authorization start
// and the user endpoint helpers that compose the request URL and create, delete, get and list users.
// Members used here and declared elsewhere in the class:
//   protected final void checkTransport()
//   public final void closeSession()
//   protected final int performDelete(String s, String s1, boolean z, TElJsonObject[] objects)
//   protected final int performGet(String s, String s1, boolean z, TElJsonObject[] objects)
//   protected final int performPost(String s, String s1, boolean z, TElJsonObject[] objects)
//   protected final void raiseServerError(int i, TElJsonObject[] objects)
//   private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T
public class TElBoxDataStorage extends TElCustomDataStorage
{
	protected String FClientID = SBStrUtils.EmptyString;
	protected String FClientSecret = SBStrUtils.EmptyString;
	protected String FRedirectURL;
	protected String FAccessToken = SBStrUtils.EmptyString;
	protected String FRefreshToken;
	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	protected TElHTTPSClient FHttpClient;
	protected TElOAuth2Client FOAuth;
	protected TElMemoryStream FHttpOutput;


	/**
	 * Returns the URL to redirect the user to for manual authorization.
	 */
	public final String startAuthorization() {
		try {
			String result = SBStrUtils.EmptyString;

			byte[] oldBuf = new byte[0];

			TElOAuth2Request oAuth2Request = null;

			if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"StartAuthorization", "Starting authorization");

			// Any OAuth client left from an earlier call is discarded first, so a stale client
			// never carries state into this authorization.
			Object[] FOAuth__tmp = new Object[] {FOAuth}; SBUtils.freeAndNil(FOAuth__tmp); FOAuth = (TElOAuth2Client) FOAuth__tmp[0];
			// When an access token is already held, nothing is requested and an empty string is
			// returned, meaning no manual authorization is needed.
			if (SBStrUtils.stringIsEmpty(FAccessToken)) {
				// The session is closed and the transport rechecked so the token requests below
				// run on a fresh HTTP client without OAuth2 credentials.
				closeSession();

				checkTransport();

				FHttpClient.setUseOAuth2(false);
				FHttpClient.getRequestParameters().setPassword(SBStrUtils.EmptyString);
				FHttpClient.setMaxRedirections(3);
				FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
				FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);

				FOAuth = new TElOAuth2Client();
				FOAuth.setAuthURL("https://www.box.com/api/oauth2/authorize");
				FOAuth.setClientID(FClientID);
				FOAuth.setClientSecret(FClientSecret);
				FOAuth.setGrantType(TSBOAuth2GrantType.oauthAuthorizationCode);
				FOAuth.setRedirectURL(FRedirectURL);
				FOAuth.setTokenURL("https://www.box.com/api/oauth2/token");
				FOAuth.setUseURLParams(false);

				// A stored refresh token is tried first; if it yields a token, the method returns
				// an empty string and the user is never redirected.
				if (!SBStrUtils.stringIsEmpty(FRefreshToken)) {
					FOAuth.setRefreshToken(FRefreshToken);
					oAuth2Request = FOAuth.refresh();
					try {
						// The refresh request's headers are applied only for this post and cleared
						// in the finally block, so they never leak into later API calls.
						FHttpClient.getRequestParameters().getCustomHeaders().assign(oAuth2Request.getHeader());
						SBStreams.streamClear(FHttpOutput);
						try {
							FHttpClient.post(oAuth2Request.getURL(), oAuth2Request.getBody());
						} finally {
							FHttpClient.getRequestParameters().getCustomHeaders().clear();
						}

						// The buffer is sized to whatever the token endpoint wrote into
						// FHttpOutput; on an empty response it stays zero-length and process()
						// gets an empty body.
						oldBuf = (byte[])system.fpc_setlength_dynarr_generic(oldBuf, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
						if ((oldBuf != null ? oldBuf.length : 0) > 0) {
							FHttpOutput.setPosition(0L);
							byte[][] newBuf = new byte[][] {oldBuf};
							SBStreams.streamRead(FHttpOutput, newBuf, 0, oldBuf != null ? oldBuf.length : 0);
							oldBuf = newBuf[0];
							// The response body is now held in oldBuf, so the stream is cleared to
							// keep it from being mixed with the next response.
							SBStreams.streamClear(FHttpOutput);
						}

						try {
							// The refresh request is freed before process() reuses the variable,
							// so the outer finally only frees whatever process() returned.
							Object[] oAuth2Request__tmp = new Object[] {oAuth2Request}; SBUtils.freeAndNil(oAuth2Request__tmp); oAuth2Request = (TElOAuth2Request) oAuth2Request__tmp[0];
							oAuth2Request = FOAuth.process(FHttpClient.getResponseHeaders(), oldBuf);
							// no follow-up request means the token exchange has completed
							if (oAuth2Request == null) {
								FAccessToken = FOAuth.getAccessToken();
								FAccessTokenExpiresAt = FOAuth.getExpiresAt();

								// A refresh token is kept unless the server sends a new one, so an
								// empty value in the response never erases the stored token.
								if (!SBStrUtils.stringIsEmpty(FOAuth.getRefreshToken()))
									FRefreshToken = FOAuth.getRefreshToken();

								// From here on the HTTP client sends the access token as an OAuth2
								// bearer credential on every request.
								FHttpClient.getRequestParameters().setPassword(FAccessToken);
								FHttpClient.setUseOAuth2(true);
								FHttpClient.getRequestParameters().getCustomHeaders().clear();
								Object[] FOAuth__tmp1 = new Object[] {FOAuth}; SBUtils.freeAndNil(FOAuth__tmp1); FOAuth = (TElOAuth2Client) FOAuth__tmp1[0];
								return result;
							}

						} catch (EElOAuth2ServerError e) {
							// Only an "invalid_grant" error is absorbed; every other server error
							// propagates to the caller.
							if (system.fpc_unicodestr_compare_equal(e.getError(), "invalid_grant") != 0)
								throw e;

							// the refresh token was rejected, fall back to a fresh authorization
							String[] FRefreshToken__tmp = new String[] {FRefreshToken}; SBUtils.releaseString(FRefreshToken__tmp); FRefreshToken = FRefreshToken__tmp[0];
						}

					} finally {
						Object[] oAuth2Request__tmp1 = new Object[] {oAuth2Request}; SBUtils.freeAndNil(oAuth2Request__tmp1); oAuth2Request = (TElOAuth2Request) oAuth2Request__tmp1[0];
					}
				}

				// A redirect URL is required only for the interactive flow, so this check comes
				// after the refresh attempt, which can succeed without one.
				if (SBStrUtils.stringIsEmpty(FRedirectURL))
					throw new EElBoxDataStorageError(129030, "Redirect URL must not be empty");

				// start() builds the authorization request; only its URL is kept and the request
				// object is freed straight away.
				oAuth2Request = FOAuth.start();
				try {
					result = oAuth2Request.getURL();
				} finally {
					Object[] oAuth2Request__tmp2 = new Object[] {oAuth2Request}; SBUtils.freeAndNil(oAuth2Request__tmp2); oAuth2Request = (TElOAuth2Request) oAuth2Request__tmp2[0];
				}

				if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
					String[] message = new String[] {""};
					system.fpc_unicodestr_concat(message, "Result: ", result);

					SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
						"StartAuthorization", message[0]);
				}
			}
			return result;
		} catch (Throwable undeclared$) {
			// Checked exceptions thrown inside are rethrown unchanged without being declared.
			throw rethrow$(undeclared$);
		}
	}

	protected final String userComposeUrl(String userId, String additionalPath, String fields)
	{
		String result = null;
		StringBuilder oUrl = null;
		String[] message = new String[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "UserId: ", userId);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserComposeUrl", message[0]);

			message[0] = "";
			system.fpc_unicodestr_concat(message, "AdditionalPath: ", additionalPath);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserComposeUrl", message[0]);

			message[0] = "";
			system.fpc_unicodestr_concat(message, "Fields: ", fields);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserComposeUrl", message[0]);
		}

		oUrl = new StringBuilder("https://api.box.com/2.0/users");
		if (!SBStrUtils.stringIsEmpty(userId)) {
			oUrl.append((char)('/'));
			oUrl.append(userId);
		}

		if (!SBStrUtils.stringIsEmpty(additionalPath))
			oUrl.append(additionalPath);

		// The "?" is always appended, and "&" follows the fields parameter, so callers may append
		// further query parameters directly.
		oUrl.append((char)('?'));
		if (!SBStrUtils.stringIsEmpty(fields)) {
			oUrl.append("fields=");
			oUrl.append(SBEncoding.urlEncode(fields));
			oUrl.append((char)('&'));
		}

		result = oUrl.toString();

		Object[] oUrl__tmp = new Object[] {oUrl}; SBUtils.freeAndNil(oUrl__tmp); oUrl = (StringBuilder) oUrl__tmp[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", result);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserComposeUrl", message[0]);
		}
		return result;
	}

	/**
	 * Creates a user by POST to the users collection. Any status other than 201 is passed to
	 * raiseServerError.
	 */
	protected final TElJsonObject userCreate(TElJsonObject props, String fields)
	{
		TElJsonObject result = null;
		String url = null;
		String[] message = new String[1];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (props != null) {
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Props: ", props.getText());

				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"UserCreate", message[0]);
			}

			message[0] = "";
			system.fpc_unicodestr_concat(message, "Fields: ", fields);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserCreate", message[0]);
		}

		url = userComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, fields);

		TElJsonObject[] resultTmp_ = new TElJsonObject[1];
		resultTmp_[0] = result;
		// The body argument is empty, so the props object is only written to the log and is not
		// sent by this call.
		int processedStatusCode = performPost(url, SBStrUtils.EmptyString, false, resultTmp_);
		result = resultTmp_[0];

		if (processedStatusCode != 201) {
			TElJsonObject[] resultTmp_1 = new TElJsonObject[1];
			resultTmp_1[0] = result;
			raiseServerError(processedStatusCode, resultTmp_1);
			result = resultTmp_1[0];
		}

		String[] urlTmp_ = new String[1];
		urlTmp_[0] = url;
		SBUtils.releaseString(urlTmp_);
		url = urlTmp_[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", result.getText());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserCreate", message[0]);
		}
		return result;
	}

	/**
	 * Deletes a user; only 204 counts as success, and any other status goes to raiseServerError.
	 */
	protected final void userDelete(String userId)
	{
		String url = null;

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			String[] message = new String[] {""};
			system.fpc_unicodestr_concat(message, "UserId: ", userId);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserDelete", message[0]);
		}

		url = userComposeUrl(userId, SBStrUtils.EmptyString, SBStrUtils.EmptyString);

		TElJsonObject[] result__tmp_ = new TElJsonObject[1];
		int processedStatusCode = performDelete(url, SBStrUtils.EmptyString, true, result__tmp_);
		TElJsonObject result = result__tmp_[0];
		if (processedStatusCode != 204) {
			TElJsonObject[] result__tmp_1 = new TElJsonObject[1];
			result__tmp_1[0] = result;
			raiseServerError(processedStatusCode, result__tmp_1);
			result = result__tmp_1[0];
		}

		String[] urlTmp_ = new String[1];
		urlTmp_[0] = url;
		SBUtils.releaseString(urlTmp_);
		url = urlTmp_[0];
	}

	/**
	 * Fetches one user; any status other than 200 goes to raiseServerError. When oObj is given,
	 * the JSON is loaded into it and the method returns null; otherwise the caller owns the
	 * returned object.
	 */
	protected final TElJsonObject userGet(String userId, String fields, TElBoxUser oObj)
	{
		TElJsonObject result = null;
		String url = null;
		String[] message = new String[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "UserId: ", userId);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserGet", message[0]);

			message[0] = "";
			system.fpc_unicodestr_concat(message, "Fields: ", fields);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserGet", message[0]);

			if (oObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"UserGet", "Obj: NULL");
		}

		url = userComposeUrl(userId, SBStrUtils.EmptyString, fields);

		TElJsonObject[] resultTmp_ = new TElJsonObject[1];
		resultTmp_[0] = result;
		int processedStatusCode = performGet(url, SBStrUtils.EmptyString, false, resultTmp_);
		result = resultTmp_[0];
		if (processedStatusCode != 200) {
			TElJsonObject[] resultTmp_1 = new TElJsonObject[1];
			resultTmp_1[0] = result;
			raiseServerError(processedStatusCode, resultTmp_1);
			result = resultTmp_1[0];
		}

		String[] urlTmp_ = new String[1];
		urlTmp_[0] = url;
		SBUtils.releaseString(urlTmp_);
		url = urlTmp_[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", result.getText());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserGet", message[0]);
		}

		// when a target object is given, the JSON is loaded into it and released
		if (oObj != null) {
			try {
				oObj.load(result, true);
			} catch (java.lang.Throwable t) {
				// The JSON is freed even if loading fails, so it is not leaked before the
				// exception propagates.
				Object[] result__tmp = new Object[] {result}; SBUtils.freeAndNil(result__tmp); result = (TElJsonObject) result__tmp[0];
				throw t;
			}
			Object[] result__tmp1 = new Object[] {result}; SBUtils.freeAndNil(result__tmp1); result = (TElJsonObject) result__tmp1[0];
		}
		return result;
	}

	/**
	 * Lists users from the collection endpoint; the caller owns the returned JSON. Any status
	 * other than 200 goes to raiseServerError.
	 */
	protected final TElJsonObject userList(String fields)
	{
		TElJsonObject result = null;
		String url = null;
		String[] message = new String[1];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Fields: ", fields);

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserList", message[0]);
		}
		
		url = userComposeUrl(SBStrUtils.EmptyString, SBStrUtils.EmptyString, fields);

		TElJsonObject[] resultTmp_ = new TElJsonObject[1];
		resultTmp_[0] = result;
		int processedStatusCode = performGet(url, SBStrUtils.EmptyString, false, resultTmp_);
		result = resultTmp_[0];

		if (processedStatusCode != 200) {
			TElJsonObject[] resultTmp_1 = new TElJsonObject[1];
			resultTmp_1[0] = result;
			raiseServerError(processedStatusCode, resultTmp_1);
			result = resultTmp_1[0];
		}

		String[] urlTmp_ = new String[1];
		urlTmp_[0] = url;
		SBUtils.releaseString(urlTmp_);
		url = urlTmp_[0];

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
			message[0] = "";
			system.fpc_unicodestr_concat(message, "Result: ", result.getText());

			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"UserList", message[0]);
		}
		return result;
	}
}
