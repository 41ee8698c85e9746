package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;

import obnorix.Base.EElOAuth2ServerError;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;

public class TElOneDriveDataStorage extends TElCustomDataStorage
{
	protected String FAccessToken = obnorix.Base.SBStrUtils.EmptyString;
	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	/**
	 * 3276800 is 10 × 327680, matching the frame rounding in setChunkedUploadChunkSize.
	 */
	protected long FChunkedUploadChunkSize = 3276800L;
	protected long FChunkedUploadThreshold = 4194304L;
	protected String FClientId = obnorix.Base.SBStrUtils.EmptyString;
	protected String FClientSecret = obnorix.Base.SBStrUtils.EmptyString;
	protected TElOneDriveDrive FDefaultDrive;
	protected TElStringList FDrives = new TElStringList();
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;
	protected TElOAuth2Client FOAuth;
	protected boolean FReadOnly;
	protected String FRedirectUrl;
	protected String FRefreshToken;
	protected TSBOneDriveDrivesUsage FUseCompanyDrives;
	protected TSBOneDriveDrivesUsage FUseGroupsDrives;
	protected TSBOneDriveDrivesUsage FUseUserDrives;

	/**
	 * Rebuilds the drive list from user, company and group sources in that order, then picks a
	 * default drive.
	 */
	public final void refreshDrives()
	{
		String defDriveId;
		TElStringList drives;
		boolean usersDone;
		usersDone = false;
		
		defDriveId = obnorix.Base.SBStrUtils.EmptyString;
		drives = new TElStringList();
		try
		{
			if (FUseUserDrives.fpcOrdinal() != 0)
			{
				String[] driveIdRef = new String[1];
				system.fpc_initialize_array_unicodestring(driveIdRef, 0);
				driveIdRef[0] = defDriveId;
				usersDone = this.loadDrives("me", FUseUserDrives, false, drives, driveIdRef);
				defDriveId = driveIdRef[0];
			}
			// Company and group drives are queried only if loadDrives for the user did not report
			// the set as complete.
			if(!usersDone && FUseCompanyDrives.fpcOrdinal() != 0)
			{
				String companyId = obnorix.Base.SBStrUtils.EmptyString;
				String[] driveIdRef = new String[1];
				system.fpc_initialize_array_unicodestring(driveIdRef, 0);
				driveIdRef[0] = defDriveId;
				usersDone = this.loadDrives(companyId, FUseCompanyDrives, true, drives, driveIdRef);
				defDriveId = driveIdRef[0];
			}
			if (!usersDone && FUseGroupsDrives.fpcOrdinal() != 0)
			{
				// Fall back to the drives of the groups the current account belongs to.
				TElJsonObject gr;
				try
				{
					gr = this.performGet("https://graph.microsoft.com/v1.0/me/memberOf", 200, false);
				}
				catch (EElOneDriveServerError e)
				{
					// A 404 from memberOf is treated as "no groups" rather than an error.
					if (e.getSupplErrorCode() == 404)
					{
						gr = null;
					}
					else
					{
						throw e;
					}
				}
				if (gr != null)
				{
					try
					{
						this.checkODataContext(gr, "https://graph.microsoft.com/v1.0/$metadata#directoryObjects");
						TElJsonArray values;
						values = gr.getArrayIfExists("value");
						if (values != null)
						{
							if (values.getLength() != 0)
							{

								for (int i = 0, stop = values.getLength() - 1; i <= stop; i++)
								{
									TElJsonObject it;
									it = values.getObjectIfExists(i);
									if (it != null)
									{
										if (this.checkODataType(it, "#microsoft.graph.group"))
										{
											String gid;
											gid = it.getStringValue("id", SBStrUtils.EmptyString);
											if (!obnorix.Base.SBStrUtils.stringIsEmpty(gid))
											{
												String[] driveIdRef = new String[1];
												system.fpc_initialize_array_unicodestring(driveIdRef, 0);
												driveIdRef[0] = defDriveId;
												this.loadDrives(gid, FUseGroupsDrives, true, drives, driveIdRef);
												defDriveId = driveIdRef[0];
											}
										}
									}
								}
							}
						}
					}
					finally
					{
						Object[] grRef = {gr};
						SBUtils.freeAndNil(grRef);
						gr = (TElJsonObject) grRef[0];
					}
				}
			}
		}
		catch (Throwable e)
		{
			// Only the partially built list is released on failure; the current drives stay valid.
			this.freeNewDrives(drives);
			Object[] drivesRef = {drives};
			SBUtils.freeAndNil(drivesRef);
			drives = (TElStringList) drivesRef[0];
			throw e;
		}
		// The old list is freed and replaced only after every lookup succeeded. A failure above
		// leaves FDrives and FDefaultDrive untouched.
		Object[] oldDrivesRef = {FDrives};
		SBUtils.freeAndNil(oldDrivesRef);
		FDrives = (TElStringList) oldDrivesRef[0];


		FDrives = drives;
		// A default drive that still exists after the refresh is kept. Otherwise the drive
		// reported by loadDrives is used, then the first drive, or null if the list is empty.
		if (FDefaultDrive == null || this.findDrive(FDefaultDrive.getID()) == null)
		{
			FDefaultDrive = this.findDrive(defDriveId);
			if (FDefaultDrive == null && FDrives.getCount() != 0)
			{
				FDefaultDrive = (TElOneDriveDrive)FDrives.getObject(0);
			}
		}
	}

	protected final void refreshObject(TElOneDriveDataStorageObject obj)
	{
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (obj == null)
			{
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "Obj: NULL");
			}
			else
			{
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "Obj ID: " + obj.getID());
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "RefreshObject", "Obj DriveID: " + obj.getDriveID());
			}
		}

		if (obj == null)
		{
			return;
		}
		TElJsonObject meta;
		meta = this.driveItemGet(obj.getDriveID(), obj.getID());
		try
		{
			obj.load(meta, true);
		}
		finally
		{
			Object[] metaRef = {meta};
			SBUtils.freeAndNil(metaRef);
			meta = (TElJsonObject) metaRef[0];
		}
	}

	protected final void reportProgress(TSBDataStorageProgressFunc progressFunc, TSBDataStorageOperation operation, long total, long progress)
	{
		TSBBoolean cancel = new TSBBoolean();
		TSBDataStorageProgressFunc func = new TSBDataStorageProgressFunc();
		progressFunc.fpcDeepCopy(func);

		// With no callback assigned, progress is not reported and cannot be cancelled.
		if (func.method.code != null)
		{
			TSBBoolean.assign(false).fpcDeepCopy(cancel);
			func.invoke(operation, total, progress, null, cancel);
			
			if (TSBBoolean.assign(cancel))
			{
				// A cancel set by the callback aborts the current operation with error code
				// 129042.
				throw new EElOneDriveDataStorageError(129042, "Operation interrupted by user");
			}
		}
	}

	/**
	 * Asks the upload session how far the server got. A return of 0 means upload from the
	 * beginning; otherwise it is the byte offset to continue from.
	 */
	protected final long resumeUpload(TElOneDriveFile obj)
	{
		long result;
		TElJsonObject jstat;
		int st;
		long offset;
		result = 0L;

		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (obj == null)
			{
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Obj: NULL");
			}
			else
			{
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Obj ID: " + obj.getID());
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Obj DriveID: " + obj.getDriveID());
				SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Obj FUploadSessionUrl: " + obj.FUploadSessionUrl);
			}
		}

		try
		{
			jstat = this.performGet(obj.FUploadSessionUrl, 200, false);
		}
		catch (EElOneDriveServerError e)
		{
			// On a server error, forget the upload session;
			// the upload starts over from scratch.
			String[] urlRef = new String[1];
			system.fpc_initialize_array_unicodestring(urlRef, 0);
			urlRef[0] = obj.FUploadSessionUrl;
			SBUtils.releaseString(urlRef);
			obj.FUploadSessionUrl = urlRef[0];
			return result;
		}
		try
		{
			st = 1;
			// Long.MAX_VALUE marks "no start parsed yet", so the check after the loop can tell if
			// any range yielded an offset.
			offset = Long.MAX_VALUE;


			TElJsonArray ranges;
			ranges = jstat.getArrayIfExists("nextExpectedRanges");
			if (ranges == null)
			{
				// The server did not return next expected
				// range.
				st = 2;
				offset = 0;
			}
			else if (ranges.getLength() != 0)
			{
				st = 0;

				// The lowest start offset among the expected ranges wins. For example, ["26-",
				// "100-200"] gives offset 26, and "-" at position 1 or unparsable starts are
				// skipped.
				for (int i = 0, stop = ranges.getLength() - 1; i <= stop; i++)
				{
					String r;
					int p;
					r = ranges.getStringValue(i, obnorix.Base.SBStrUtils.EmptyString);
					if (!obnorix.Base.SBStrUtils.stringIsEmpty(r))
					{
						p = obnorix.Base.SBStrUtils.stringIndexOf(r, '-');
						if (p >= 1)
						{
							String s;
							long l;
							// The substring is 1-based: for "26-" the hyphen is at p=3, so
							// characters 1..2 give "26".
							s = obnorix.Base.SBStrUtils.stringSubstring(r, 1, p - 1);
							long[] valueRef = new long[1];
							boolean parsed = obnorix.Base.SBStrUtils.tryStrToInt64(s, valueRef);
							l = valueRef[0];
							if (parsed)
							{
								String[] sRef = new String[1];
								system.fpc_initialize_array_unicodestring(sRef, 0);
								sRef[0] = s;
								SBUtils.releaseString(sRef);
								s = sRef[0];
								if (offset > l)
								{
									offset = l;
								}
							}
						}
					}
				}
			}
			else
			{
				// The server returned empty list of next
				// expected ranges. This means that the
				// upload should begin from scratch.
				st = 2;
				offset = 0;
			}
		}
		finally
		{
			Object[] jstatRef = {jstat};
			SBUtils.freeAndNil(jstatRef);
			jstat = (TElJsonObject) jstatRef[0];
		}
		// A parsed range start becomes the resume offset. If ranges were listed but none parsed,
		// the session is cancelled and 0 is returned so the caller restarts.
		if (st == 0)
		{
			if (offset == Long.MAX_VALUE)
			{
				this.cancelUpload(obj);

				if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
				{
					SBDumper.Dumper.writeString((TSBDumperDetailLevel.ddlDebug), ((TSBBaseObject)this).getInternalObjectID(), "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "ResumeUpload", "Result: " + obnorix.Base.SBStrUtils.intToStr(result));
				}

				return result;
			}
			result = offset;
		}
		return result;
	}

	public final void setChunkedUploadChunkSize(long value)
	{
		long frameSize;
		// Negative values are ignored and the previous size is kept.
		if (value < 0)
		{
			return;
		}
		// 62914560 is 192 × 327680, so the cap is itself a whole multiple of the frame size.
		if (value > 62914560L)
		{
			// Cap the chunk size.
			value = 62914560L;
		}
		// The chunk size is rounded down to a multiple of 320 KiB.
		frameSize = value % 327680L;
		if (frameSize != 0)
		{
			FChunkedUploadChunkSize = value - frameSize;
		}
		else
		{
			FChunkedUploadChunkSize = value;
		}
		if (FChunkedUploadChunkSize == 0)
		{
			FChunkedUploadChunkSize = 327680L;
		}
	}

	public final void setHttpClient(TElHTTPSClient value)
	{
		if (FHttpClient != null)
		{
			// The client's output stream is detached before FHttpOutput is freed, so the client
			// never writes into a released stream. A stream the user set on the client is left in
			// place.
			if (FHttpClient.getOutputStream() == FHttpOutput)
			{
				FHttpClient.setOutputStream(null);
			}
			Object[] outputRef = {FHttpOutput};
			SBUtils.freeAndNil(outputRef);
			FHttpOutput = (TElMemoryStream) outputRef[0];
		}
		FHttpClient = value;
	}

	/**
	 * Returns an empty string when an access token is already held or a refresh token silently
	 * produced one. Otherwise returns the authorization URL for the user to open.
	 */
	public final String startAuthorization()
	{
		try
		{
			String result;
			int st;


			TElOAuth2Request req;
			result = obnorix.Base.SBStrUtils.EmptyString;
			Object[] oauthRef = {FOAuth};
			SBUtils.freeAndNil(oauthRef);
			FOAuth = (TElOAuth2Client) oauthRef[0];
			if (obnorix.Base.SBStrUtils.stringIsEmpty(FAccessToken))
			{
				this.closeSession();
				this.checkTransport();
				// OAuth2 is switched off and the password cleared so the token endpoint is called
				// without a stale bearer token.
				FHttpClient.setUseCompression(false);
				FHttpClient.setUseOAuth2(false);
				FHttpClient.getRequestParameters().setPassword(obnorix.Base.SBStrUtils.EmptyString);
				FHttpClient.setMaxRedirections(3);
				FHttpClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
				FHttpClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
				FOAuth = this.createOAuthClient();

				if (!obnorix.Base.SBStrUtils.stringIsEmpty(FRefreshToken))
				{
					FOAuth.setRefreshToken(FRefreshToken);
					st = 0; // Failure.

					req = FOAuth.refresh();
					try
					{
						FHttpClient.getRequestParameters().getCustomHeaders().assign(req.getHeader());
						SBStreams.streamClear(FHttpOutput);
						try
						{
							FHttpClient.post(req.getURL(), req.getBody());
						}
						finally
						{
							// Cleared in finally so the OAuth headers do not carry over to later
							// requests on the shared client.
							FHttpClient.getRequestParameters().getCustomHeaders().clear();
						}
						byte[] res;
						res = SBStreams.streamReadAll(FHttpOutput);
						SBStreams.streamClear(FHttpOutput);
						try
						{
							Object[] reqRef = {req};
							SBUtils.freeAndNil(reqRef);
							req = (TElOAuth2Request) reqRef[0];
							// The previous request is freed before process() may hand back a new
							// one. A non-null result leaves st at 0, so the interactive flow below
							// starts.
							req = FOAuth.process(FHttpClient.getResponseHeaders(), res);
							if (req == null)
							{
								FAccessToken = FOAuth.getAccessToken();
								FAccessTokenExpiresAt = FOAuth.getExpiresAt();
								if (!obnorix.Base.SBStrUtils.stringIsEmpty(FOAuth.getRefreshToken()))
								{
									FRefreshToken = FOAuth.getRefreshToken();
								}
								FHttpClient.getRequestParameters().setPassword(FAccessToken);
								FHttpClient.setUseOAuth2(true);
								FHttpClient.getRequestParameters().getCustomHeaders().clear();
								Object[] clientRef = {FOAuth};
								SBUtils.freeAndNil(clientRef);
								FOAuth = (TElOAuth2Client) clientRef[0];
								this.refreshDrives();
								st = 2; // Success.
							}
						}
						catch (EElOAuth2ServerError serverError)
						{
							// Only this one OAuth error code is absorbed: the stored refresh token
							// is dropped and the interactive flow starts. Any other server error
							// propagates.
							if (system.fpc_unicodestr_compare_equal(serverError.getError(), "\u0069\u006e\u0076\u0061\u006c\u0069\u0064\u005f\u0067\u0072\u0061\u006e\u0074") != 0)
							{
								throw serverError;
							}
							else
							{
								st = 0;
								String[] tokenRef = new String[1];
								system.fpc_initialize_array_unicodestring(tokenRef, 0);
								tokenRef[0] = FRefreshToken;
								SBUtils.releaseString(tokenRef);
								FRefreshToken = tokenRef[0];
							}
						}
					}
					finally
					{
						Object[] reqRef = {req};
						SBUtils.freeAndNil(reqRef);
						req = (TElOAuth2Request) reqRef[0];
					}
					// A successful refresh returns an empty string, meaning no browser step is
					// needed.
					if (st != 0)
					{
						return result;
					}
				}

				req = FOAuth.start();
				try
				{
					result = req.getURL();
				}
				finally
				{
					Object[] reqRef = {req};
					SBUtils.freeAndNil(reqRef);
					req = (TElOAuth2Request) reqRef[0];
				}
			}
			return result;
		}
		catch (Throwable e)
		{
			throw rethrowUnchecked(e);
		}
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getAccessToken()
	{
		return FAccessToken;
	}

	/**
	 * Returns the time of access token expiration.
	 */
	public Date getAccessTokenExpiration()
	{
		return FAccessTokenExpiresAt;
	}

	/**
	 * Returns the size of a chunk used in chunked uploads.
	 */
	public long getChunkedUploadChunkSize()
	{
		return FChunkedUploadChunkSize;
	}

	/**
	 * Returns the object size threshold for chunked uploads.
	 */
	public long getChunkedUploadThreshold()
	{
		return FChunkedUploadThreshold;
	}

	/**
	 * Specifies the OAuth client ID.
	 */
	public String getClientID()
	{
		return FClientId;
	}

	/**
	 * Specifies the OAuth client secret.
	 */
	public String getClientSecret()
	{
		return FClientSecret;
	}

	/**
	 * Returns the default OneDrive drive, selected by refreshDrives.
	 */
	public TElOneDriveDrive getDefaultDrive()
	{
		return FDefaultDrive;
	}

	/**
	 * Points to the HTTP client used to work with Onedrive servers.
	 */
	public TElHTTPSClient getHTTPClient()
	{
		return FHttpClient;
	}

	public boolean getReadOnly()
	{
		return FReadOnly;
	}

	public String getRedirectURL()
	{
		return FRedirectUrl;
	}

	/**
	 * Allows persisting the refresh token between sessions.
	 */
	public String getRefreshToken()
	{
		return FRefreshToken;
	}

	/**
	 * Enables use of company's OneDrive drives.
	 */
	public TSBOneDriveDrivesUsage getUseCompanyDrives()
	{
		return FUseCompanyDrives;
	}

	/**
	 * Enables use of OneDrive drives of the groups
	 * to which current account belongs.
	 */
	public TSBOneDriveDrivesUsage getUseGroupsDrives()
	{
		return FUseGroupsDrives;
	}

	/**
	 * Enables use of per-user OneDrive drives.
	 */
	public TSBOneDriveDrivesUsage getUseUserDrives()
	{
		return FUseUserDrives;
	}

	/**
	 * Sets the object size threshold for chunked uploads.
	 */
	public final void setChunkedUploadThreshold(long value)
	{
		// Negative values are ignored; values above 4194304 are clamped to it.
		if (value < 0)
		{
			return;
		}
		if (value > 4194304)
		{
			// Capped at 4 MiB.
			FChunkedUploadThreshold = 4194304L;
		}
		else
		{
			FChunkedUploadThreshold = value;
		}
	}

	/**
	 * Specifies the OAuth client ID.
	 */
	public void setClientID(String value)
	{
		FClientId = value;
	}

	/**
	 * Specifies the OAuth client secret.
	 */
	public void setClientSecret(String value)
	{
		FClientSecret = value;
	}

	public void setReadOnly(boolean value)
	{
		FReadOnly = value;
	}

	public void setRedirectURL(String value)
	{
		FRedirectUrl = value;
	}

	/**
	 * Allows persisting the refresh token between sessions.
	 */
	public void setRefreshToken(String value)
	{
		FRefreshToken = value;
	}

	/**
	 * Enables use of company's OneDrive drives.
	 */
	public void setUseCompanyDrives(TSBOneDriveDrivesUsage value)
	{
		FUseCompanyDrives = value;
	}

	/**
	 * Enables use of OneDrive drives of the groups
	 * to which current account belongs.
	 */
	public void setUseGroupsDrives(TSBOneDriveDrivesUsage value)
	{
		FUseGroupsDrives = value;
	}

	/**
	 * Enables use of per-user OneDrive drives.
	 */
	public void setUseUserDrives(TSBOneDriveDrivesUsage value)
	{
		FUseUserDrives = value;
	}

	/**
	 * Rethrows a checked Throwable without wrapping it, so callers see the original exception
	 * type.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable e) throws T
	{
		throw (T)e;
	}
}
