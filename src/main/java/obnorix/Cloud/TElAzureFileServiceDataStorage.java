package obnorix.Cloud;

import java.util.Date;

import org.freepascal.rtl.TObject;

import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBDateUtils;
import obnorix.Base.TElHMACKeyMaterial;
import obnorix.Base.TElHashFunction;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TElStream;
import obnorix.Base.TElStringList;
import obnorix.Base.TSBLong;
import obnorix.Base.TSBObject;
import obnorix.Base.TSBHTTPVersion;
import obnorix.HTTPClient.TElHTTPSClient;
import obnorix.HTTPClient.TSBHTTPKeepAlivePolicy;
import obnorix.HTTPCommon.TElHTTPUtils;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;
import obnorix.XML.TElXMLDOMNode;

/**
 * Data storage over the Azure File service REST API (shares, directories and files of one storage
 * account). Requests are signed with the account key (SharedKey), or carry a shared access
 * signature when one is given. Written from the calls its shares, folders and files make.
 */
public class TElAzureFileServiceDataStorage extends TElCustomDataStorage
{
	// x-ms-version sent with every request; this version needs no file attribute headers on create.
	static final String CApiVersion = "2017-04-17";
	// largest range the service accepts in one Put Range request
	static final long CMaxRangeSize = 4194304L;

	/**
	 * Set by the caller and never freed by Destroy; performRequest raises when it is still null.
	 */
	protected TElHTTPSClient FHTTPClient;
	protected String FAccountName = SBStrUtils.EmptyString;
	protected String FAccountKey = SBStrUtils.EmptyString;
	/**
	 * Chooses https or http both for request URLs and for the copy source URL built in copyFile.
	 */
	protected boolean FUseSSL = true;
	// name of the metadata entry that holds the base64 security metadata of protected files
	protected String FSecMetadataID = "eldosdefsecinfo";
	// body of the last response when no caller stream is given
	protected TElMemoryStream FOutputStream = new TElMemoryStream();

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElAzureFileServiceDataStorage()
	{
		super();
	}

	@Override
	public void Destroy()
	{
		// freeAndNil works on a one-element array box so it can clear the reference; reading it
		// back leaves the field null before the base Destroy runs.
		Object[] outputStreamRef = { FOutputStream };
		SBUtils.freeAndNil(outputStreamRef);
		FOutputStream = (TElMemoryStream) outputStreamRef[0];
		super.Destroy();
	}

	// ---------------------------------------------------------------- request core

	// Percent-encodes each segment of a path (UTF-8, unreserved characters kept), leaving the slashes.
	static final String encodePath(String path)
	{
		// Example: "a b/é" gives "a%20b/%C3%A9". Each UTF-8 byte is encoded separately, in
		// upper-case hex; null gives "".
		StringBuilder sb = new StringBuilder();
		byte[] bytes = SBStrUtils.strToUTF8(path == null ? "" : path);
		for (int i = 0; i < bytes.length; i++)
		{
			int b = bytes[i] & 0xFF;
			// The slash is kept so path segments stay apart; query values replace it with %2F
			// afterwards.
			if ((b >= 'A' && b <= 'Z') || (b >= 'a' && b <= 'z') || (b >= '0' && b <= '9') || b == '-' || b == '_' || b == '.' || b == '~' || b == '/')
				sb.append((char) b);
			else
				sb.append('%').append("0123456789ABCDEF".charAt(b >> 4)).append("0123456789ABCDEF".charAt(b & 15));
		}
		return sb.toString();
	}

	// Joins a directory path and a name with one slash; an empty directory gives the name alone.
	static final String joinPath(String dir, String name)
	{
		// Example: joinPath("dir/", "/f.txt") gives "dir/f.txt" and joinPath("", "/a/b") gives
		// "a/b", which callers use to trim leading slashes. Double slashes inside either part are
		// left alone.
		String d = (dir == null) ? "" : dir;
		while (d.endsWith("/"))
			d = d.substring(0, d.length() - 1);
		String n = (name == null) ? "" : name;
		while (n.startsWith("/"))
			n = n.substring(1);
		if (d.length() == 0)
			return n;
		if (n.length() == 0)
			return d;
		return d + "/" + n;
	}

	protected final String getAccountHost()
	{
		// Checked before any URL is built, so an empty account name fails without a network call.
		if (SBStrUtils.stringIsEmpty(FAccountName))
			throw new EElAzureFileServiceDataStorageError(SBAzureFileServiceDataStorage.SEmptyAccountName);
		return FAccountName + SBAzureFileServiceDataStorage.AzureFileServiceEndpoint;
	}

	// Returns the value of the first response header with this name (case-insensitive), or "".
	protected final String getResponseHeader(String name)
	{
		// The first matching line wins; lines with no colon, or a colon at position 0, are
		// skipped.
		TElStringList headers = FHTTPClient.getResponseHeaders();
		for (int i = 0; i < headers.getCount(); i++)
		{
			String line = headers.getString(i);
			int p = line.indexOf(':');
			if (p > 0 && line.substring(0, p).trim().equalsIgnoreCase(name))
				return line.substring(p + 1).trim();
		}
		return SBStrUtils.EmptyString;
	}

	// SharedKey signature: HMAC-SHA256 with the decoded account key over the string to sign.
	protected final String calculateSignature(String verb, String contentLength, String contentType, TElStringList headers, String resource)
	{
		// The field order is fixed and every field ends with a newline even when empty; twelve
		// standard fields precede the x-ms- headers.
		StringBuilder sts = new StringBuilder();
		sts.append(verb).append('\n');
		sts.append('\n');                 // Content-Encoding
		sts.append('\n');                 // Content-Language
		sts.append(contentLength).append('\n');
		sts.append('\n');                 // Content-MD5
		sts.append(contentType).append('\n');
		sts.append('\n');                 // Date (x-ms-date is used)
		sts.append("\n\n\n\n\n");         // If-Modified-Since, If-Match, If-None-Match, If-Unmodified-Since, Range
		// A TreeMap sorts the lower-cased x-ms- names; for a repeated name the later value
		// replaces the earlier one.
		java.util.TreeMap<String, String> xms = new java.util.TreeMap<String, String>();
		for (int i = 0; i < headers.getCount(); i++)
		{
			String line = headers.getString(i);
			int p = line.indexOf(':');
			if (p <= 0)
				continue;
			String n = line.substring(0, p).trim().toLowerCase();
			if (n.startsWith("x-ms-"))
				xms.put(n, line.substring(p + 1).trim());
		}
		for (java.util.Map.Entry<String, String> e : xms.entrySet())
			sts.append(e.getKey()).append(':').append(e.getValue()).append('\n');
		// The canonical resource comes last, with no trailing newline.
		sts.append(resource);
		TElHMACKeyMaterial km = new TElHMACKeyMaterial((obnorix.Base.TElCustomCryptoProvider) null);
		try
		{
			// The account key is kept in base64 and decoded again for every signature.
			km.setKey(SBEncoding.base64DecodeArray(FAccountKey));
			TElHashFunction hf = new TElHashFunction(29443, km);
			try
			{
				hf.update(SBStrUtils.strToUTF8(sts.toString()));
				return SBEncoding.base64EncodeArray(hf.finish(), false);
			}
			finally
			{
				hf.Free();
			}
		}
		finally
		{
			km.Free();
		}
	}

	/**
	 * Sends one request. query holds "name=value" pairs (values not encoded); headers holds extra
	 * "Name: value" lines. The response body goes to output, or to FOutputStream when output is
	 * null. A status outside 200..299 raises EElAzureFileServiceServerError unless it is listed in
	 * allowed.
	 */
	protected final int performRequest(String verb, String shareName, String path, TElStringList query, String sas,
			TElStringList headers, String contentType, TElStream body, long bodySize, TElStream output, int[] allowed)
	{
		if (FHTTPClient == null)
			throw new EElAzureFileServiceDataStorageError(129039, SBAzureFileServiceDataStorage.SHTTPClientNotFound);
		// The share name is always the first segment; an empty path addresses the share itself.
		String encPath = "/" + encodePath(shareName);
		if (!SBStrUtils.stringIsEmpty(path))
			encPath = encPath + "/" + encodePath(path);
		StringBuilder url = new StringBuilder((FUseSSL ? "https://" : "http://") + getAccountHost() + encPath);
		java.util.TreeMap<String, String> canonQuery = new java.util.TreeMap<String, String>();
		char sep = '?';
		if (query != null)
			for (int i = 0; i < query.getCount(); i++)
			{
				String q = query.getString(i);
				int p = q.indexOf('=');
				String n = (p < 0) ? q : q.substring(0, p);
				String v = (p < 0) ? "" : q.substring(p + 1);
				// The URL keeps the names and order as given, with values encoded; the canonical
				// query uses lower-cased names, raw values and sorted order. A repeated name
				// appears twice in the URL but only its last value is signed.
				url.append(sep).append(n).append('=').append(encodePath(v).replace("/", "%2F"));
				sep = '&';
				canonQuery.put(n.toLowerCase(), v);
			}
		// SAS parameters are appended after the other query parameters, a leading '?' removed, and
		// are never part of the signed canonical query.
		boolean useSas = !SBStrUtils.stringIsEmpty(sas);
		if (useSas)
			url.append(sep).append(sas.startsWith("?") ? sas.substring(1) : sas);

		FHTTPClient.setKeepAlivePolicy(TSBHTTPKeepAlivePolicy.kapPreferKeepAlive);
		FHTTPClient.setHTTPVersion(TSBHTTPVersion.hvHTTP11);
		// The custom header list belongs to the shared client and is cleared each time, so headers
		// of the previous request are not sent again.
		TElStringList reqHeaders = FHTTPClient.getRequestParameters().getCustomHeaders();
		reqHeaders.clear();
		if (headers != null)
			for (int i = 0; i < headers.getCount(); i++)
				reqHeaders.add(headers.getString(i));
		// x-ms-date and x-ms-version must be in reqHeaders before signing, because
		// calculateSignature reads the x-ms- lines from that list.
		reqHeaders.add("x-ms-date: " + TElHTTPUtils.dateTimeToHTTPTime(SBDateUtils.utcNow()));
		reqHeaders.add("x-ms-version: " + CApiVersion);
		FHTTPClient.getRequestParameters().setContentType(contentType);
		boolean isPut = SBStrUtils.compareStr(verb, "PUT") == 0;
		// Content length is set only for PUT.
		if (isPut)
			FHTTPClient.getRequestParameters().setContentLength(bodySize);
		if (useSas)
			FHTTPClient.getRequestParameters().setAuthorization("");
		else
		{
			StringBuilder resource = new StringBuilder("/" + FAccountName + encPath);
			for (java.util.Map.Entry<String, String> e : canonQuery.entrySet())
				resource.append('\n').append(e.getKey()).append(':').append(e.getValue());
			// The signed Content-Length is empty for a zero-byte PUT and for other verbs; a PUT of
			// 0 bytes signs "" rather than "0".
			String signature = calculateSignature(verb, (isPut && bodySize > 0) ? String.valueOf(bodySize) : "", contentType, reqHeaders, resource.toString());
			FHTTPClient.getRequestParameters().setAuthorization("SharedKey " + FAccountName + ":" + signature);
		}
		// Cleared on every request, even when output is given, so an earlier response body cannot
		// be read as this one.
		FOutputStream.setLength(0L);
		FHTTPClient.setOutputStream(output != null ? output : FOutputStream);
		int status;
		String u = url.toString();
		if (isPut)
			status = (body != null) ? FHTTPClient.put(u, body, false) : FHTTPClient.put(u, SBUtils.emptyArray());
		else if (SBStrUtils.compareStr(verb, "HEAD") == 0)
			status = FHTTPClient.head(u);
		else if (SBStrUtils.compareStr(verb, "DELETE") == 0)
			status = FHTTPClient.delete(u);
		else
			status = FHTTPClient.get(u);
		// Statuses listed in allowed are returned as results instead of raised, as headObject does
		// with 404.
		if (status < 200 || status > 299)
		{
			if (allowed != null)
				for (int a : allowed)
					if (a == status)
						return status;
			// Rewound so the error object reads the body from its start; when the caller gave
			// output the body went there, so no stream is passed.
			FOutputStream.setPosition(0L);
			throw new EElAzureFileServiceServerError(status, FHTTPClient.getServerReasonPhrase(), (output == null) ? FOutputStream : null);
		}
		return status;
	}

	/**
	 * Each argument becomes one list entry, in order, with no splitting.
	 */
	static final TElStringList params(String... pairs)
	{
		TElStringList l = new TElStringList();
		for (String p : pairs)
			l.add(p);
		return l;
	}

	// Adds the x-ms-meta- lines of a metadata set to headers.
	static final void addMetadataHeaders(TElStringList headers, TElAzureFileServiceMetadata metadata)
	{
		// A null metadata set adds no headers.
		if (metadata != null)
			for (int i = 0; i < metadata.getCount(); i++)
				headers.add(SBAzureFileServiceDataStorage.CXMsMeta + metadata.getName(i) + ": " + metadata.getValue(i));
	}

	// Reads the object properties of the last response (HEAD or GET) into obj.
	protected final void readObjectProperties(TElAzureFileServiceDataStorageObject obj)
	{
		// Reads FHTTPClient's current response headers, so it must run right after the HEAD or GET
		// about obj, before any other request.
		obj.FETag = getResponseHeader(SBAzureFileServiceDataStorage.CEtag);
		String lm = getResponseHeader(SBAzureFileServiceDataStorage.CLastModified);
		if (!SBStrUtils.stringIsEmpty(lm))
			obj.FLastModified = TElHTTPUtils.httpTimeToDateTime(lm);
		obj.FEncrypted = getResponseHeader(SBAzureFileServiceDataStorage.CXMsServerEncrypted).equalsIgnoreCase("true");
		// Metadata and FSecured are reset first so that a refresh drops entries that are gone on
		// the server.
		obj.FMetadata.clear();
		obj.FSecured = false;
		TElStringList headers = FHTTPClient.getResponseHeaders();
		String secName = SBAzureFileServiceDataStorage.CXMsMeta + FSecMetadataID;
		for (int i = 0; i < headers.getCount(); i++)
		{
			String line = headers.getString(i);
			int p = line.indexOf(':');
			if (p <= 0)
				continue;
			String n = line.substring(0, p).trim();
			// The lower-cased header name is compared with CXMsMeta, so that prefix constant must
			// be lower case to match at all.
			if (!n.toLowerCase().startsWith(SBAzureFileServiceDataStorage.CXMsMeta))
				continue;
			String v = line.substring(p + 1).trim();
			// The security entry never goes into FMetadata, so addMetadataHeaders does not resend
			// it as ordinary metadata; for a folder only FSecured is set.
			if (n.equalsIgnoreCase(secName))
			{
				obj.FSecured = true;
				if (obj instanceof TElAzureFileServiceDataStorageFile)
					((TElAzureFileServiceDataStorageFile) obj).FSecMetadata = SBEncoding.base64DecodeArray(v);
			}
			else
				obj.FMetadata.add(n.substring(SBAzureFileServiceDataStorage.CXMsMeta.length()), v);
		}
		if (obj instanceof TElAzureFileServiceDataStorageFile)
		{
			TElAzureFileServiceDataStorageFile f = (TElAzureFileServiceDataStorageFile) obj;
			String len = getResponseHeader(SBAzureFileServiceDataStorage.CContentLength);
			// -1 means the response had no Content-Length; a non-numeric value throws
			// NumberFormatException.
			f.FSize = SBStrUtils.stringIsEmpty(len) ? -1 : Long.parseLong(len);
			f.FContentType = getResponseHeader(SBAzureFileServiceDataStorage.CContentType);
			f.FContentMD5 = getResponseHeader(SBAzureFileServiceDataStorage.CContentMD5);
			f.FContentEncoding = getResponseHeader(SBAzureFileServiceDataStorage.CContentEncoding);
			f.FContentLanguage = getResponseHeader(SBAzureFileServiceDataStorage.CContentLanguage);
			f.FContentDisposition = getResponseHeader(SBAzureFileServiceDataStorage.CContentDisposition);
		}
	}

	// Sets share name, parent directory and name of obj from a full path inside the share.
	static final void setObjectPath(TElAzureFileServiceDataStorageObject obj, String fullPath)
	{
		// Example: "/a/b/c.txt" gives parent "a/b" and name "c.txt"; "c.txt" gives parent "" and
		// name "c.txt".
		String p = joinPath("", fullPath);
		int i = p.lastIndexOf('/');
		obj.FParentDir = (i < 0) ? SBStrUtils.EmptyString : p.substring(0, i);
		obj.FName = (i < 0) ? p : p.substring(i + 1);
	}

	static final String getSas(TObject data)
	{
		// Any other data, including null, yields no SAS, and the request is signed with the
		// account key.
		return (data instanceof TElAzureFileServiceBaseParams) ? ((TElAzureFileServiceBaseParams) data).getSharedAccessSignature() : SBStrUtils.EmptyString;
	}

	// HEAD on a file (isFile) or a directory; returns the status (200 or 404).
	protected final int headObject(String shareName, String path, boolean isFile, String sas)
	{
		// Directories need restype=directory; 404 is accepted and returned, while any other status
		// outside 200..299 still raises.
		return performRequest("HEAD", shareName, path, isFile ? null : params("restype=directory"), sas, null, "", null, 0, null, new int[] { 404 });
	}

	// ---------------------------------------------------------------- acquire / refresh / exists

	protected final TElAzureFileServiceDataStorageObject acquire(String shareName, String path, TSBAzureFileServiceDataStorageObjectType kind, String sas)
	{
		// otUnknown tries the file first and then the directory, so it may make two HEAD requests;
		// otFolder skips the file check.
		if (kind != TSBAzureFileServiceDataStorageObjectType.otFolder && headObject(shareName, path, true, sas) == 200)
		{
			TElAzureFileServiceDataStorageFile f = new TElAzureFileServiceDataStorageFile(this, shareName);
			setObjectPath(f, path);
			readObjectProperties(f);
			return f;
		}
		if (kind != TSBAzureFileServiceDataStorageObjectType.otFile && headObject(shareName, path, false, sas) == 200)
		{
			TElAzureFileServiceDataStorageFolder d = new TElAzureFileServiceDataStorageFolder(this, shareName);
			setObjectPath(d, path);
			readObjectProperties(d);
			return d;
		}
		// The 404 is built locally when neither HEAD returned 200.
		throw new EElAzureFileServiceServerError(404, "Object not found: " + path);
	}

	public final TElAzureFileServiceDataStorageObject acquireObject(String shareName, String name)
	{
		return acquire(shareName, name, TSBAzureFileServiceDataStorageObjectType.otUnknown, "");
	}

	public final TElAzureFileServiceDataStorageObject acquireObject(String shareName, String name, String path)
	{
		return acquire(shareName, joinPath(path, name), TSBAzureFileServiceDataStorageObjectType.otUnknown, "");
	}

	public final TElAzureFileServiceDataStorageFile acquireFile(String shareName, String name)
	{
		// With otFile, acquire only returns a file or raises, so the cast holds.
		return (TElAzureFileServiceDataStorageFile) acquire(shareName, name, TSBAzureFileServiceDataStorageObjectType.otFile, "");
	}

	public final TElAzureFileServiceDataStorageFile acquireFile(String shareName, String name, String path)
	{
		return (TElAzureFileServiceDataStorageFile) acquire(shareName, joinPath(path, name), TSBAzureFileServiceDataStorageObjectType.otFile, "");
	}

	public final TElAzureFileServiceDataStorageFolder acquireFolder(String shareName, String name)
	{
		return (TElAzureFileServiceDataStorageFolder) acquire(shareName, name, TSBAzureFileServiceDataStorageObjectType.otFolder, "");
	}

	public final TElAzureFileServiceDataStorageFolder acquireFolder(String shareName, String name, String path)
	{
		return (TElAzureFileServiceDataStorageFolder) acquire(shareName, joinPath(path, name), TSBAzureFileServiceDataStorageObjectType.otFolder, "");
	}

	public final void refreshObject(TElAzureFileServiceDataStorageObject obj)
	{
		boolean isFile = obj instanceof TElAzureFileServiceDataStorageFile;
		// Whether the file or the directory form is checked follows the object's Java class, not
		// the server.
		if (headObject(obj.getShareName(), obj.getFullName(), isFile, "") != 200)
			throw new EElAzureFileServiceServerError(404, "Object not found: " + obj.getFullName());
		readObjectProperties(obj);
	}

	public final boolean objectExists(TElAzureFileServiceDataStorageObject obj)
	{
		return objectExists(obj, "");
	}

	public final boolean objectExists(TElAzureFileServiceDataStorageObject obj, String sas)
	{
		return headObject(obj.getShareName(), obj.getFullName(), obj instanceof TElAzureFileServiceDataStorageFile, sas) == 200;
	}

	public final boolean objectExists(String shareName, String path)
	{
		// The file is checked first; a directory costs a second request.
		return headObject(shareName, path, true, "") == 200 || headObject(shareName, path, false, "") == 200;
	}

	public final boolean objectExists(String shareName, String path, boolean isFile)
	{
		return headObject(shareName, path, isFile, "") == 200;
	}

	public final boolean objectExists(String shareName, String path, boolean isFile, String directoryPath)
	{
		return headObject(shareName, joinPath(directoryPath, path), isFile, "") == 200;
	}

	public final boolean folderExists(String shareName, String path)
	{
		return headObject(shareName, path, false, "") == 200;
	}

	// ---------------------------------------------------------------- create / delete

	protected final void createDirectory(String shareName, String path, TElAzureFileServiceMetadata metadata, boolean ignoreExisting)
	{
		TElStringList headers = new TElStringList();
		addMetadataHeaders(headers, metadata);
		// With ignoreExisting a 409 returns normally, so an existing directory is not an error.
		performRequest("PUT", shareName, path, params("restype=directory"), "", headers, "", null, 0, null, ignoreExisting ? new int[] { 409 } : null);
	}

	// Creates an empty file of the given length with its content properties and metadata.
	protected final void createFile(String shareName, String path, long length, TElAzureFileServiceDataStorageFile props, byte[] secMetadata, String sas)
	{
		TElStringList headers = new TElStringList();
		// Create File sends no body: x-ms-content-length sets the file size, and the content is
		// written later by Put Range.
		headers.add(SBAzureFileServiceDataStorage.CXMsTypeFile);
		headers.add(SBAzureFileServiceDataStorage.CXMsContentLength + ": " + length);
		if (props != null)
		{
			if (!SBStrUtils.stringIsEmpty(props.FContentType))
				headers.add(SBAzureFileServiceDataStorage.CXMsContentType + ": " + props.FContentType);
			if (!SBStrUtils.stringIsEmpty(props.FContentEncoding))
				headers.add(SBAzureFileServiceDataStorage.CXMsContentEncoding + ": " + props.FContentEncoding);
			if (!SBStrUtils.stringIsEmpty(props.FContentLanguage))
				headers.add(SBAzureFileServiceDataStorage.CXMsContentLanguage + ": " + props.FContentLanguage);
			if (!SBStrUtils.stringIsEmpty(props.FContentMD5))
				headers.add(SBAzureFileServiceDataStorage.CXMsContentMd5 + ": " + props.FContentMD5);
			if (!SBStrUtils.stringIsEmpty(props.FContentDisposition))
				headers.add(SBAzureFileServiceDataStorage.CXMsContentDisposition + ": " + props.FContentDisposition);
			addMetadataHeaders(headers, props.FMetadata);
		}
		// Null or empty security metadata adds no entry, leaving the file unprotected.
		if (secMetadata != null && secMetadata.length > 0)
			headers.add(SBAzureFileServiceDataStorage.CXMsMeta + FSecMetadataID + ": " + SBEncoding.base64EncodeArray(secMetadata, false));
		performRequest("PUT", shareName, path, null, sas, headers, "", null, 0, null, null);
	}

	// Creates every missing parent directory of path.
	protected final void createParents(String shareName, String path)
	{
		// Example: "a/b/c.txt" creates "a" and then "a/b"; the last segment is never created, and
		// "x" creates nothing.
		String[] parts = joinPath("", path).split("/");
		String dir = "";
		for (int i = 0; i < parts.length - 1; i++)
		{
			dir = joinPath(dir, parts[i]);
			createDirectory(shareName, dir, null, true);
		}
	}

	protected final TElAzureFileServiceDataStorageObject newFile(String shareName, String path, String contentType, String contentEncoding,
			String contentLanguage, String contentMD5, String contentDisposition, TElAzureFileServiceMetadata metadata)
	{
		// Builds the local object only; no request is sent here. Null properties become "".
		TElAzureFileServiceDataStorageFile f = new TElAzureFileServiceDataStorageFile(this, shareName);
		setObjectPath(f, path);
		f.FContentType = (contentType == null) ? "" : contentType;
		f.FContentEncoding = (contentEncoding == null) ? "" : contentEncoding;
		f.FContentLanguage = (contentLanguage == null) ? "" : contentLanguage;
		f.FContentMD5 = (contentMD5 == null) ? "" : contentMD5;
		f.FContentDisposition = (contentDisposition == null) ? "" : contentDisposition;
		if (metadata != null)
			f.FMetadata.assign(metadata);
		return f;
	}

	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String path) throws ClassNotFoundException
	{
		return createObject(shareName, path, "", "", "", "", "", null, "", null);
	}

	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String path, boolean createIntermediate) throws ClassNotFoundException
	{
		// Parents are created first, each existing one accepted through the 409 rule.
		if (createIntermediate)
			createParents(shareName, path);
		return createObject(shareName, path, "", "", "", "", "", null, "", null);
	}

	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String path, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		return createObject(shareName, path, "", "", "", "", "", null, "", handler);
	}

	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String path, String contentType, String contentEncoding,
			String contentLanguage, String contentMD5, String contentDisposition, TElAzureFileServiceMetadata metadata,
			TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		return createObject(shareName, path, contentType, contentEncoding, contentLanguage, contentMD5, contentDisposition, metadata, "", handler);
	}

	/**
	 * Creates an empty file. With a handler the empty content is written through it, so the file
	 * carries its security metadata from the start.
	 */
	public final TElAzureFileServiceDataStorageObject createObject(String shareName, String path, String contentType, String contentEncoding,
			String contentLanguage, String contentMD5, String contentDisposition, TElAzureFileServiceMetadata metadata,
			String directoryPath, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		TElAzureFileServiceDataStorageObject result = newFile(shareName, joinPath(directoryPath, path), contentType, contentEncoding,
				contentLanguage, contentMD5, contentDisposition, metadata);
		// Writing zero bytes still goes through dsWriteObject, so the handler can attach security
		// metadata; the caller owns the returned object.
		TElMemoryStream empty = new TElMemoryStream();
		try
		{
			dsWriteObject(empty, 0L, result, null, handler);
		}
		finally
		{
			empty.Free();
		}
		return result;
	}

	public final TElAzureFileServiceDataStorageFolder createFolder(String shareName, String path)
	{
		return createFolder(shareName, path, null, "");
	}

	public final TElAzureFileServiceDataStorageFolder createFolder(String shareName, String path, TElAzureFileServiceMetadata metadata)
	{
		return createFolder(shareName, path, metadata, "");
	}

	public final TElAzureFileServiceDataStorageFolder createFolder(String shareName, String path, TElAzureFileServiceMetadata metadata, String directoryPath)
	{
		String full = joinPath(directoryPath, path);
		// ignoreExisting is false here, so an existing directory raises.
		createDirectory(shareName, full, metadata, false);
		TElAzureFileServiceDataStorageFolder result = new TElAzureFileServiceDataStorageFolder(this, shareName);
		setObjectPath(result, full);
		if (metadata != null)
			result.FMetadata.assign(metadata);
		return result;
	}

	public final void deleteObject(TElAzureFileServiceDataStorageObject obj)
	{
		deleteObject(obj, "");
	}

	public final void deleteObject(TElAzureFileServiceDataStorageObject obj, String sas)
	{
		boolean isFile = obj instanceof TElAzureFileServiceDataStorageFile;
		// File or directory form follows the object's Java class.
		performRequest("DELETE", obj.getShareName(), obj.getFullName(), isFile ? null : params("restype=directory"), sas, null, "", null, 0, null, null);
	}

	public final void deleteObject(String shareName, String path)
	{
		deleteObject(shareName, path, false, "");
	}

	public final void deleteObject(String shareName, String path, boolean deleteContents)
	{
		deleteObject(shareName, path, deleteContents, "");
	}

	/**
	 * Deletes a file, or else a directory; with deleteContents the directory's files and
	 * subdirectories are deleted first.
	 */
	public final void deleteObject(String shareName, String path, boolean deleteContents, String directoryPath)
	{
		String full = joinPath(directoryPath, path);
		// A path that is a file is deleted with one request and nothing else is tried.
		if (headObject(shareName, full, true, "") == 200)
		{
			performRequest("DELETE", shareName, full, null, "", null, "", null, 0, null, null);
			return;
		}
		if (deleteContents)
		{
			TElDataStorageObjectList children = new TElDataStorageObjectList();
			try
			{
				// marker null and maxResults 0 make listDirectory collect every page.
				listDirectory(shareName, full, "", "", 0, null, children);
				for (int i = 0; i < children.getCount(); i++)
				{
					TElAzureFileServiceDataStorageObject child = (TElAzureFileServiceDataStorageObject) children.getObject(i);
					// Recurses with deleteContents true, so subdirectories are emptied to any
					// depth before their own delete.
					deleteObject(shareName, child.getFullName(), true, "");
				}
			}
			finally
			{
				children.Free();
			}
		}
		// Reached when the path is not a file, whether or not children were removed first.
		deleteFolder(shareName, full);
	}

	public final void deleteFolder(String shareName, String path)
	{
		performRequest("DELETE", shareName, path, params("restype=directory"), "", null, "", null, 0, null, null);
	}

	// ---------------------------------------------------------------- listing

	/**
	 * One List Directories and Files request (or all pages when maxResults is 0 and marker is
	 * null). Objects are added to list; returns the next marker.
	 */
	protected final String listDirectory(String shareName, String dirPath, String prefix, String sas, int maxResults, String marker, TElDataStorageObjectList list)
	{
		// marker null with maxResults 0 or less fetches all pages; a non-null marker, even "",
		// fetches one page only.
		String next = (marker == null) ? "" : marker;
		boolean allPages = (marker == null) && (maxResults <= 0);
		do
		{
			TElStringList q = params("restype=directory", "comp=list");
			if (!SBStrUtils.stringIsEmpty(prefix))
				q.add("prefix=" + prefix);
			if (!SBStrUtils.stringIsEmpty(next))
				q.add("marker=" + next);
			if (maxResults > 0)
				q.add("maxresults=" + maxResults);
			performRequest("GET", shareName, dirPath, q, sas, null, "", null, 0, null, null);
			// output is null in the request above, so the listing is in FOutputStream and must be
			// rewound before parsing.
			FOutputStream.setPosition(0L);
			TElXMLDOMDocument doc = new TElXMLDOMDocument();
			try
			{
				doc.loadFromStream(FOutputStream, false, (short) 4, "utf-8", false);
				TElXMLDOMElement root = doc.getDocumentElement();
				TElXMLDOMNode entries = root.findNode(SBAzureFileServiceDataStorage.CEntries);
				// A response without Entries adds nothing but still reads NextMarker.
				for (TElXMLDOMNode n = (entries == null) ? null : entries.getFirstChild(); n != null; n = n.getNextSibling())
				{
					// Text nodes such as whitespace between entries are skipped.
					if (!(n instanceof TElXMLDOMElement))
						continue;
					String kind = n.getLocalName();
					String name = SBAzureFileServiceDataStorage.getNodeText(n.findNode(SBAzureFileServiceDataStorage.CName));
					TElAzureFileServiceDataStorageObject obj;
					if (SBStrUtils.compareStr(kind, SBAzureFileServiceDataStorage.CFile) == 0)
					{
						TElAzureFileServiceDataStorageFile f = new TElAzureFileServiceDataStorageFile(this, shareName);
						TElXMLDOMNode props = n.findNode(SBAzureFileServiceDataStorage.CProperties);
						String len = (props == null) ? "" : SBAzureFileServiceDataStorage.getNodeText(props.findNode(SBAzureFileServiceDataStorage.CContentLength));
						// The size is set only when the entry has a Content-Length.
						if (!SBStrUtils.stringIsEmpty(len))
							f.FSize = Long.parseLong(len.trim());
						obj = f;
					}
					else if (SBStrUtils.compareStr(kind, SBAzureFileServiceDataStorage.CDirectory) == 0)
						obj = new TElAzureFileServiceDataStorageFolder(this, shareName);
					else
						continue;
					obj.FName = name;
					// The parent is the requested directory with its leading and trailing slashes
					// removed.
					obj.FParentDir = joinPath("", dirPath);
					list.add(obj);
				}
				// An empty NextMarker ends the all-pages loop; the value is returned so a caller
				// can resume.
				next = SBAzureFileServiceDataStorage.getNodeText(root.findNode(SBAzureFileServiceDataStorage.CNextMarker));
			}
			finally
			{
				doc.Free();
			}
		}
		while (allPages && !SBStrUtils.stringIsEmpty(next));
		return next;
	}

	static final String[] namesOf(TElDataStorageObjectList list)
	{
		String[] result = new String[list.getCount()];
		for (int i = 0; i < result.length; i++)
			result[i] = list.getObject(i).getName();
		return result;
	}

	protected final String[] listNames(String shareName, String dirPath, String prefix, String sas, int maxResults, String marker)
	{
		TElDataStorageObjectList list = new TElDataStorageObjectList();
		try
		{
			listDirectory(shareName, dirPath, prefix, sas, maxResults, marker, list);
			return namesOf(list);
		}
		finally
		{
			list.Free();
		}
	}

	public final void list(String shareName, TElDataStorageObjectList objectList)
	{
		listDirectory(shareName, "", "", "", 0, null, objectList);
	}

	public final void list(String shareName, TElDataStorageObjectList objectList, String prefix, int maxResults)
	{
		listDirectory(shareName, "", prefix, "", maxResults, null, objectList);
	}

	public final void list(String shareName, TElDataStorageObjectList objectList, String prefix, int maxResults, String nextMarker)
	{
		// Null is mapped to "" so that one page is fetched rather than every page.
		listDirectory(shareName, "", prefix, "", maxResults, (nextMarker == null) ? "" : nextMarker, objectList);
	}

	public final String[] list(String shareName)
	{
		return listNames(shareName, "", "", "", 0, null);
	}

	public final String[] list(String shareName, String prefix, int maxResults)
	{
		return listNames(shareName, "", prefix, "", maxResults, null);
	}

	public final String[] list(String shareName, String prefix, int maxResults, String nextMarker)
	{
		return listNames(shareName, "", prefix, "", maxResults, (nextMarker == null) ? "" : nextMarker);
	}

	public final void list(TElAzureFileServiceDataStorageFolder folder, TElDataStorageObjectList objectList)
	{
		listDirectory(folder.getShareName(), folder.getFullName(), "", "", 0, null, objectList);
	}

	public final void list(TElAzureFileServiceDataStorageFolder folder, TElDataStorageObjectList objectList, String prefix, int maxResults)
	{
		listDirectory(folder.getShareName(), folder.getFullName(), prefix, "", maxResults, null, objectList);
	}

	public final void list(TElAzureFileServiceDataStorageFolder folder, TElDataStorageObjectList objectList, String prefix, int maxResults, String sas)
	{
		listDirectory(folder.getShareName(), folder.getFullName(), prefix, sas, maxResults, null, objectList);
	}

	public final String[] list(TElAzureFileServiceDataStorageFolder folder)
	{
		return listNames(folder.getShareName(), folder.getFullName(), "", "", 0, null);
	}

	public final String[] list(TElAzureFileServiceDataStorageFolder folder, String prefix, int maxResults)
	{
		return listNames(folder.getShareName(), folder.getFullName(), prefix, "", maxResults, null);
	}

	public final String[] list(TElAzureFileServiceDataStorageFolder folder, String prefix, int maxResults, String sas)
	{
		return listNames(folder.getShareName(), folder.getFullName(), prefix, sas, maxResults, null);
	}

	public final TElAzureFileServiceDataStorageListState listInit(String shareName)
	{
		return new TElAzureFileServiceDataStorageListState(shareName, "", "", "");
	}

	public final TElAzureFileServiceDataStorageListState listInit(String shareName, String prefix)
	{
		return new TElAzureFileServiceDataStorageListState(shareName, "", prefix, "");
	}

	// The listing continues from nextMarker.
	public final TElAzureFileServiceDataStorageListState listInit(String shareName, String prefix, String nextMarker)
	{
		TElAzureFileServiceDataStorageListState result = new TElAzureFileServiceDataStorageListState(shareName, "", prefix, "");
		// An empty marker starts from the beginning.
		result.FMarker = (nextMarker == null) ? "" : nextMarker;
		return result;
	}

	public final TElAzureFileServiceDataStorageListState listInit(TElAzureFileServiceDataStorageFolder folder)
	{
		return new TElAzureFileServiceDataStorageListState(folder.getShareName(), folder.getFullName(), "", "");
	}

	public final TElAzureFileServiceDataStorageListState listInit(TElAzureFileServiceDataStorageFolder folder, String prefix)
	{
		return new TElAzureFileServiceDataStorageListState(folder.getShareName(), folder.getFullName(), prefix, "");
	}

	public final TElAzureFileServiceDataStorageListState listInit(TElAzureFileServiceDataStorageFolder folder, String prefix, String sas)
	{
		return new TElAzureFileServiceDataStorageListState(folder.getShareName(), folder.getFullName(), prefix, sas);
	}

	public final void listNext(TElAzureFileServiceDataStorageListState state, TElDataStorageObjectList objectList)
	{
		listNext(state, objectList, 0);
	}

	// Fetches the next page (maxResults 0 lets the service choose the page size).
	public final void listNext(TElAzureFileServiceDataStorageListState state, TElDataStorageObjectList objectList, int maxResults)
	{
		if (state.completed())
			throw new EElAzureFileServiceDataStorageError(SBAzureFileServiceDataStorage.SListingHasBeenCompleted);
		// The marker is stored before FExecuted is set, so the next call resumes after this page.
		state.FMarker = listDirectory(state.FShareName, state.FDirPath, state.FPrefix, state.FSharedAccessSignature, maxResults, state.FMarker, objectList);
		state.FExecuted = true;
	}

	public final String[] listNext(TElAzureFileServiceDataStorageListState state)
	{
		return listNext(state, 0);
	}

	public final String[] listNext(TElAzureFileServiceDataStorageListState state, int maxResults)
	{
		TElDataStorageObjectList list = new TElDataStorageObjectList();
		try
		{
			listNext(state, list, maxResults);
			return namesOf(list);
		}
		finally
		{
			list.Free();
		}
	}

	// state boxes the listing state (a var parameter); the state is freed and the box cleared.
	public final void listFinal(TSBObject state)
	{
		// Same box pattern as Destroy: the state object is freed and state.value ends up null.
		Object[] holder = { state.value };
		SBUtils.freeAndNil(holder);
		state.value = holder[0];
	}

	// ---------------------------------------------------------------- read / write

	public final void writeObject(String shareName, String path, TElStream data, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		writeObject(shareName, path, data, "", "", "", "", "", null, "", handler);
	}

	public final void writeObject(String shareName, String path, TElStream data, String contentType, String contentEncoding,
			String contentLanguage, String contentMD5, String contentDisposition, TElAzureFileServiceMetadata metadata,
			TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		writeObject(shareName, path, data, contentType, contentEncoding, contentLanguage, contentMD5, contentDisposition, metadata, "", handler);
	}

	public final void writeObject(String shareName, String path, TElStream data, String contentType, String contentEncoding,
			String contentLanguage, String contentMD5, String contentDisposition, TElAzureFileServiceMetadata metadata,
			String directoryPath, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		TElAzureFileServiceDataStorageObject obj = newFile(shareName, joinPath(directoryPath, path), contentType, contentEncoding,
				contentLanguage, contentMD5, contentDisposition, metadata);
		try
		{
			// The temporary object is freed after the write; the caller gets nothing back.
			dsWriteObject(data, 0L, obj, null, handler);
		}
		finally
		{
			obj.Free();
		}
	}

	public final void writeObject(TElAzureFileServiceDataStorageObject obj, TElStream data, String sas, TElCustomDataStorageSecurityHandler handler) throws ClassNotFoundException
	{
		TElAzureFileServiceBaseParams p = new TElAzureFileServiceBaseParams(obj.getShareName(), obj.getFullName(), sas);
		try
		{
			dsWriteObject(data, 0L, obj, p, handler);
		}
		finally
		{
			p.Free();
		}
	}

	// Reads through the object's handler and keeps a newly found handler on the object, as the base readObject does.
	protected final void readWithHandler(TElStream stream, TElCustomDataStorageObject obj, TObject data) throws ClassNotFoundException
	{
		// The one-element array stands for a var parameter that dsReadObject may replace with
		// another handler.
		TElCustomDataStorageSecurityHandler[] handler = { obj.FHandler };
		dsReadObject(stream, obj, data, handler);
		keepHandler(obj, handler[0]);
	}

	static final void keepHandler(TElCustomDataStorageObject obj, TElCustomDataStorageSecurityHandler handler)
	{
		// The old handler is freed only when a different non-null handler came back; null or the
		// same one keeps the current handler.
		if (handler != null && handler != obj.FHandler)
		{
			Object[] old = { obj.FHandler };
			SBUtils.freeAndNil(old);
			obj.FHandler = handler;
		}
	}

	public final void readObject(String shareName, String path, TElStream data) throws ClassNotFoundException
	{
		readObject(shareName, path, "", data);
	}

	public final void readObject(String shareName, String path, String directoryPath, TElStream data) throws ClassNotFoundException
	{
		TElAzureFileServiceDataStorageObject obj = new TElAzureFileServiceDataStorageFile(this, shareName);
		try
		{
			setObjectPath(obj, joinPath(directoryPath, path));
			readWithHandler(data, obj, null);
		}
		finally
		{
			obj.Free();
		}
	}

	public final void readObject(TElAzureFileServiceDataStorageObject obj, String sas, TElStream stream) throws ClassNotFoundException
	{
		TElAzureFileServiceBaseParams p = new TElAzureFileServiceBaseParams(obj.getShareName(), obj.getFullName(), sas);
		try
		{
			readWithHandler(stream, obj, p);
		}
		finally
		{
			p.Free();
		}
	}

	protected final void readBlockWithHandler(TElCustomDataStorageObject obj, TObject data, TElStream stream, long offset, long count, long[] bytesWritten)
	{
		TElCustomDataStorageSecurityHandler[] handler = { obj.FHandler };
		dsReadBlock(offset, count, stream, bytesWritten, obj, data, handler);
		keepHandler(obj, handler[0]);
	}

	public final void readBlock(String shareName, String path, TElStream stream, long offset, long count, long[] bytesWritten)
	{
		readBlock(shareName, path, "", stream, offset, count, bytesWritten);
	}

	public final void readBlock(String shareName, String path, String directoryPath, TElStream stream, long offset, long count, long[] bytesWritten)
	{
		TElAzureFileServiceDataStorageObject obj = new TElAzureFileServiceDataStorageFile(this, shareName);
		try
		{
			setObjectPath(obj, joinPath(directoryPath, path));
			readBlockWithHandler(obj, null, stream, offset, count, bytesWritten);
		}
		finally
		{
			obj.Free();
		}
	}

	public final void readBlock(TElAzureFileServiceDataStorageObject obj, TElStream stream, long offset, long count, long[] bytesWritten)
	{
		readBlockWithHandler(obj, null, stream, offset, count, bytesWritten);
	}

	public final void readBlock(TElAzureFileServiceDataStorageObject obj, String sas, TElStream stream, long offset, long count, long[] bytesWritten)
	{
		TElAzureFileServiceBaseParams p = new TElAzureFileServiceBaseParams(obj.getShareName(), obj.getFullName(), sas);
		try
		{
			readBlockWithHandler(obj, p, stream, offset, count, bytesWritten);
		}
		finally
		{
			p.Free();
		}
	}

	// ---------------------------------------------------------------- copy

	/**
	 * Without a destination handler the service copies the file (x-ms-copy-source), metadata
	 * replaced by newMetadata when given. With a handler the content is read (decrypted when the
	 * source is protected) and written again through the handler.
	 */
	protected final TElCustomDataStorageObject copyFile(String srcShare, String srcPath, String srcSas, String destShare, String destPath,
			String destSas, TElAzureFileServiceMetadata newMetadata, TElCustomDataStorageSecurityHandler destHandler)
	{
		TElAzureFileServiceDataStorageFile dest = new TElAzureFileServiceDataStorageFile(this, destShare);
		setObjectPath(dest, destPath);
		if (destHandler == null)
		{
			TElStringList headers = new TElStringList();
			// The source is a full URL on this same account, since it is built from
			// getAccountHost; srcSas goes on so the service can read the source.
			String source = (FUseSSL ? "https://" : "http://") + getAccountHost() + "/" + encodePath(srcShare) + "/" + encodePath(srcPath);
			if (!SBStrUtils.stringIsEmpty(srcSas))
				source = source + (srcSas.startsWith("?") ? srcSas : "?" + srcSas);
			headers.add(SBAzureFileServiceDataStorage.CXMsCopySource + ": " + source);
			addMetadataHeaders(headers, newMetadata);
			performRequest("PUT", destShare, destPath, null, destSas, headers, "", null, 0, null, null);
			// The copied file's other properties are not read back; only the new metadata is
			// recorded on dest.
			if (newMetadata != null)
				dest.FMetadata.assign(newMetadata);
			return dest;
		}
		TElAzureFileServiceDataStorageFile src = new TElAzureFileServiceDataStorageFile(this, srcShare);
		TElMemoryStream buf = new TElMemoryStream();
		TElAzureFileServiceBaseParams srcParams = new TElAzureFileServiceBaseParams(srcShare, srcPath, srcSas);
		TElAzureFileServiceBaseParams destParams = new TElAzureFileServiceBaseParams(destShare, destPath, destSas);
		try
		{
			setObjectPath(src, srcPath);
			// The whole source is read into memory, decrypted through its handler, before anything
			// is written.
			readWithHandler(buf, src, srcParams);
			buf.setPosition(0L);
			// Metadata is set before the write so that createFile sends it with the new file.
			if (newMetadata != null)
				dest.FMetadata.assign(newMetadata);
			dsWriteObject(buf, 0L, dest, destParams, destHandler);
		}
		catch (ClassNotFoundException e)
		{
			// Checked ClassNotFoundException from reading or writing is turned into a storage
			// error, keeping the message.
			throw new EElAzureFileServiceDataStorageError(e.getMessage());
		}
		finally
		{
			// The temporaries are freed on every path; dest is returned and owned by the caller.
			src.Free();
			buf.Free();
			srcParams.Free();
			destParams.Free();
		}
		return dest;
	}

	public final TElCustomDataStorageObject copyObject(String shareName, String destObjectPath, String destDirectoryPath, String srcObjectPath,
			TElAzureFileServiceMetadata newMetadata, TElCustomDataStorageSecurityHandler destHandler)
	{
		return copyFile(shareName, srcObjectPath, "", shareName, joinPath(destDirectoryPath, destObjectPath), "", newMetadata, destHandler);
	}

	public final TElCustomDataStorageObject copyObject(String shareName, String destObjectPath, String destDirectoryPath, String srcObjectPath,
			String srcDirectoryPath, String srcSas, TElAzureFileServiceMetadata newMetadata, TElCustomDataStorageSecurityHandler destHandler)
	{
		return copyFile(shareName, joinPath(srcDirectoryPath, srcObjectPath), srcSas, shareName, joinPath(destDirectoryPath, destObjectPath), "", newMetadata, destHandler);
	}

	public final TElCustomDataStorageObject copyObject(TElAzureFileServiceDataStorageObject src, String destShareName, String destPath,
			TElAzureFileServiceMetadata newMetadata, TElCustomDataStorageSecurityHandler destHandler)
	{
		return copyFile(src.getShareName(), src.getFullName(), "", destShareName, destPath, "", newMetadata, destHandler);
	}

	public final TElCustomDataStorageObject copyObject(TElAzureFileServiceDataStorageObject src, String destShareName, String destPath,
			String srcSas, String destSas, TElAzureFileServiceMetadata newMetadata, TElCustomDataStorageSecurityHandler destHandler)
	{
		return copyFile(src.getShareName(), src.getFullName(), srcSas, destShareName, destPath, destSas, newMetadata, destHandler);
	}

	// ---------------------------------------------------------------- shares

	public final void releaseShare(TElAzureFileServiceDataStorageShare share)
	{
		if (share != null)
			share.Free();
	}

	public final TElAzureFileServiceAccessPolicy getShareACL(TElAzureFileServiceDataStorageShare share)
	{
		return getShareACL(share, "");
	}

	public final TElAzureFileServiceAccessPolicy getShareACL(TElAzureFileServiceDataStorageShare share, String sas)
	{
		performRequest("GET", share.getName(), "", params("restype=share", "comp=acl"), sas, null, "", null, 0, null, null);
		FOutputStream.setPosition(0L);
		TElAzureFileServiceAccessPolicy result = new TElAzureFileServiceAccessPolicy();
		result.loadFromXml(FOutputStream);
		return result;
	}

	public final void setShareACL(TElAzureFileServiceDataStorageShare share, TElAzureFileServiceAccessPolicy acl)
	{
		setShareACL(share, "", acl);
	}

	public final void setShareACL(TElAzureFileServiceDataStorageShare share, String sas, TElAzureFileServiceAccessPolicy acl)
	{
		TElMemoryStream body = new TElMemoryStream();
		try
		{
			acl.saveToXml(body);
			// Rewound after saveToXml so the PUT sends the ACL from the start; its size gives the
			// Content-Length.
			body.setPosition(0L);
			performRequest("PUT", share.getName(), "", params("restype=share", "comp=acl"), sas, null, "application/xml", body, SBStreams.streamSize(body), null, null);
		}
		finally
		{
			body.Free();
		}
	}

	// ---------------------------------------------------------------- raw operations for the base class

	@Override
	protected void dsRawWriteObject(TElStream stream, long count, byte[] secMetadata, TElCustomDataStorageObject obj, TObject data, TSBDataStorageProgressFunc progressFunc)
	{
		TElAzureFileServiceDataStorageObject o = (TElAzureFileServiceDataStorageObject) obj;
		String sas = getSas(data);
		// A positive count writes that many bytes; otherwise everything left in the stream from
		// its current position.
		long size = (count > 0) ? count : SBStreams.streamBytesRemaining(stream);
		createFile(o.getShareName(), o.getFullName(), size, (o instanceof TElAzureFileServiceDataStorageFile) ? (TElAzureFileServiceDataStorageFile) o : null, secMetadata, sas);
		long done = 0;
		// The buffer is min(4 MiB, size) but at least 1 byte. Example: 10 MiB gives a 4194304-byte
		// buffer and ranges of 4, 4 and 2 MiB; size 0 skips the loop.
		byte[] buf = new byte[(int) Math.min(CMaxRangeSize, Math.max(size, 1L))];
		while (done < size)
		{
			int part = (int) Math.min(buf.length, size - done);
			int got = 0;
			// read may return fewer bytes than asked, so the part is filled in a loop until the
			// stream ends.
			while (got < part)
			{
				int r = stream.read(buf, got, part - got);
				if (r <= 0)
					break;
				got += r;
			}
			// The stream ended early; no empty range is sent.
			if (got == 0)
				break;
			// The range is inclusive: done 0 and got 4194304 give "bytes=0-4194303".
			TElStringList headers = params(SBAzureFileServiceDataStorage.CXMsWriteUpdate,
					SBAzureFileServiceDataStorage.CXMsRange + ": bytes=" + done + "-" + (done + got - 1));
			TElMemoryStream body = new TElMemoryStream();
			try
			{
				body.write(buf, 0, got);
				body.setPosition(0L);
				performRequest("PUT", o.getShareName(), o.getFullName(), params("comp=range"), sas, headers, "", body, got, null, null);
			}
			finally
			{
				body.Free();
			}
			done += got;
		}
		if (o instanceof TElAzureFileServiceDataStorageFile)
		{
			((TElAzureFileServiceDataStorageFile) o).FSize = done;
			((TElAzureFileServiceDataStorageFile) o).FSecMetadata = (secMetadata == null) ? new byte[0] : secMetadata;
		}
		// Secured only for non-empty security metadata.
		o.FSecured = secMetadata != null && secMetadata.length > 0;
	}

	@Override
	protected void dsRawReadObject(TElStream stream, TElCustomDataStorageObject obj, TObject data, TSBDataStorageProgressFunc progressFunc)
	{
		TElAzureFileServiceDataStorageObject o = (TElAzureFileServiceDataStorageObject) obj;
		// The body streams straight into the caller's stream.
		performRequest("GET", o.getShareName(), o.getFullName(), null, getSas(data), null, "", null, 0, stream, null);
	}

	@Override
	protected void dsRawReadBlock(long offset, long size, TElStream stream, long[] read, TElCustomDataStorageObject obj, TObject data, TSBDataStorageProgressFunc progressFunc)
	{
		TElAzureFileServiceDataStorageObject o = (TElAzureFileServiceDataStorageObject) obj;
		// Bytes read are counted as growth of the stream size, so the stream should be positioned
		// at its end.
		long before = SBStreams.streamSize(stream);
		// Inclusive range: offset 100 and size 50 give "bytes=100-149".
		TElStringList headers = params(SBAzureFileServiceDataStorage.CXMsRange + ": bytes=" + offset + "-" + (offset + size - 1));
		performRequest("GET", o.getShareName(), o.getFullName(), null, getSas(data), headers, "", null, 0, stream, null);
		read[0] = SBStreams.streamSize(stream) - before;
	}

	// Security metadata of a file: false when the file does not exist, else the decoded entry (empty when unprotected).
	@Override
	protected boolean dsGetSecMetadata(TElCustomDataStorageObject obj, TObject data, byte[][] secMetadata)
	{
		TElAzureFileServiceDataStorageObject o = (TElAzureFileServiceDataStorageObject) obj;
		// Set empty first so the caller sees an empty array even when false is returned.
		secMetadata[0] = new byte[0];
		if (headObject(o.getShareName(), o.getFullName(), true, getSas(data)) != 200)
			return false;
		String v = getResponseHeader(SBAzureFileServiceDataStorage.CXMsMeta + FSecMetadataID);
		if (!SBStrUtils.stringIsEmpty(v))
			secMetadata[0] = SBEncoding.base64DecodeArray(v);
		return true;
	}

	// Replaces the security metadata entry, keeping the file's other metadata.
	@Override
	protected void dsSetSecMetadata(byte[] secMetadata, TElCustomDataStorageObject obj, TObject data)
	{
		TElAzureFileServiceDataStorageObject o = (TElAzureFileServiceDataStorageObject) obj;
		String sas = getSas(data);
		TElAzureFileServiceDataStorageFile current = new TElAzureFileServiceDataStorageFile(this, o.getShareName());
		try
		{
			// Set File Metadata replaces every entry, so the current metadata is read and sent
			// again alongside the security entry.
			if (headObject(o.getShareName(), o.getFullName(), true, sas) != 200)
				throw new EElAzureFileServiceServerError(404, "Object not found: " + o.getFullName());
			readObjectProperties(current);
			TElStringList headers = new TElStringList();
			addMetadataHeaders(headers, current.FMetadata);
			// Empty security metadata omits the entry, which removes the protection marker.
			if (secMetadata != null && secMetadata.length > 0)
				headers.add(SBAzureFileServiceDataStorage.CXMsMeta + FSecMetadataID + ": " + SBEncoding.base64EncodeArray(secMetadata, false));
			performRequest("PUT", o.getShareName(), o.getFullName(), params("comp=metadata"), sas, headers, "", null, 0, null, null);
		}
		finally
		{
			current.Free();
		}
	}

	// ---------------------------------------------------------------- properties

	public TElHTTPSClient getHTTPClient()
	{
		return FHTTPClient;
	}

	public void setHTTPClient(TElHTTPSClient value)
	{
		// The client is not owned: Destroy does not free it.
		FHTTPClient = value;
	}

	public String getAccountName()
	{
		return FAccountName;
	}

	public void setAccountName(String value)
	{
		FAccountName = value;
	}

	public String getAccountKey()
	{
		return FAccountKey;
	}

	public void setAccountKey(String value)
	{
		// Expected in base64; it is decoded at each signature, so a bad value fails only when a
		// request is signed.
		FAccountKey = value;
	}

	public boolean getUseSSL()
	{
		return FUseSSL;
	}

	public void setUseSSL(boolean value)
	{
		FUseSSL = value;
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
