package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.ArrayList;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBThreading;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonArray;
import obnorix.Base.TElJsonEntity;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElSet;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBBoolean;
import obnorix.Base.TSBInteger;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBString;
import obnorix.HTTPClient.TElHTTPSClient;

/**
 * Data storage over the Dropbox API v2 (files, sharing and users endpoints). Requests carry the
 * OAuth2 access token as a bearer token. Written from the calls its files, folders, shared objects
 * and account info make. Security metadata of protected files is kept in metadata objects under
 * FMetadataFolder, at the path of the file they belong to.
 */
public class TElDropboxDataStorage extends TElCustomDataStorage
{
	// uploads above this size go through an upload session
	static final long CMaxSingleUpload = 150L * 1024L * 1024L;
	/**
	 * Session chunk size, 8 * 1024 * 1024 = 8388608 bytes. Every append except the last carries
	 * exactly this many bytes. For example, a 157286401-byte upload (one byte over the
	 * single-upload limit) goes as 18 full chunks and then one chunk of 6291457 bytes.
	 */
	static final int CUploadChunk = 8 * 1024 * 1024;

	protected TElHTTPSClient FHTTPClient;
	protected String FAccessToken = SBStrUtils.EmptyString;
	protected String FMetadataFolder = "/.sbmetadata";
	protected TElMemoryStream FOutput = new TElMemoryStream();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElDropboxDataStorage()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		Object[] outRef = { FOutput };
		// freeAndNil works through an array slot, so the result is written back to clear the
		// field.
		SBUtils.freeAndNil(outRef);
		FOutput = (TElMemoryStream) outRef[0];
		super.Destroy();
	}

	// ---------------------------------------------------------------- request core

	protected final void checkTransport()
	{
		if (FHTTPClient == null)
			throw new EElDropboxDataStorageError(129039, SBDropboxDataStorage.SHttpClientNotFound);
		// The access token is sent as the password with OAuth2 enabled, which makes it the bearer
		// token.
		FHTTPClient.getRequestParameters().setPassword(FAccessToken);
		FHTTPClient.setUseOAuth2(true);
		// Headers left over from an earlier content call are cleared before every request.
		FHTTPClient.getRequestParameters().getCustomHeaders().clear();
	}

	// JSON text for the Dropbox-API-Arg header: characters above 0x7E are written as \\uXXXX.
	static final String headerJson(TElJsonObject args)
	{
		String s = args.getText();
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++)
		{
			char c = s.charAt(i);
			if (c > 0x7E)
				sb.append(String.format("\\u%04x", (int) c));
			else
				sb.append(c);
		}
		return sb.toString();
	}

	protected final String responseHeader(String name)
	{
		TElStringList headers = FHTTPClient.getResponseHeaders();
		for (int i = 0; i < headers.getCount(); i++)
		{
			String line = headers.getString(i);
			int p = line.indexOf(':');
			// Header names compare case-insensitively. Lines without a colon, or starting with
			// one, are skipped.
			if (p > 0 && line.substring(0, p).trim().equalsIgnoreCase(name))
				return line.substring(p + 1).trim();
		}
		return SBStrUtils.EmptyString;
	}

	static final TElJsonObject parseJson(byte[] data)
	{
		if (data == null || data.length == 0)
			return null;
		TElJsonEntity e = TElJsonEntity.read(data);
		if (e instanceof TElJsonObject)
			return (TElJsonObject) e;
		// A parsed value that is not an object is freed before the error is raised.
		if (e != null)
			e.Free();
		throw new EElDropboxDataStorageError(129069, "Invalid server response received");
	}

	static final byte[] streamBytes(TElMemoryStream s)
	{
		byte[] buf = new byte[(int) SBStreams.streamSize(s)];
		s.setPosition(0L);
		s.read(buf, 0, buf.length);
		return buf;
	}

	// Raises the server error for a failed request; 409 carries the API error object.
	protected final void raiseServerError(int status, byte[] body)
	{
		String reason = FHTTPClient.getServerReasonPhrase();
		TElJsonObject err = null;
		try
		{
			// A body that cannot be parsed as JSON is reported as raw UTF-8 text instead.
			err = parseJson(body);
		}
		catch (RuntimeException e)
		{
			err = null;
		}
		if (err != null)
			throw new EElDropboxServerError(status, reason, err);
		throw new EElDropboxServerError(status, reason, SBStrUtils.utf8ToStr(body == null ? new byte[0] : body));
	}

	/**
	 * RPC endpoint call: POST of the JSON arguments, JSON result. A 409 (API error) gives null
	 * when allowConflict is set; other failures raise EElDropboxServerError.
	 */
	protected final TElJsonObject rpc(String url, TElJsonObject args, boolean allowConflict)
	{
		checkTransport();
		// The shared buffer is emptied so bytes from the previous response cannot mix into this
		// one.
		FOutput.setLength(0L);
		FHTTPClient.setOutputStream(FOutput);
		int status;
		try
		{
			if (args != null)
			{
				FHTTPClient.getRequestParameters().setContentType(SBDropboxDataStorage.CApplicationJson);
				status = FHTTPClient.post(url, SBStrUtils.strToUTF8(args.getText()));
			}
			else
			{
				FHTTPClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
				status = FHTTPClient.post(url);
			}
		}
		finally
		{
			// rpc takes ownership of args and frees it even when the request throws, so callers
			// must not touch args after passing it.
			if (args != null)
				args.Free();
		}
		byte[] body = streamBytes(FOutput);
		// Any 409 counts here, not only "not found". With allowConflict every API error comes back
		// as null, and objectExists and the metadata-object deletes rely on that.
		if (status == 409 && allowConflict)
			return null;
		if (status < 200 || status > 299)
			raiseServerError(status, body);
		// An empty 2xx body gives null rather than an error.
		return parseJson(body);
	}

	/**
	 * Content endpoint call: the arguments go in the Dropbox-API-Arg header, the body is upload
	 * (may be null) and the returned content goes to output (may be null). Returns the
	 * Dropbox-API-Result object, or null when there is none.
	 */
	protected final TElJsonObject content(String url, TElJsonObject args, byte[] upload, TElStream output, String range)
	{
		checkTransport();
		FHTTPClient.getRequestParameters().getCustomHeaders().add("Dropbox-API-Arg: " + headerJson(args));
		// args is consumed here, before the request. It must not be null, and callers must not
		// reuse it.
		args.Free();
		if (!SBStrUtils.stringIsEmpty(range))
			FHTTPClient.getRequestParameters().getCustomHeaders().add("Range: " + range);
		FOutput.setLength(0L);
		// A caller's stream receives data only after a 2xx status. The response first goes to a
		// temporary stream, so an error body never lands in the caller's output.
		TElMemoryStream target = (output == null) ? FOutput : new TElMemoryStream();
		FHTTPClient.setOutputStream(target);
		int status;
		try
		{
			if (upload != null)
			{
				FHTTPClient.getRequestParameters().setContentType(SBDropboxDataStorage.CApplicationOctetStream);
				status = FHTTPClient.post(url, upload);
			}
			else
			{
				FHTTPClient.getRequestParameters().setContentType(SBStrUtils.EmptyString);
				status = FHTTPClient.post(url);
			}
			if (status < 200 || status > 299)
				raiseServerError(status, streamBytes(target == FOutput ? FOutput : target));
			if (output != null)
			{
				target.setPosition(0L);
				SBStreams.copyStream(target, output, SBStreams.streamSize(target));
			}
		}
		finally
		{
			// Dropbox-API-Arg and Range are cleared even on failure, so they cannot leak into the
			// next request on the shared client.
			FHTTPClient.getRequestParameters().getCustomHeaders().clear();
			if (target != FOutput)
				target.Free();
		}
		// Response headers are unaffected by the request-header clear above. Download endpoints
		// return their metadata here, while upload endpoints return it as the JSON body in
		// FOutput.
		String result = responseHeader("Dropbox-API-Result");
		if (!SBStrUtils.stringIsEmpty(result))
			return parseJson(SBStrUtils.strToUTF8(result));
		// The body is parsed only when it went to FOutput. A caller-supplied stream holds file
		// content, not JSON.
		if (output == null && SBStreams.streamSize(FOutput) > 0)
			return parseJson(streamBytes(FOutput));
		return null;
	}

	static final TElJsonObject json(String... namesAndValues)
	{
		TElJsonObject o = new TElJsonObject();
		// Names and values are taken in pairs, and an odd trailing name is dropped: json("a", "1",
		// "b") gives {"a":"1"}.
		for (int i = 0; i + 1 < namesAndValues.length; i += 2)
			o.setStringValue(namesAndValues[i], namesAndValues[i + 1]);
		return o;
	}

	static final TElJsonObject tag(String value)
	{
		return json(".tag", value);
	}

	// A member selector: an e-mail address when the value has an '@', else a Dropbox account ID.
	static final TElJsonObject member(String user)
	{
		// A null user goes out as dropbox_id with a null value.
		if (user != null && user.indexOf((char) SBDropboxDataStorage.CEmailAt) >= 0)
			return json(".tag", "email", "email", user);
		return json(".tag", "dropbox_id", "dropbox_id", user);
	}

	// Waits for an asynchronous sharing job; returns the final status object.
	protected final TElJsonObject waitForJob(String checkUrl, TElJsonObject started)
	{
		// waitForJob owns started and frees every intermediate status. The caller owns only the
		// returned object, which may be null.
		TElJsonObject status = started;
		long waited = 0;
		while (status != null && SBStrUtils.stringEquals(status.getStringValue(".tag", ""), SBDropboxDataStorage.CAsyncJobID))
		{
			// The job ID is read before the status holding it is freed.
			String job = status.getStringValue(SBDropboxDataStorage.CAsyncJobID, "");
			status.Free();
			status = null;
			// waited counts only sleep periods, not request time, so the real wait is longer than
			// the timeout. The check runs before each sleep.
			if (waited >= SBDropboxDataStorage.SB_DEF_ASYNC_OPERATION_TIMEOUT)
				throw new EElDropboxDataStorageError(129070, "Asynchronous operation timed out");
			SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
			waited += SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD;
			// allowConflict is false, so an API error while polling is raised rather than read as
			// null.
			TElJsonObject next = rpc(checkUrl, json(SBDropboxDataStorage.CAsyncJobID, job), false);
			while (next != null && SBStrUtils.stringEquals(next.getStringValue(".tag", ""), "in_progress"))
			{
				next.Free();
				if (waited >= SBDropboxDataStorage.SB_DEF_ASYNC_OPERATION_TIMEOUT)
					throw new EElDropboxDataStorageError(129070, "Asynchronous operation timed out");
				SBThreading.sleep(SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD);
				waited += SBDropboxDataStorage.SB_ASYNC_WAITING_SLEEP_PERIOD;
				next = rpc(checkUrl, json(SBDropboxDataStorage.CAsyncJobID, job), false);
			}
			// The outer condition is checked again, so a status that names yet another job is
			// followed too.
			status = next;
		}
		if (status != null && SBStrUtils.stringEquals(status.getStringValue(".tag", ""), "failed"))
		{
			// The failure text is taken before the status is freed and travels in the exception as
			// a 409.
			String text = status.getText();
			status.Free();
			throw new EElDropboxServerError(409, "Asynchronous operation failed", text);
		}
		return status;
	}

	static final void freeJson(TElJsonObject o)
	{
		if (o != null)
			o.Free();
	}

	static final String parentPath(String path)
	{
		int i = (path == null) ? -1 : path.lastIndexOf('/');
		// Examples: "/a/b" gives "/a"; "/a", "a" and null give "". Callers append "/" + name, so a
		// root-level object gets a sibling path like "/name".
		return (i <= 0) ? "" : path.substring(0, i);
	}

	// Makes the object for a metadata entry of the given tag (file, folder or deleted), or null.
	protected final TElDropboxDataStorageFileSystemObject objectFromJson(TElJsonObject md)
	{
		String t = md.getStringValue(".tag", "");
		TElDropboxDataStorageFileSystemObject obj;
		if (SBStrUtils.stringEquals(t, "file"))
			obj = new TElDropboxDataStorageFile(this);
		else if (SBStrUtils.stringEquals(t, "folder"))
			obj = new TElDropboxDataStorageFolder(this);
		else if (SBStrUtils.stringEquals(t, SBDropboxDataStorage.CDeleted))
			obj = new TElDropboxDataStorageDeletedObject(this);
		else
			return null;
		obj.loadFromJSON(md);
		return obj;
	}

	// ---------------------------------------------------------------- metadata objects

	protected final String metadataPath(String path)
	{
		// The path is expected to start with '/': "/docs/a.txt" gives "/.sbmetadata/docs/a.txt".
		// Without the slash the name runs into the folder name ("/.sbmetadataa.txt").
		return FMetadataFolder + path;
	}

	public final boolean isMetadataDirectory(String path)
	{
		return (path != null) && path.equalsIgnoreCase(FMetadataFolder);
	}

	public final boolean isMetadataObject(String path)
	{
		// Compared case-insensitively, matching the lower-cased paths listed entries carry. The
		// folder itself does not match; isMetadataDirectory covers that.
		return (path != null) && path.toLowerCase().startsWith(FMetadataFolder.toLowerCase() + "/");
	}

	// ---------------------------------------------------------------- files and folders

	public final boolean objectExists(String path)
	{
		TElJsonObject md = rpc(SBDropboxDataStorage.DropboxGetMetadataUrl, json("path", path), true);
		freeJson(md);
		return md != null;
	}

	protected final void refresh(TElDropboxDataStorageFileSystemObject obj, boolean includeDeleted)
	{
		TElJsonObject args = json("path", obj.FPathLower);
		args.setBooleanValue("include_deleted", includeDeleted);
		TElJsonObject md = rpc(SBDropboxDataStorage.DropboxGetMetadataUrl, args, false);
		try
		{
			obj.loadFromJSON(md);
		}
		finally
		{
			freeJson(md);
		}
	}

	public final void refreshObject(TElDropboxDataStorageFile obj)
	{
		refresh(obj, false);
	}

	public final void refreshObject(TElDropboxDataStorageFolder obj)
	{
		refresh(obj, false);
	}

	public final void refreshObject(TElDropboxDataStorageDeletedObject obj)
	{
		refresh(obj, true);
	}

	// Deletes the object and, when there is one, its metadata object.
	public final void deleteObject(String path)
	{
		freeJson(rpc(SBDropboxDataStorage.DropboxDeleteUrl, json("path", path), false));
		// The object is deleted first, so a failing delete leaves its metadata object in place. A
		// missing metadata object is not an error.
		freeJson(rpc(SBDropboxDataStorage.DropboxDeleteUrl, json("path", metadataPath(path)), true));
	}

	public final void deleteObjectPermanently(String path)
	{
		freeJson(rpc(SBDropboxDataStorage.DropboxPermanentlyDeleteUrl, json("path", path), false));
		freeJson(rpc(SBDropboxDataStorage.DropboxPermanentlyDeleteUrl, json("path", metadataPath(path)), true));
	}

	public final TElCustomDataStorageObject copyObject(String fromPath, String toPath, TElCustomDataStorageSecurityHandler handler)
	{
		return copyObject(fromPath, toPath, false, false, handler);
	}

	/**
	 * Without a handler the service copies the object (and its metadata object). With a handler
	 * the file is read (decrypted when protected) and written to toPath through the handler.
	 */
	public final TElCustomDataStorageObject copyObject(String fromPath, String toPath, boolean allowSharedFolder, boolean autorename, TElCustomDataStorageSecurityHandler handler)
	{
		if (handler == null)
		{
			TElJsonObject args = json("from_path", fromPath, "to_path", toPath);
			args.setBooleanValue(SBDropboxDataStorage.CAllowSharedFolder, allowSharedFolder);
			args.setBooleanValue(SBDropboxDataStorage.CAutoRename, autorename);
			TElJsonObject md = rpc(SBDropboxDataStorage.DropboxCopyUrl, args, false);
			try
			{
				TElDropboxDataStorageFileSystemObject result = objectFromJson(md);
				// The metadata object follows the path the service reports, which differs from
				// toPath when autorename applied. This costs an extra existence request.
				if (result != null && objectExists(metadataPath(fromPath)))
					freeJson(rpc(SBDropboxDataStorage.DropboxCopyUrl, json("from_path", metadataPath(fromPath), "to_path", metadataPath(result.FPathLower)), false));
				return result;
			}
			finally
			{
				freeJson(md);
			}
		}
		// With a handler the whole file is held in memory while it is re-encoded.
		TElMemoryStream buf = new TElMemoryStream();
		try
		{
			readObject(fromPath, buf);
			buf.setPosition(0L);
			// No write mode is given, so the target is overwritten (see commitInfo).
			writeObject(toPath, "", null, "", autorename, null, false, buf, handler);
			TElJsonObject md = rpc(SBDropboxDataStorage.DropboxGetMetadataUrl, json("path", toPath), false);
			try
			{
				return objectFromJson(md);
			}
			finally
			{
				freeJson(md);
			}
		}
		catch (ClassNotFoundException e)
		{
			// readObject and writeObject declare ClassNotFoundException; it is rethrown as the
			// storage error.
			throw new EElDropboxDataStorageError(e.getMessage());
		}
		finally
		{
			buf.Free();
		}
	}

	public final String createCopyReference(String path)
	{
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxCopyReferenceGetUrl, json("path", path), false);
		try
		{
			String ref = (r == null) ? "" : r.getStringValue(SBDropboxDataStorage.CCopyReference, "");
			if (SBStrUtils.stringIsEmpty(ref))
				throw new EElDropboxDataStorageError(SBDropboxDataStorage.SFailedToGetCopyRef);
			return ref;
		}
		finally
		{
			freeJson(r);
		}
	}

	// Moves the object and its metadata object; returns the new metadata.
	protected final TElJsonObject move(String fromPath, String toPath, boolean allowSharedFolder, boolean autorename)
	{
		TElJsonObject args = json("from_path", fromPath, "to_path", toPath);
		args.setBooleanValue(SBDropboxDataStorage.CAllowSharedFolder, allowSharedFolder);
		args.setBooleanValue(SBDropboxDataStorage.CAutoRename, autorename);
		TElJsonObject md = rpc(SBDropboxDataStorage.DropboxMoveUrl, args, false);
		// The main move goes first. The metadata object then moves to the path_lower the service
		// reports, or to toPath when that is absent.
		if (objectExists(metadataPath(fromPath)))
			freeJson(rpc(SBDropboxDataStorage.DropboxMoveUrl, json("from_path", metadataPath(fromPath), "to_path", metadataPath(md.getStringValue("path_lower", toPath))), false));
		return md;
	}

	public final void renameObject(String path, String newName)
	{
		freeJson(move(path, parentPath(path) + "/" + newName, false, false));
	}

	public final void renameObject(TElDropboxDataStorageFolder folder, String newName)
	{
		TElJsonObject md = move(folder.FPathLower, parentPath(folder.FPathLower) + "/" + newName, false, false);
		try
		{
			folder.loadFromJSON(md);
		}
		finally
		{
			freeJson(md);
		}
	}

	public final void renameObject(String path, String newPath, boolean allowSharedFolder, boolean autorename)
	{
		freeJson(move(path, newPath, allowSharedFolder, autorename));
	}

	// ---------------------------------------------------------------- read / write

	public final void writeObject(String path, TElStream buffer, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		writeObject(path, "", null, "", false, null, false, buffer, handler);
	}

	/**
	 * Uploads to path, or to a sibling called newName when one is given. writeMode by ordinal:
	 * 0 add, 1 overwrite, 2 update (to clientModifiedRev); null means overwrite.
	 */
	public final void writeObject(String path, String newName, TSBDropboxDataStorageWriteMode writeMode, String clientModifiedRev,
			boolean autorename, Date clientModified, boolean mute, TElStream buffer, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		// newName names a sibling in the same parent, so at root level the target becomes "/" +
		// newName.
		String target = SBStrUtils.stringIsEmpty(newName) ? path : parentPath(path) + "/" + newName;
		TElDropboxDataStorageFile obj = new TElDropboxDataStorageFile(this);
		TElDropboxObjectWriteParams args = new TElDropboxObjectWriteParams(target, TSBDropboxDataStorageIdentifierType.ditPath, "", writeMode,
				clientModifiedRev, autorename, clientModified, mute, null);
		try
		{
			// dsWriteObject reaches the service path only through FPathLower.
			obj.FPathLower = target;
			dsWriteObject(buffer, 0L, obj, args, handler);
		}
		finally
		{
			// The temporary object and parameters are freed whether or not the upload succeeded.
			obj.Free();
			args.Free();
		}
	}

	public final void readObject(String path, TElStream buffer) throws ClassNotFoundException
	{
		TElDropboxDataStorageFile obj = new TElDropboxDataStorageFile(this);
		try
		{
			obj.FPathLower = path;
			readObject(obj, buffer);
		}
		finally
		{
			obj.Free();
		}
	}

	public final void readBlock(String path, TElStream buffer, long blockSize, long startOffset, long[] bytesRead)
	{
		TElDropboxDataStorageFile obj = new TElDropboxDataStorageFile(this);
		try
		{
			obj.FPathLower = path;
			TSBLong read = new TSBLong();
			read.value = bytesRead[0];
			// The arguments are passed offset first, then size.
			readBlock(obj, buffer, startOffset, blockSize, read);
			bytesRead[0] = read.value;
		}
		finally
		{
			obj.Free();
		}
	}

	public final void getPreview(String path, TElStream stream)
	{
		freeJson(content(SBDropboxDataStorage.DropboxGetPreviewUrl, json("path", path), null, stream, null));
	}

	public final String getDirectLink(String path)
	{
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxGetTempLinkUrl, json("path", path), false);
		try
		{
			return r.getStringValue("link", "");
		}
		finally
		{
			freeJson(r);
		}
	}

	public final void getThumbnail(String path, String format, TSBDropboxImageSize size, TElStream stream)
	{
		TElJsonObject args = json("path", path);
		args.setObject("format", tag(format));
		args.setObject("size", tag(SBDropboxDataStorage.imageSizeToStr(size)));
		freeJson(content(SBDropboxDataStorage.DropboxGetThumbnailUrl, args, null, stream, null));
	}

	public final void restoreObject(String path, String rev)
	{
		freeJson(rpc(SBDropboxDataStorage.DropboxRestoreUrl, json("path", path, "rev", rev), false));
	}

	public final void listRevisions(String path, TElDataStorageObjectList list)
	{
		listRevisions(path, 100, list, new TSBBoolean());
	}

	public final void listRevisions(String path, int limit, TElDataStorageObjectList list, TSBBoolean hasMoreRevisions)
	{
		TElJsonObject args = json("path", path);
		args.setIntegerValue("limit", limit);
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxListRevisionsUrl, args, false);
		try
		{
			TElJsonArray entries = r.getArrayIfExists(SBDropboxDataStorage.CEntries);
			for (int i = 0; entries != null && i < entries.getLength(); i++)
			{
				TElDropboxDataStorageFile f = new TElDropboxDataStorageFile(this);
				f.loadFromJSON(entries.getObject(i));
				list.add(f);
			}
			hasMoreRevisions.value = r.getBooleanValue(SBDropboxDataStorage.CHasMore, false);
		}
		finally
		{
			freeJson(r);
		}
	}

	// Lists a folder (all pages); metadata objects and the metadata folder are left out.
	public final void list(TElDropboxDataStorageFolder folder, TElDataStorageObjectList target)
	{
		// The root "/" is sent as the empty path, which is how the API names the root folder.
		String path = SBStrUtils.stringEquals(folder.FPathLower, "/") ? "" : folder.FPathLower;
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxListFolderUrl, json("path", path), false);
		while (true)
		{
			boolean more;
			String cursor;
			try
			{
				TElJsonArray entries = r.getArrayIfExists(SBDropboxDataStorage.CEntries);
				for (int i = 0; entries != null && i < entries.getLength(); i++)
				{
					TElDropboxDataStorageFileSystemObject obj = objectFromJson(entries.getObject(i));
					if (obj == null)
						continue;
					// Only listed objects are owned by target. Filtered entries are freed here.
					if (isMetadataDirectory(obj.FPathLower) || isMetadataObject(obj.FPathLower))
						obj.Free();
					else
						target.add(obj);
				}
				// has_more and the cursor are read before r is freed by the finally below.
				more = r.getBooleanValue(SBDropboxDataStorage.CHasMore, false);
				cursor = r.getStringValue(SBDropboxDataStorage.CCursor, "");
			}
			finally
			{
				freeJson(r);
			}
			if (!more)
				break;
			r = rpc(SBDropboxDataStorage.DropboxListFolderContinueUrl, json(SBDropboxDataStorage.CCursor, cursor), false);
		}
	}

	// ---------------------------------------------------------------- search

	public final void search(String path, String query, TElDataStorageObjectList target)
	{
		searchAll(path, query, null, false, target);
	}

	public final void search(String path, String query, TSBDropboxSearchMode mode, TElDataStorageObjectList target)
	{
		searchAll(path, query, mode, false, target);
	}

	// With addChildren, the contents of every matching folder are added after it.
	public final void search(String path, String query, boolean addChildren, TElDataStorageObjectList target)
	{
		searchAll(path, query, null, addChildren, target);
	}

	protected final void searchAll(String path, String query, TSBDropboxSearchMode mode, boolean addChildren, TElDataStorageObjectList target)
	{
		TSBBoolean more = new TSBBoolean();
		TSBInteger next = new TSBInteger();
		int start = 0;
		do
		{
			// The count is taken before the page is added, so only this page's results are scanned
			// for folders.
			int before = target.getCount();
			search(path, query, start, 100, mode, target, more, next);
			if (addChildren)
				for (int i = before, n = target.getCount(); i < n; i++)
					if (target.getObject(i) instanceof TElDropboxDataStorageFolder)
						list((TElDropboxDataStorageFolder) target.getObject(i), target);
			// The next page starts where the service says this one ended.
			start = next.value;
		}
		while (more.value);
	}

	public final void search(String path, String query, int startPosition, int maxHits, TSBDropboxSearchMode mode, TElDataStorageObjectList target,
			TSBBoolean hasMoreData, TSBInteger nextStartPosition)
	{
		TElJsonObject args = json("path", SBStrUtils.stringEquals(path, "/") ? "" : path, "query", query);
		args.setIntegerValue("start", startPosition);
		args.setIntegerValue("max_results", maxHits);
		if (mode != null)
			args.setObject("mode", tag(SBDropboxDataStorage.searchModeToStr(mode)));
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxSearchUrl, args, false);
		try
		{
			TElJsonArray matches = r.getArrayIfExists(SBDropboxDataStorage.CMatches);
			for (int i = 0; matches != null && i < matches.getLength(); i++)
			{
				TElJsonObject md = matches.getObject(i).getObjectIfExists(SBDropboxDataStorage.CMetadata);
				TElDropboxDataStorageFileSystemObject obj = (md == null) ? null : objectFromJson(md);
				if (obj == null)
					continue;
				if (isMetadataDirectory(obj.FPathLower) || isMetadataObject(obj.FPathLower))
					obj.Free();
				else
					target.add(obj);
			}
			hasMoreData.value = r.getBooleanValue(SBDropboxDataStorage.CMore, false);
			// If the response omits "start", the page's own start position is kept.
			nextStartPosition.value = (int) r.getIntegerValue("start", startPosition);
		}
		finally
		{
			freeJson(r);
		}
	}

	// ---------------------------------------------------------------- file sharing

	public final void inviteFileUsers(String fileID, TElStringList users, String message, boolean quiet, boolean addMessageAsComment, TSBDropboxObjectAccessLevel accessLevel)
	{
		TElJsonObject args = json("file", fileID);
		TElJsonArray members = new TElJsonArray();
		for (int i = 0; i < users.getCount(); i++)
			members.append(member(users.getString(i)));
		args.setValue("members", members);
		if (!SBStrUtils.stringIsEmpty(message))
			args.setStringValue(SBDropboxDataStorage.CCustomMessage, message);
		args.setBooleanValue("quiet", quiet);
		args.setObject(SBDropboxDataStorage.CAccessLevel, tag(SBDropboxDataStorage.objectAccessLevelToStr(accessLevel)));
		args.setBooleanValue(SBDropboxDataStorage.CAddMessageAsComment, addMessageAsComment);
		freeJson(rpc(SBDropboxDataStorage.DropboxAddFileMemberUrl, args, false));
	}

	public final void removeFileUser(String fileID, String user)
	{
		TElJsonObject args = json("file", fileID);
		args.setObject("member", member(user));
		freeJson(rpc(SBDropboxDataStorage.DropboxSharing + "/remove_file_member_2", args, false));
	}

	public final void unshareFile(String fileID)
	{
		freeJson(rpc(SBDropboxDataStorage.DropboxUnshareFileUrl, json("file", fileID), false));
	}

	public final void updateFileUser(String fileID, String user, TSBDropboxObjectAccessLevel accessLevel)
	{
		TElJsonObject args = json("file", fileID);
		args.setObject("member", member(user));
		args.setObject(SBDropboxDataStorage.CAccessLevel, tag(SBDropboxDataStorage.objectAccessLevelToStr(accessLevel)));
		freeJson(rpc(SBDropboxDataStorage.DropboxUpdateFileMemberUrl, args, false));
	}

	public final void relinquishFileAccess(String fileID)
	{
		freeJson(rpc(SBDropboxDataStorage.DropboxRelinquishFileMembershipUrl, json("file", fileID), false));
	}

	// Adds the users, groups and invitees of a members listing to list.
	static final void addMembers(TElJsonObject r, ArrayList list)
	{
		TElJsonArray a = r.getArrayIfExists(SBDropboxDataStorage.CUsers);
		for (int i = 0; a != null && i < a.getLength(); i++)
		{
			TElDropboxUserMembershipInfo m = new TElDropboxUserMembershipInfo();
			m.loadFromJSON(a.getObject(i));
			list.add_2(m);
		}
		a = r.getArrayIfExists(SBDropboxDataStorage.CGroups);
		for (int i = 0; a != null && i < a.getLength(); i++)
		{
			TElDropboxGroupMembershipInfo m = new TElDropboxGroupMembershipInfo();
			m.loadFromJSON(a.getObject(i));
			list.add_2(m);
		}
		a = r.getArrayIfExists(SBDropboxDataStorage.CInvitees);
		for (int i = 0; a != null && i < a.getLength(); i++)
		{
			TElDropboxInviteeMembershipInfo m = new TElDropboxInviteeMembershipInfo();
			m.loadFromJSON(a.getObject(i));
			list.add_2(m);
		}
	}

	// Runs a members listing and its continuations.
	protected final void listMembers(String url, String continueUrl, TElJsonObject args, ArrayList users)
	{
		TElJsonObject r = rpc(url, args, false);
		while (r != null)
		{
			addMembers(r, users);
			String cursor = r.getStringValue(SBDropboxDataStorage.CCursor, "");
			freeJson(r);
			r = SBStrUtils.stringIsEmpty(cursor) ? null : rpc(continueUrl, json(SBDropboxDataStorage.CCursor, cursor), false);
		}
	}

	public final void listSharedFileUsers(String fileID, boolean includeInherited, ArrayList users)
	{
		TElJsonObject args = json("file", fileID);
		args.setBooleanValue("include_inherited", includeInherited);
		listMembers(SBDropboxDataStorage.DropboxListFileMembersUrl, SBDropboxDataStorage.DropboxListFileMembersContinueUrl, args, users);
	}

	public final void listSharedFileUsers(String fileID, TElSet actions, boolean includeInherited, ArrayList users)
	{
		TElJsonObject args = json("file", fileID);
		args.setValue(SBDropboxDataStorage.CActions, SBDropboxDataStorage.userActionsToJsonArray(actions));
		args.setBooleanValue("include_inherited", includeInherited);
		listMembers(SBDropboxDataStorage.DropboxListFileMembersUrl, SBDropboxDataStorage.DropboxListFileMembersContinueUrl, args, users);
	}

	public final TElDropboxDataStorageSharedFile acquireSharedFile(String fileID)
	{
		TElDropboxDataStorageSharedFile result = new TElDropboxDataStorageSharedFile(this);
		try
		{
			sharingGetFileMetadata(fileID, new TElSet(), result);
		}
		catch (RuntimeException e)
		{
			result.Free();
			throw e;
		}
		return result;
	}

	public final void sharingGetFileMetadata(String fileID, TElSet actions, TElDropboxDataStorageSharedFile target)
	{
		TElJsonObject args = json("file", fileID);
		args.setValue(SBDropboxDataStorage.CActions, SBDropboxDataStorage.sharedFileActionsToJsonArray(actions));
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxGetFileMetadataUrl, args, false);
		try
		{
			target.loadFromJSON(r);
		}
		finally
		{
			freeJson(r);
		}
	}

	// ---------------------------------------------------------------- folder sharing

	public final void inviteFolderUsers(String sharedFolderID, TElStringList users, TSBDropboxObjectAccessLevel accessLevel, String message, boolean quiet)
	{
		TElJsonObject args = json("shared_folder_id", sharedFolderID);
		TElJsonArray members = new TElJsonArray();
		for (int i = 0; i < users.getCount(); i++)
		{
			TElJsonObject m = new TElJsonObject();
			m.setObject("member", member(users.getString(i)));
			m.setObject(SBDropboxDataStorage.CAccessLevel, tag(SBDropboxDataStorage.objectAccessLevelToStr(accessLevel)));
			members.append(m);
		}
		args.setValue("members", members);
		args.setBooleanValue("quiet", quiet);
		if (!SBStrUtils.stringIsEmpty(message))
			args.setStringValue(SBDropboxDataStorage.CCustomMessage, message);
		freeJson(rpc(SBDropboxDataStorage.DropboxAddFolderMemberUrl, args, false));
	}

	public final void removeFolderUser(String sharedFolderID, String user, boolean leaveACopy)
	{
		TElJsonObject args = json("shared_folder_id", sharedFolderID);
		args.setObject("member", member(user));
		args.setBooleanValue("leave_a_copy", leaveACopy);
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxRemoveFolderMemberUrl, args, false);
		// A reply without a .tag is taken as a job start, so waitForJob polls on the job ID it
		// carries.
		if (r != null && !r.valueExists(".tag"))
			r.setStringValue(".tag", SBDropboxDataStorage.CAsyncJobID);
		freeJson(waitForJob(SBDropboxDataStorage.DropboxCheckRemoveMemberJobStatusUrl, r));
	}

	public final void updateFolderUser(String sharedFolderID, String user, TSBDropboxObjectAccessLevel accessLevel)
	{
		TElJsonObject args = json("shared_folder_id", sharedFolderID);
		args.setObject("member", member(user));
		args.setObject(SBDropboxDataStorage.CAccessLevel, tag(SBDropboxDataStorage.objectAccessLevelToStr(accessLevel)));
		freeJson(rpc(SBDropboxDataStorage.DropboxUpdateFolderMemberUrl, args, false));
	}

	public final void updateFolderPolicy(String sharedFolderID, TSBDropboxObjectUserPolicy memberPolicy, TSBDropboxACLUpdatePolicy aclUpdatePolicy, TSBDropboxSharedLinkPolicy sharedLinkPolicy)
	{
		TElJsonObject args = json("shared_folder_id", sharedFolderID,
				"member_policy", SBDropboxDataStorage.objectUserPolicyToStr(memberPolicy),
				SBDropboxDataStorage.CACLUpdatePolicy, SBDropboxDataStorage.aclUpdatePolicyToStr(aclUpdatePolicy),
				"shared_link_policy", SBDropboxDataStorage.sharedLinkPolicyToStr(sharedLinkPolicy));
		freeJson(rpc(SBDropboxDataStorage.DropboxUpdateFolderPolicyUrl, args, false));
	}

	public final void shareFolder(String path, TSBDropboxObjectUserPolicy memberPolicy, TSBDropboxACLUpdatePolicy aclUpdatePolicy, TSBDropboxSharedLinkPolicy sharedLinkPolicy, TSBString sharedFolderID)
	{
		TElJsonObject args = json("path", path,
				"member_policy", SBDropboxDataStorage.objectUserPolicyToStr(memberPolicy),
				SBDropboxDataStorage.CACLUpdatePolicy, SBDropboxDataStorage.aclUpdatePolicyToStr(aclUpdatePolicy),
				"shared_link_policy", SBDropboxDataStorage.sharedLinkPolicyToStr(sharedLinkPolicy));
		TElJsonObject r = waitForJob(SBDropboxDataStorage.DropboxCheckShareJobStatusUrl, rpc(SBDropboxDataStorage.DropboxShareFolderUrl, args, false));
		try
		{
			// A finished share job that yields no object leaves the ID empty.
			sharedFolderID.value = (r == null) ? "" : r.getStringValue("shared_folder_id", "");
		}
		finally
		{
			freeJson(r);
		}
	}

	public final void unshareFolder(String sharedFolderID, boolean leaveACopy)
	{
		TElJsonObject args = json("shared_folder_id", sharedFolderID);
		args.setBooleanValue("leave_a_copy", leaveACopy);
		freeJson(waitForJob(SBDropboxDataStorage.DropboxSharing + "/check_job_status", rpc(SBDropboxDataStorage.DropboxUnshareFolderUrl, args, false)));
	}

	public final void mountFolder(String sharedFolderID)
	{
		freeJson(rpc(SBDropboxDataStorage.DropboxMountFolderUrl, json("shared_folder_id", sharedFolderID), false));
	}

	public final void unmountFolder(String sharedFolderID)
	{
		freeJson(rpc(SBDropboxDataStorage.DropboxUnmountFolderUrl, json("shared_folder_id", sharedFolderID), false));
	}

	public final void relinquishFolderAccess(String sharedFolderID, boolean leaveACopy)
	{
		TElJsonObject args = json("shared_folder_id", sharedFolderID);
		args.setBooleanValue("leave_a_copy", leaveACopy);
		freeJson(waitForJob(SBDropboxDataStorage.DropboxSharing + "/check_job_status", rpc(SBDropboxDataStorage.DropboxRelinquishFolderMembershipUrl, args, false)));
	}

	public final void transferSharedFolderOwnership(String sharedFolderID, String toDropboxID)
	{
		freeJson(rpc(SBDropboxDataStorage.DropboxTransferFolderUrl, json("shared_folder_id", sharedFolderID, "to_dropbox_id", toDropboxID), false));
	}

	public final void listSharedFolderUsers(String sharedFolderID, ArrayList users)
	{
		listMembers(SBDropboxDataStorage.DropboxListFolderMembersUrl, SBDropboxDataStorage.DropboxListFolderMembersContinueUrl,
				json("shared_folder_id", sharedFolderID), users);
	}

	public final void listSharedFolderUsers(String sharedFolderID, TElSet actions, ArrayList users)
	{
		TElJsonObject args = json("shared_folder_id", sharedFolderID);
		args.setValue(SBDropboxDataStorage.CActions, SBDropboxDataStorage.userActionsToJsonArray(actions));
		listMembers(SBDropboxDataStorage.DropboxListFolderMembersUrl, SBDropboxDataStorage.DropboxListFolderMembersContinueUrl, args, users);
	}

	public final TElDropboxDataStorageSharedFolder acquireSharedFolder(String sharedFolderID)
	{
		TElDropboxDataStorageSharedFolder result = new TElDropboxDataStorageSharedFolder(this);
		try
		{
			sharingGetFolderMetadata(sharedFolderID, new TElSet(), result);
		}
		catch (RuntimeException e)
		{
			result.Free();
			throw e;
		}
		return result;
	}

	public final void sharingGetFolderMetadata(String sharedFolderID, TElSet actions, TElDropboxDataStorageSharedFolder target)
	{
		TElJsonObject args = json("shared_folder_id", sharedFolderID);
		args.setValue(SBDropboxDataStorage.CActions, SBDropboxDataStorage.sharedFolderActionsToJsonArray(actions));
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxGetFolderMetadataUrl, args, false);
		try
		{
			target.loadFromJSON(r);
		}
		finally
		{
			freeJson(r);
		}
	}

	// ---------------------------------------------------------------- shared links

	public final TElDropboxDataStorageSharedLink acquireSharedLink(String url)
	{
		TElDropboxDataStorageSharedLink result = new TElDropboxDataStorageSharedLink(this);
		try
		{
			sharingGetSharedLinkMetadata(url, "", "", result);
		}
		catch (RuntimeException e)
		{
			result.Free();
			throw e;
		}
		return result;
	}

	public final void sharingGetSharedLinkMetadata(String url, String path, String password, TElDropboxDataStorageSharedLink target)
	{
		TElJsonObject args = json("url", url);
		if (!SBStrUtils.stringIsEmpty(path))
			args.setStringValue("path", path);
		if (!SBStrUtils.stringIsEmpty(password))
			args.setStringValue("link_password", password);
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxGetSharedLinkMetadataUrl, args, false);
		try
		{
			target.loadFromJSON(r);
		}
		finally
		{
			freeJson(r);
		}
	}

	public final void readSharedLink(String url, TElStream stream)
	{
		readSharedLink(url, "", "", stream);
	}

	public final void readSharedLink(String url, String password, String path, TElStream stream)
	{
		TElJsonObject args = json("url", url);
		if (!SBStrUtils.stringIsEmpty(path))
			args.setStringValue("path", path);
		if (!SBStrUtils.stringIsEmpty(password))
			args.setStringValue("link_password", password);
		freeJson(content(SBDropboxDataStorage.DropboxGetSharedLinkFileUrl, args, null, stream, null));
	}

	public final void modifySharedLink(String url, TSBDropboxSharedObjectVisibility visibility, String password, Date expires, boolean removeExpiration)
	{
		TElJsonObject settings = new TElJsonObject();
		settings.setStringValue("requested_visibility", SBDropboxDataStorage.sharedObjectVisibilityToStr(visibility));
		if (!SBStrUtils.stringIsEmpty(password))
			settings.setStringValue("link_password", password);
		// An expiry is sent only when the expiration is not being removed; removeExpiration wins.
		if (expires != null && !removeExpiration)
			settings.setStringValue("expires", SBDateUtils.dateTimeToISO8601Time(expires, true));
		TElJsonObject args = json("url", url);
		args.setObject("settings", settings);
		args.setBooleanValue("remove_expiration", removeExpiration);
		freeJson(rpc(SBDropboxDataStorage.DropboxModifySharedLinkSettingsUrl, args, false));
	}

	public final void revokeSharedLink(String url)
	{
		freeJson(rpc(SBDropboxDataStorage.DropboxRevokeSharedLinkUrl, json("url", url), false));
	}

	// ---------------------------------------------------------------- users

	public final void usersGetAccount(String accountID, TElDropboxAccountInfo target)
	{
		TElJsonObject r = rpc(SBDropboxDataStorage.DropboxGetAccountUrl, json(SBDropboxDataStorage.CAccountId, accountID), false);
		try
		{
			target.load(r);
		}
		finally
		{
			freeJson(r);
		}
	}

	// ---------------------------------------------------------------- raw operations for the base class

	static final String path(TElCustomDataStorageObject obj)
	{
		// The cast fails for objects that are not Dropbox file-system objects.
		return ((TElDropboxDataStorageFileSystemObject) obj).FPathLower;
	}

	// Upload of count bytes (0: the rest of the stream); security metadata goes to the metadata object.
	@Override
	protected void dsRawWriteObject(TElStream stream, long count, byte[] secMetadata, TElCustomDataStorageObject obj, TObject data, TSBDataStorageProgressFunc progressFunc)
	{
		// A count of 0 means the rest of the stream from its current position.
		long size = (count > 0) ? count : SBStreams.streamBytesRemaining(stream);
		TElJsonObject commit = commitInfo(path(obj), (data instanceof TElDropboxObjectWriteParams) ? (TElDropboxObjectWriteParams) data : null);
		TElJsonObject md;
		// Up to 150 MiB (157286400 bytes) goes in one request, fully buffered in memory.
		if (size <= CMaxSingleUpload)
		{
			byte[] buf = new byte[(int) size];
			int got = 0;
			// If the stream ends early, what was read is uploaded, trimmed to its real length.
			while (got < size)
			{
				int r = stream.read(buf, got, (int) size - got);
				if (r <= 0)
					break;
				got += r;
			}
			// content frees commit here; on the session path it is freed together with the finish
			// arguments.
			md = content(SBDropboxDataStorage.DropboxUploadUrl, commit, (got == buf.length) ? buf : java.util.Arrays.copyOf(buf, got), null, null);
		}
		else
		{
			// The session starts empty, so the offset of each append equals the bytes already
			// sent.
			TElJsonObject start = content(SBDropboxDataStorage.DropboxUploadSessionStartUrl, new TElJsonObject(), SBUtils.emptyArray(), null, null);
			String session = start.getStringValue("session_id", "");
			start.Free();
			long done = 0;
			byte[] buf = new byte[CUploadChunk];
			while (done < size)
			{
				int part = (int) Math.min(CUploadChunk, size - done);
				int got = 0;
				while (got < part)
				{
					int r = stream.read(buf, got, part - got);
					if (r <= 0)
						break;
					got += r;
				}
				// A stream that runs dry ends the session early, and the finish offset then
				// records the bytes actually appended.
				if (got == 0)
					break;
				// A full chunk sends buf itself. This works only because each append finishes
				// before the next read reuses the buffer.
				byte[] chunk = (got == buf.length) ? buf : java.util.Arrays.copyOf(buf, got);
				TElJsonObject cursor = json("session_id", session);
				cursor.setIntegerValue("offset", done);
				TElJsonObject args = new TElJsonObject();
				args.setObject(SBDropboxDataStorage.CCursor, cursor);
				freeJson(content(SBDropboxDataStorage.DropboxContentFiles + "/upload_session/append_v2", args, chunk, null, null));
				done += got;
			}
			TElJsonObject cursor = json("session_id", session);
			cursor.setIntegerValue("offset", done);
			TElJsonObject args = new TElJsonObject();
			args.setObject(SBDropboxDataStorage.CCursor, cursor);
			args.setObject(SBDropboxDataStorage.CCommit, commit);
			md = content(SBDropboxDataStorage.DropboxUploadSessionFinishUrl, args, SBUtils.emptyArray(), null, null);
		}
		try
		{
			if (md != null)
				((TElDropboxDataStorageFileSystemObject) obj).loadFromJSON(md);
		}
		finally
		{
			freeJson(md);
		}
		// Security metadata is written only after the content upload succeeded. Empty metadata
		// leaves an existing metadata object untouched here.
		if (secMetadata != null && secMetadata.length > 0)
			dsSetSecMetadata(secMetadata, obj, data);
	}

	// Dropbox CommitInfo for an upload to path; without parameters the file is overwritten.
	// Write mode by ordinal: 0 add, 1 overwrite, 2 update (to the parameters' revision).
	static final TElJsonObject commitInfo(String path, TElDropboxObjectWriteParams p)
	{
		TElJsonObject o = json("path", path);
		// A missing parameter object or write mode counts as overwrite (ordinal 1).
		int mode = (p == null || p.getWriteMode() == null) ? 1 : p.getWriteMode().fpcOrdinal();
		// Mode 2 can only be reached with p present, so p.getRev() is safe from a null p.
		if (mode == 2)
			o.setObject("mode", json(".tag", "update", "update", p.getRev()));
		else
			o.setObject("mode", tag((mode == 0) ? "add" : "overwrite"));
		if (p != null)
		{
			o.setBooleanValue(SBDropboxDataStorage.CAutoRename, p.getAutoRename());
			if (p.getClientModified() != null)
				o.setStringValue(SBDropboxDataStorage.CClientModified, SBDateUtils.dateTimeToISO8601Time(p.getClientModified(), true));
			o.setBooleanValue("mute", p.getMute());
		}
		return o;
	}

	@Override
	protected void dsRawReadObject(TElStream stream, TElCustomDataStorageObject obj, TObject data, TSBDataStorageProgressFunc progressFunc)
	{
		freeJson(content(SBDropboxDataStorage.DropboxDownloadUrl, json("path", path(obj)), null, stream, null));
	}

	@Override
	protected void dsRawReadBlock(long offset, long size, TElStream stream, long[] read, TElCustomDataStorageObject obj, TObject data, TSBDataStorageProgressFunc progressFunc)
	{
		long before = SBStreams.streamSize(stream);
		// The Range header is inclusive: offset 100 and size 50 give "bytes=100-149".
		freeJson(content(SBDropboxDataStorage.DropboxDownloadUrl, json("path", path(obj)), null, stream, "bytes=" + offset + "-" + (offset + size - 1)));
		// The count is the growth of the stream, so this assumes the stream is written by
		// extending it.
		read[0] = SBStreams.streamSize(stream) - before;
	}

	// False when the object does not exist; else the content of its metadata object (empty when none).
	@Override
	protected boolean dsGetSecMetadata(TElCustomDataStorageObject obj, TObject data, byte[][] secMetadata)
	{
		// The output always holds an array, even when false is returned or there is no metadata
		// object.
		secMetadata[0] = new byte[0];
		String p = path(obj);
		if (!objectExists(p))
			return false;
		// An object with no metadata object yields true with empty metadata. This costs up to
		// three requests.
		if (objectExists(metadataPath(p)))
		{
			TElMemoryStream m = new TElMemoryStream();
			try
			{
				freeJson(content(SBDropboxDataStorage.DropboxDownloadUrl, json("path", metadataPath(p)), null, m, null));
				secMetadata[0] = streamBytes(m);
			}
			finally
			{
				m.Free();
			}
		}
		return true;
	}

	// Writes (or, for empty metadata, deletes) the metadata object of a file.
	@Override
	protected void dsSetSecMetadata(byte[] secMetadata, TElCustomDataStorageObject obj, TObject data)
	{
		String p = path(obj);
		// Folders are rejected before any request is sent.
		if (obj instanceof TElDropboxDataStorageFolder)
			throw new EElDropboxDataStorageError(SBDropboxDataStorage.SCannotConstructMetadataPathForDirectory);
		if (secMetadata == null || secMetadata.length == 0)
		{
			// A missing metadata object is not an error when clearing.
			freeJson(rpc(SBDropboxDataStorage.DropboxDeleteUrl, json("path", metadataPath(p)), true));
			return;
		}
		TElJsonObject args = json("path", metadataPath(p));
		args.setObject("mode", tag("overwrite"));
		args.setBooleanValue("mute", true);
		freeJson(content(SBDropboxDataStorage.DropboxUploadUrl, args, secMetadata, null, null));
		if (obj instanceof TElDropboxDataStorageFile)
			((TElDropboxDataStorageFile) obj).FSecMetadata = secMetadata;
	}

	// ---------------------------------------------------------------- properties

	public TElHTTPSClient getHTTPClient()
	{
		return FHTTPClient;
	}

	public void setHTTPClient(TElHTTPSClient value)
	{
		FHTTPClient = value;
	}

	public String getAccessToken()
	{
		return FAccessToken;
	}

	public void setAccessToken(String value)
	{
		FAccessToken = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}

