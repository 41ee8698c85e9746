package obnorix.Cloud;

import org.freepascal.rtl.TObject;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;
import obnorix.HTTPClient.TElHTTPSClient;

public class TElBoxDataStorage extends TElCustomDataStorage {

	protected long FProxyProcessed, FProxyTotal;
	protected TSBDataStorageProgressFunc FProxyProgressFunc = new TSBDataStorageProgressFunc();
	protected TElHTTPSClient FHttpClient;

	protected final String groupComposeUrl(String groupId, String additionalPath, String fields) {
		String result = null;
		StringBuilder b;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupComposeUrl", "GroupId: " + groupId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupComposeUrl", "AdditionalPath: " + additionalPath);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupComposeUrl", "Fields: " + fields);
		}}
		b = new StringBuilder("https://api.box.com/2.0/groups");
		if (!SBStrUtils.stringIsEmpty(groupId)) {
			b.append((char) ('/'));
			b.append(groupId);
		}
		// additionalPath is appended raw after the id, so it must start with its own '/' and be
		// already encoded.
		if (!SBStrUtils.stringIsEmpty(additionalPath))
			b.append(additionalPath);
		// The '?' is always appended, and '&' follows the fields parameter, so callers may append
		// further query pairs directly; with no fields the URL ends in a bare '?'.
		b.append((char) ('?'));
		if (!SBStrUtils.stringIsEmpty(fields)) {
			b.append("fields=");
			// Fields is URL-encoded so a comma-separated list such as "name,description" travels
			// as a single parameter value.
			b.append(SBEncoding.urlEncode(fields));
			b.append((char) ('&'));
		}
		result = b.toString();
		Object[] os = {b};
		SBUtils.freeAndNil(os);
		b = (StringBuilder) os[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupComposeUrl", "Result: " + result);
		}}
		return result;
	}

	protected final TElJsonObject groupCreate(TElJsonObject props, String fields) {
		TElJsonObject result = null;
		String url, query;
		int res;
		url = "";
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (props != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupCreate", "Props: " + props.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupCreate", "Fields: " + fields);
		}}
		url = groupComposeUrl("", "", fields);
		query = "";
		TElJsonObject[] tempVar = new TElJsonObject[1];
		res = performPost(url, query, props, false, tempVar);
		result = tempVar[0];
		// Creation counts as successful only on 201; any other status, including 200, goes to
		// raiseServerError with whatever JSON body came back.
		if (res != 201) {
			TElJsonObject[] tempVar2 = new TElJsonObject[1];
			tempVar2[0] = result;
			raiseServerError(res, tempVar2);
			result = tempVar2[0];
		}
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupCreate", "Result: " + result.getText());
		}}
		return result;
	}

	protected final void groupDelete(String groupId) {
		String url, query;
		int res;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupDelete", "GroupId: " + groupId);
		}}
		url = groupComposeUrl(groupId, "", "");
		query = "";
		TElJsonObject[] tempVar = new TElJsonObject[1];
		res = performDelete(url, query, true, tempVar);
		// Deletion expects 204 with no body; the response JSON is passed to raiseServerError only
		// on other statuses.
		if (res != 204) {
			TElJsonObject[] tempVar2 = new TElJsonObject[1];
			tempVar2[0] = tempVar[0];
			raiseServerError(res, tempVar2);
		}
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
	}

	protected final TElJsonObject groupGet(String groupId, String fields, TElBoxGroup outputObj) {
		TElJsonObject result = null;
		String url, query;
		int res;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet",
				"GroupId: " + groupId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet",
				"Fields: " + fields);
			if (outputObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupGet", "Obj: " + "NULL");
		}}
		url = groupComposeUrl(groupId, "", fields);
		query = "";
		TElJsonObject[] tempVar = new TElJsonObject[1];
		res = performGet(url, query, false, tempVar);
		result = tempVar[0];
		// Only 200 is accepted for a read; other codes are turned into an error from the server
		// response.
		if (res != 200) {
			TElJsonObject[] tempVar2 = new TElJsonObject[1];
			tempVar2[0] = result;
			raiseServerError(res, tempVar2);
			result = tempVar2[0];
		}
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "GroupGet",
					"Result: " + result.getText());
		}}
		// When an output object is given, the JSON is loaded into it and then freed, so the method
		// returns null; the caller owns the returned JSON only when outputObj is null.
		if (outputObj != null) {
			try {
				outputObj.load(result, true);
			} finally {
				Object[] os = {result};
				SBUtils.freeAndNil(os);
				result = (TElJsonObject) os[0];
			}
		}
		return result;
	}

	protected final TElJsonObject groupList(String fields) {
		TElJsonObject result = null;
		String url, query;
		int res;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupList", "Fields: " + fields);
		}}
		url = groupComposeUrl("", "", fields);
		query = "";
		TElJsonObject[] tempVar = new TElJsonObject[1];
		res = performGet(url, query, false, tempVar);
		result = tempVar[0];
		// The list uses the collection URL with no id, and anything but 200 is raised as a server
		// error.
		if (res != 200) {
			TElJsonObject[] tempVar2 = new TElJsonObject[1];
			tempVar2[0] = result;
			raiseServerError(res, tempVar2);
			result = tempVar2[0];
		}
		String[] urlRef = {url};
		SBUtils.releaseString(urlRef);
		url = urlRef[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupList", "Result: " + result.getText());
		}}
		return result;
	}

	protected final TElJsonObject groupUpdate(String groupId, TElJsonObject changes, TElBoxGroup outputObj) {
		TElJsonObject result = null;
		String url;
		TElMemoryStream str = null;
		int res;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"GroupUpdate", "GroupId: " + groupId);
			if (changes != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupUpdate", "Changes: " + changes.getText());
			if (outputObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupUpdate", "Obj: " + "NULL");
		}}
		url = groupComposeUrl(groupId, "", "");
		str = new TElMemoryStream();
		try {
			// changes must not be null here; it is serialized into a memory stream and rewound to
			// position 0 so the PUT sends the whole body from the start.
			changes.write(str);
			SBStreams.setStreamPosition(str, 0L);
			String query = "";
			TElJsonObject[] tempVar = new TElJsonObject[1];
			// The body is sent with an explicit JSON content type because it is passed as a raw
			// stream rather than a JSON object.
			res = performPut(url, query, str, "application/json", false, tempVar);
			result = tempVar[0];
			if (res != 200) {
				TElJsonObject[] tempVar2 = new TElJsonObject[1];
				tempVar2[0] = result;
				raiseServerError(res, tempVar2);
				result = tempVar2[0];
			}
		} finally {
			// The stream is freed even if the PUT or the error handling throws, so no body buffer
			// outlives the call.
			Object[] os = {str};
			SBUtils.freeAndNil(os);
			str = (TElMemoryStream) os[0];
			String[] urlRef = {url};
			SBUtils.releaseString(urlRef);
			url = urlRef[0];
		}
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			if (result != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
					"GroupUpdate", "Result: " + result.getText());
		}}
		// Same ownership rule as groupGet: with outputObj set, the result is consumed and null is
		// returned.
		if (outputObj != null) {
			try {
				outputObj.load(result, true);
			} finally {
				Object[] os = {result};
				SBUtils.freeAndNil(os);
				result = (TElJsonObject) os[0];
			}
		}
		return result;
	}

	protected final void handleProxyAfterRead(TObject sender, long bytesRead) {
		// Progress is reported before the counter is advanced, so each report lags one chunk
		// behind; the bytes of the final read are never included in a report from this handler.
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoWrite, FProxyTotal, FProxyProcessed);
		// FProxyProcessed is shared with handleProxyAfterWrite, so read and write counts
		// accumulate into one running total.
		FProxyProcessed += bytesRead;
	}

	protected final void handleProxyAfterWrite(TObject sender, long bytesWritten) {
		// total is unknown until the response's content length is available
		if (FProxyTotal == -1) {
			FProxyTotal = FHttpClient.getContentLength();
			// The zero-progress report fires only when nothing has been counted yet, giving the
			// callback a starting point at 0 before the first chunk is added.
			if (FProxyProcessed == 0)
				reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, 0);
		}
		FProxyProcessed += bytesWritten;
		reportProgress(FProxyProgressFunc, TSBDataStorageOperation.dsoRead, FProxyTotal, FProxyProcessed);
	}

	public final void listTrashed(TElDataStorageObjectList objects) {
		TElBoxListParams listParams = null;
		// The field list asks for the trash-specific timestamps (trashed_at, purged_at) along with
		// the usual item metadata; the two zeros are passed through to TElBoxListParams unchanged.
		listParams = new TElBoxListParams("trash", "sequence_id,etag,sha1,name,description,size,created_at,modified_at,trashed_at,purged_at,content_created_at,content_modified_at,created_by,modified_by,owned_by,shared_link,parent,item_status,folder_upload_email,version_number,comment_count,sync_state,has_collaborations", 0, 0);
		try {
			// The params object is freed in finally, so it must not be kept by dsList past this
			// call.
			dsList(listParams, objects);
		} finally {
			Object[] os = {listParams};
			SBUtils.freeAndNil(os);
			listParams = (TElBoxListParams) os[0];
		}
	}

	protected final String membershipComposeUrl(String membershipId, String fields) {
		String result = null;
		StringBuilder b;
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"MembershipComposeUrl", "MembershipId: " + membershipId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"MembershipComposeUrl", "Fields: " + fields);
		}}
		b = new StringBuilder("https://api.box.com/2.0/group_memberships");
		// Same URL layout as groupComposeUrl, but with no additional path segment.
		if (!SBStrUtils.stringIsEmpty(membershipId)) {
			b.append((char) ('/'));
			b.append(membershipId);
		}
		b.append((char) ('?'));
		if (!SBStrUtils.stringIsEmpty(fields)) {
			b.append("fields=");
			b.append(SBEncoding.urlEncode(fields));
			b.append((char) ('&'));
		}
		result = b.toString();
		Object[] os = {b};
		SBUtils.freeAndNil(os);
		b = (StringBuilder) os[0];
		{if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0) {
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage",
				"MembershipComposeUrl", "Result: " + result);
		}}
		return result;
	}
}
