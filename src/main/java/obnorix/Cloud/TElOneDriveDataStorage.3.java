package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElDumper;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElOAuth2Client;
import obnorix.Base.TElOAuth2Request;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBaseObject;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElOneDriveDataStorage extends TElCustomDataStorage {

	protected TElOneDriveDrive FDefaultDrive;
	protected String FAccessToken = SBStrUtils.EmptyString;
	protected Date FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	protected TElStringList FDrives = new TElStringList();
	protected TElHTTPSClient FHttpClient;
	protected TElMemoryStream FHttpOutput;
	protected TElOAuth2Client FOAuth;
	protected String FRefreshToken;

	/**
	 * Frees every drive object held in FDrives and empties the list; the default drive reference
	 * is dropped first because it may point into the list.
	 */
	protected final void clearDrives() {
		FDefaultDrive = null;
		int lastIndex = FDrives.getCount() - 1;
		if (lastIndex >= 0) {
			int index = -1;
			do {
				index++;
				TElOneDriveDrive drive = (TElOneDriveDrive) FDrives.getObject(index);
				// The slot is nulled before freeing so the list never holds a reference to a freed
				// drive, even if freeing throws part way.
				FDrives.setObject(index, null);
				Object[] driveRef = new Object[]{drive};
				SBUtils.freeAndNil(driveRef);
				drive = (TElOneDriveDrive) driveRef[0];
			} while (lastIndex > index);
		}
		FDrives.clear();
	}

	/**
	 * Drops drives, the HTTP connection, the OAuth client, the output buffer and the cached access
	 * token. The refresh token is left in place.
	 */
	public final void closeSession() {
		clearDrives();
		if (FHttpClient != null) {
			// The output stream is detached before FHttpOutput is freed below, so the client never
			// writes into a released stream.
			FHttpClient.setOutputStream(null);
			FHttpClient.close(false);
		}
		Object[] oauthRef = new Object[]{FOAuth};
		SBUtils.freeAndNil(oauthRef);
		FOAuth = (TElOAuth2Client) oauthRef[0];
		Object[] outputRef = new Object[]{FHttpOutput};
		SBUtils.freeAndNil(outputRef);
		FHttpOutput = (TElMemoryStream) outputRef[0];
		FAccessToken = SBStrUtils.EmptyString;
		FAccessTokenExpiresAt = SBDateUtils.emptyDateTime();
	}

	public final void completeAuthorization(String code) {
		try {
			byte[] httpBytes = new byte[0];
			// Requires a prior StartAuthorization call, which is what creates FOAuth; an empty or
			// null code is rejected before any network traffic.
			if (FOAuth == null) {
				throw new EElOneDriveDataStorageError(0x1F820, "Authorization not started; call StartAuthorization() method first");
			}

			if (SBStrUtils.stringIsEmpty(code)) {
				throw new EElOneDriveDataStorageError(0x1F822, "Authorization code could not be empty");
			}

			TSBBaseObject pending = new TElOAuth2Request();
			try {
				TElStringList srvRQ = new TElStringList();
				processBlock: {
					try {
						String[] requestLine = new String[1];
						system.fpc_initialize_array_unicodestring(requestLine, 0);
						requestLine[0] = "";
						String[] requestParts = new String[3];
						system.fpc_initialize_array_unicodestring(requestParts, 0);
						// The authorization code is wrapped as a synthetic HTTP request line so
						// the OAuth client can parse it as if it had arrived on a redirect
						// listener; the code is URL-encoded so characters such as '&' or spaces
						// cannot split the query.
						requestParts[0] = "GET /?code=";
						requestParts[1] = SBEncoding.urlEncode(code);
						requestParts[2] = " HTTP/1.1";
						system.fpc_unicodestr_concat_multi(requestLine, requestParts);
						srvRQ.add(requestLine[0]);
						Object[] assignedPending = new Object[]{pending};
						SBUtils.freeAndNil(assignedPending);
						pending = (TSBBaseObject) assignedPending[0];
						// Processing the redirect line carrying the code yields the token request
						// to send; the placeholder request created above is released first so only
						// one instance is held in pending.
						pending = FOAuth.process(srvRQ, SBUtils.emptyArray());
					} finally {
						Object[] srvRQRef = new Object[]{srvRQ};
						SBUtils.freeAndNil(srvRQRef);
						srvRQ = (TElStringList) srvRQRef[0];
					}
					// The headers supplied by the OAuth request are copied only for this POST and
					// cleared in the finally below, so they cannot leak into later requests even
					// when the POST throws.
					FHttpClient.getRequestParameters().getCustomHeaders().assign(((TElOAuth2Request) pending).getHeader());
					// The response body is collected in FHttpOutput, so it is emptied first to
					// keep earlier responses out of the token reply.
					SBStreams.streamClear(FHttpOutput);
					try {
						FHttpClient.post(((TElOAuth2Request) pending).getURL(), ((TElOAuth2Request) pending).getBody());
					} finally {
						FHttpClient.getRequestParameters().getCustomHeaders().clear();
					}
					// The buffer is sized to the whole response; an empty response leaves a
					// zero-length array and skips the read.
					httpBytes = (byte[]) system.fpc_setlength_dynarr_generic(httpBytes, new byte[(int) SBStreams.streamSize(FHttpOutput)], false, true);
					if ((httpBytes != null ? httpBytes.length : 0) > 0) {
						FHttpOutput.setPosition(0L);
						byte[][] bytesRef = new byte[1][];
						system.fpc_initialize_array_dynarr(bytesRef, 0);
						bytesRef[0] = httpBytes;
						SBStreams.streamRead(FHttpOutput, bytesRef, 0, (httpBytes != null ? httpBytes.length : 0));
						httpBytes = bytesRef[0];
						// The stream is cleared after copying so the body is not kept in
						// FHttpOutput once consumed.
						SBStreams.streamClear(FHttpOutput);
					}

					Object[] assignedPending = new Object[]{pending};
					SBUtils.freeAndNil(assignedPending);
					pending = (TSBBaseObject) assignedPending[0];
					// A further request from the OAuth client means the token exchange did not complete
					pending = FOAuth.process(FHttpClient.getResponseHeaders(), httpBytes);
					if (pending != null) {
						throw new EElOneDriveDataStorageError(0x1F81C, "Authorization failed");
					}

					break processBlock;
				}
				byte[][] bytesRef = new byte[1][];
				system.fpc_initialize_array_dynarr(bytesRef, 0);
				bytesRef[0] = httpBytes;
				SBUtils.releaseArray(bytesRef);
				httpBytes = bytesRef[0];
			} finally {
				Object[] pendingRef = new Object[]{pending};
				SBUtils.freeAndNil(pendingRef);
				pending = (TSBBaseObject) pendingRef[0];
			}
			// These values are read only after the exchange succeeded; the access token becomes
			// the client's OAuth2 bearer credential for all later calls.
			FAccessToken = FOAuth.getAccessToken();
			FAccessTokenExpiresAt = FOAuth.getExpiresAt();
			FRefreshToken = FOAuth.getRefreshToken();
			FHttpClient.getRequestParameters().setPassword(FAccessToken);
			FHttpClient.setUseOAuth2(true);
			// The OAuth client is released once tokens are taken, so a second call to
			// completeAuthorization fails with the "not started" error until authorization is
			// started again.
			Object[] oauthRef = new Object[]{FOAuth};
			SBUtils.freeAndNil(oauthRef);
			FOAuth = (TElOAuth2Client) oauthRef[0];
			// The drive list is rebuilt with the new credentials; any exception here propagates
			// through rethrow$ like the checks above.
			refreshDrives();
		} catch (Throwable undeclared$) {
			throw rethrow$(undeclared$);
		}
	}

	/**
	 * Copies Obj into DestFolder under NewName. With a null DestFolder the copy parameters carry
	 * empty drive and folder IDs, leaving the target to dsCopyObject's defaults.
	 */
	protected final void copyObject(TElOneDriveDataStorageObject Obj, TElOneDriveFolder DestFolder, String NewName) {
		Object tmpl = null;
		TElOneDriveCopyParams cp;
		// Debug logging runs only when a dumper exists and its level is nonzero; the null checks
		// keep a missing Obj or DestFolder from failing here.
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper;
				TSBDumperDetailLevel level;
				String[] message;
				if (Obj != null) {
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					String objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Obj DriveID: ", Obj.getDriveID());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Obj ID: ", Obj.getID());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Obj Description: ", Obj.getDescription());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
				}
				if (DestFolder != null) {
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					String objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Destination DriveID: ", DestFolder.getDriveID());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Destination ID: ", DestFolder.getID());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
					dumper = SBDumper.Dumper;
					level = TSBDumperDetailLevel.ddlDebug;
					objectId = getInternalObjectID();
					message = new String[1];
					system.fpc_initialize_array_unicodestring(message, 0);
					message[0] = "";
					system.fpc_unicodestr_concat(message, "Destination Description: ", DestFolder.getDescription());
					dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
				}
				dumper = SBDumper.Dumper;
				level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "NewName: ", NewName);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "CopyObject", message[0]);
			}
		}

		if (DestFolder != null) {
			cp = new TElOneDriveCopyParams(DestFolder.getDriveID(), DestFolder.getID(), NewName);
		} else {
			cp = new TElOneDriveCopyParams(SBStrUtils.EmptyString, SBStrUtils.EmptyString, NewName);
		}

		try {
			// No security handler is passed in; whatever dsCopyObject returns through handlerRef
			// is not used further.
			TElCustomDataStorageSecurityHandler[] handlerRef = new TElCustomDataStorageSecurityHandler[]{null};
			dsCopyObject(Obj, cp, handlerRef, null);
			tmpl = handlerRef[0];
		} finally {
			// The copy parameters are released even if dsCopyObject throws.
			Object[] cpRef = new Object[]{cp};
			SBUtils.freeAndNil(cpRef);
			cp = (TElOneDriveCopyParams) cpRef[0];
		}
	}

	/**
	 * Builds a Microsoft Graph drive URL. An empty driveId targets the signed-in user's drive; a
	 * separator is inserted only when additionalPath lacks a leading '/'. For example, drive "abc"
	 * with "root/children" gives ".../v1.0/drives/abc/root/children", and with "/root" gives
	 * ".../v1.0/drives/abc/root".
	 */
	protected final String driveComposeUrl(String driveId, String additionalPath) {
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "DriveId: ", driveId);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", message[0]);
				dumper = SBDumper.Dumper;
				level = TSBDumperDetailLevel.ddlDebug;
				objectId = getInternalObjectID();
				message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "AdditionalPath: ", additionalPath);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", message[0]);
			}
		}

		String s = !SBStrUtils.stringIsEmpty(driveId) ? SBStrUtils.format("https://graph.microsoft.com/v1.0/drives/%s", new Object[]{driveId}) : "https://graph.microsoft.com/v1.0/me/drive";
		if (!SBStrUtils.stringIsEmpty(additionalPath)) {
			if (!SBStrUtils.stringStartsWith(additionalPath, "/")) {
				String[] joined = new String[1];
				system.fpc_initialize_array_unicodestring(joined, 0);
				joined[0] = s;
				String[] parts = new String[3];
				system.fpc_initialize_array_unicodestring(parts, 0);
				parts[0] = s;
				parts[1] = "/";
				parts[2] = additionalPath;
				system.fpc_unicodestr_concat_multi(joined, parts);
				s = joined[0];
			} else {
				String[] joined = new String[1];
				system.fpc_initialize_array_unicodestring(joined, 0);
				joined[0] = s;
				system.fpc_unicodestr_concat(joined, s, additionalPath);
				s = joined[0];
			}
		}

		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Result: ", s);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrl", message[0]);
			}
		}

		return s;
	}

	/**
	 * An empty ownerId lists all drives, "me" (case-insensitive) the user's drives, and any other
	 * value is taken as a group ID, e.g. "g1" gives ".../v1.0/groups/g1/drives".
	 */
	protected final String driveComposeUrlForAllDrives(String ownerId) {
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "OwnerId: ", ownerId);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForAllDrives", message[0]);
			}
		}

		String s = "https://graph.microsoft.com/v1.0/drives";
		if (!SBStrUtils.stringIsEmpty(ownerId)) {
			if (!SBStrUtils.stringEquals(ownerId, "me", true)) {
				s = SBStrUtils.format("https://graph.microsoft.com/v1.0/groups/%s/drives", new Object[]{ownerId});
			} else {
				s = "https://graph.microsoft.com/v1.0/me/drives";
			}
		}

		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Result: ", s);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForAllDrives", message[0]);
			}
		}

		return s;
	}

	/**
	 * Same owner rules as driveComposeUrlForAllDrives, but addresses the single default drive; an
	 * empty ownerId uses the bare ".../v1.0/drive" endpoint.
	 */
	protected final String driveComposeUrlForDefaultDrive(String ownerId) {
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "OwnerId: ", ownerId);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForDefaultDrive", message[0]);
			}
		}

		String s = "https://graph.microsoft.com/v1.0/drive";
		if (!SBStrUtils.stringIsEmpty(ownerId)) {
			if (!SBStrUtils.stringEquals(ownerId, "me", true)) {
				s = SBStrUtils.format("https://graph.microsoft.com/v1.0/groups/%s/drive", new Object[]{ownerId});
			} else {
				s = "https://graph.microsoft.com/v1.0/me/drive";
			}
		}

		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Result: ", s);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveComposeUrlForDefaultDrive", message[0]);
			}
		}

		return s;
	}

	/**
	 * Fetches the drive's metadata and expects status 200; the result may be null, which is why it
	 * is checked before being logged.
	 */
	protected final TElJsonObject driveGet(String driveId) {
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "DriveId: ", driveId);
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveGet", message[0]);
			}
		}

		String s = driveComposeUrl(driveId, SBStrUtils.EmptyString);
		TElJsonObject result = performGet(s, 200, false);
		String[] urlRef = new String[1];
		system.fpc_initialize_array_unicodestring(urlRef, 0);
		urlRef[0] = s;
		SBUtils.releaseString(urlRef);
		s = urlRef[0];
		if (SBDumper.Dumper != null) {
			if (SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null) {
				TElDumper dumper = SBDumper.Dumper;
				TSBDumperDetailLevel level = TSBDumperDetailLevel.ddlDebug;
				String objectId = getInternalObjectID();
				String[] message = new String[1];
				system.fpc_initialize_array_unicodestring(message, 0);
				message[0] = "";
				system.fpc_unicodestr_concat(message, "Result: ", result.getText());
				dumper.writeString(level, objectId, "Cloud", "SBOneDriveDataStorage", "TElOneDriveDataStorage", "DriveGet", message[0]);
			}
		}

		return result;
	}
}
