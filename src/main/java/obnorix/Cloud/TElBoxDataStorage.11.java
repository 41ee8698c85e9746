package obnorix.Cloud;
import org.freepascal.rtl.system;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorage extends TElCustomDataStorage
{
	/**
	 * Creates a membership by posting Properties. Fields limits the fields returned in the
	 * response.
	 */
	protected final TElJsonObject membershipCreate(TElJsonObject Properties, String Fields)
	{
		// Debug logging runs only when a dumper is installed and its level is not the lowest
		// ordinal. Properties is logged only when non-null, and Fields is always logged.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (Properties != null)
			{
				String[] PropsMsg = new String[1];
				system.fpc_initialize_array_unicodestring(PropsMsg, 0);
				PropsMsg[0] = "";
				system.fpc_unicodestr_concat(PropsMsg, "Props: ", Properties.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", PropsMsg[0]);
			}
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", FieldsMsg[0]);
		}
		// An empty membership id gives the collection URL, which is where new memberships are
		// posted.
		String Url = membershipComposeUrl(SBStrUtils.EmptyString, Fields);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performPost(Url, ETag, Properties, false, Response);
		TElJsonObject result = Response[0];
		// Creation succeeds only with 201. Any other code, including other 2xx codes, goes to
		// raiseServerError.
		if (ResultCode != 201)
		{
			// raiseServerError gets the response in a one-element array so it can replace it.
			// Whatever it leaves there becomes the returned result.
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
			result = ErrorResponse[0];
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);

		// The result is logged only when the dumper is active and a response object exists. A null
		// result is returned without logging.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipCreate", ResultMsg[0]);
			}
		}
		return result;
	}

	/**
	 * Deletes a membership by id. It returns nothing on success.
	 */
	protected final void membershipDelete(String MembershipId)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "MembershipId: ", MembershipId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipDelete", IdMsg[0]);
		}
		// Fields is empty because a delete returns no body to filter.
		String Url = membershipComposeUrl(MembershipId, SBStrUtils.EmptyString);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performDelete(Url, ETag, true, Response);
		TElJsonObject result = Response[0];
		// Delete succeeds only with 204. The response is not returned, so anything
		// raiseServerError leaves in the array is discarded.
		if (ResultCode != 204)
		{
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);
	}

	/**
	 * Fetches one membership. Fields limits the returned fields.
	 */
	protected final TElJsonObject membershipGet(String MembershipId, String Fields)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "MembershipId: ", MembershipId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", IdMsg[0]);
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", FieldsMsg[0]);
		}
		String Url = membershipComposeUrl(MembershipId, Fields);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performGet(Url, ETag, false, Response);
		TElJsonObject result = Response[0];
		// Reads succeed only with 200. Any other status goes to raiseServerError.
		if (ResultCode != 200)
		{
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
			result = ErrorResponse[0];
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipGet", ResultMsg[0]);
			}
		}
		return result;
	}

	protected final TElJsonObject membershipListByGroup(String GroupId, String Fields)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "GroupId: ", GroupId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", IdMsg[0]);
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", FieldsMsg[0]);
		}
		// Lists memberships through the group's "/memberships" sub-resource rather than the
		// membership collection.
		String Url = groupComposeUrl(GroupId, "/memberships", Fields);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performGet(Url, ETag, false, Response);
		TElJsonObject result = Response[0];
		if (ResultCode != 200)
		{
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
			result = ErrorResponse[0];
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByGroup", ResultMsg[0]);
			}
		}
		return result;
	}

	protected final TElJsonObject membershipListByUser(String UserId, String Fields)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "UserId: ", UserId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", IdMsg[0]);
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", FieldsMsg[0]);
		}
		// Lists memberships through the user's "/memberships" sub-resource.
		String Url = userComposeUrl(UserId, "/memberships", Fields);
		String ETag = SBStrUtils.EmptyString;
		TElJsonObject[] Response = new TElJsonObject[1];
		int ResultCode = performGet(Url, ETag, false, Response);
		TElJsonObject result = Response[0];
		if (ResultCode != 200)
		{
			TElJsonObject[] ErrorResponse = {result};
			raiseServerError(ResultCode, ErrorResponse);
			result = ErrorResponse[0];
		}
		String[] UrlRef = new String[1];
		system.fpc_initialize_array_unicodestring(UrlRef, 0);
		UrlRef[0] = Url;
		SBUtils.releaseString(UrlRef);

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipListByUser", ResultMsg[0]);
			}
		}
		return result;
	}

	/**
	 * Replaces a membership's fields with Changes, sent as an application/json PUT body.
	 */
	protected final TElJsonObject membershipUpdate(String MembershipId, TElJsonObject Changes)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "MembershipId: ", MembershipId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", IdMsg[0]);
			if (Changes != null)
			{
				String[] ChangesMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ChangesMsg, 0);
				ChangesMsg[0] = "";
				system.fpc_unicodestr_concat(ChangesMsg, "Changes: ", Changes.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", ChangesMsg[0]);
			}
		}
		TElJsonObject result;
		// Fields is empty for updates, so the server's default field set comes back.
		String Url = membershipComposeUrl(MembershipId, SBStrUtils.EmptyString);
		TElMemoryStream stream = new TElMemoryStream();
		try
		{
			// Changes must not be null here. Only the logging block above checks it for null.
			Changes.write(stream);
			// Rewind to the start so that performPut sends the whole JSON body; write() leaves the
			// position at the end of the stream.
			SBStreams.setStreamPosition(stream, 0L);
			String ETag = SBStrUtils.EmptyString;
			TElJsonObject[] Response = new TElJsonObject[1];
			int ResultCode = performPut(Url, ETag, stream, "application/json", false, Response);
			result = Response[0];
			// Update succeeds only with 200.
			if (ResultCode != 200)
			{
				TElJsonObject[] ErrorResponse = {result};
				raiseServerError(ResultCode, ErrorResponse);
				result = ErrorResponse[0];
			}

		}
		finally
		{
			// The stream is freed in finally, so it is released whether performPut returns or
			// throws. Response does not refer to it after this point.
			Object[] StreamRef = {stream};
			SBUtils.freeAndNil(StreamRef);
			String[] UrlRef = new String[1];
			system.fpc_initialize_array_unicodestring(UrlRef, 0);
			UrlRef[0] = Url;
			SBUtils.releaseString(UrlRef);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "MembershipUpdate", ResultMsg[0]);
			}
		}
		return result;
	}

	/**
	 * Copies a file or folder under DestinationId. It optionally renames the copy and optionally
	 * makes the copy conditional on IfMatch.
	 */
	protected final TElJsonObject objectCopy(String ObjectId, String IfMatch, String DestinationId, String DestinationName, String Fields, boolean ObjectIsFolder)
	{
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] IdMsg = new String[1];
			system.fpc_initialize_array_unicodestring(IdMsg, 0);
			IdMsg[0] = "";
			system.fpc_unicodestr_concat(IdMsg, "ObjectId: ", ObjectId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", IdMsg[0]);
			String[] ETagMsg = new String[1];
			system.fpc_initialize_array_unicodestring(ETagMsg, 0);
			ETagMsg[0] = "";
			system.fpc_unicodestr_concat(ETagMsg, "ETag: ", IfMatch);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", ETagMsg[0]);
			String[] ParentMsg = new String[1];
			system.fpc_initialize_array_unicodestring(ParentMsg, 0);
			ParentMsg[0] = "";
			system.fpc_unicodestr_concat(ParentMsg, "NewParentId: ", DestinationId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", ParentMsg[0]);
			String[] NameMsg = new String[1];
			system.fpc_initialize_array_unicodestring(NameMsg, 0);
			NameMsg[0] = "";
			system.fpc_unicodestr_concat(NameMsg, "NewName: ", DestinationName);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", NameMsg[0]);
			String[] FieldsMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FieldsMsg, 0);
			FieldsMsg[0] = "";
			system.fpc_unicodestr_concat(FieldsMsg, "Fields: ", Fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", FieldsMsg[0]);
			String[] FolderMsg = new String[1];
			system.fpc_initialize_array_unicodestring(FolderMsg, 0);
			FolderMsg[0] = "";
			system.fpc_unicodestr_concat(FolderMsg, "ObjectIsFolder: ", SBUtils.sbBoolToStr(ObjectIsFolder));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", FolderMsg[0]);
		}
		TElJsonObject result;
		// The copy endpoint depends on the object kind. Files use fileComposeUrl and folders use
		// folderComposeUrl, both with the "/copy" suffix. Passing the wrong ObjectIsFolder value
		// builds a URL for the other resource type.
		String Url = (!ObjectIsFolder) ? fileComposeUrl(ObjectId, "/copy", Fields, false) : folderComposeUrl(ObjectId, "/copy", Fields);
		TElJsonObject RequestJSON = new TElJsonObject();
		try
		{
			// The destination goes in a nested object, {"parent": {"id": DestinationId}}. The
			// nested object must exist before its "id" is set through getValue.
			RequestJSON.setValue("parent", new TElJsonObject());
			((TElJsonObject) RequestJSON.getValue("parent")).setStringValue("id", DestinationId);
			// "name" is sent only when DestinationName is non-empty. An empty name leaves the
			// field out rather than sending an empty string.
			if (!SBStrUtils.stringIsEmpty(DestinationName))
			{
				RequestJSON.setStringValue("name", DestinationName);
			}
			TElJsonObject[] Response = new TElJsonObject[1];
			// IfMatch is passed as the ETag, so the copy is conditional on the object's current
			// version when a value is given. The other methods here always pass an empty ETag.
			int ResultCode = performPost(Url, IfMatch, RequestJSON, false, Response);
			result = Response[0];
			// Copy succeeds only with 201.
			if (ResultCode != 201)
			{
				TElJsonObject[] ErrorResponse = {result};
				raiseServerError(ResultCode, ErrorResponse);
				result = ErrorResponse[0];
			}

		}
		finally
		{
			String[] UrlRef = new String[1];
			system.fpc_initialize_array_unicodestring(UrlRef, 0);
			UrlRef[0] = Url;
			SBUtils.releaseString(UrlRef);
			// RequestJSON is freed in finally after the URL is released. It is built and owned
			// here, so the caller never sees it.
			Object[] RequestRef = {RequestJSON};
			SBUtils.freeAndNil(RequestRef);
		}

		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			if (result != null)
			{
				String[] ResultMsg = new String[1];
				system.fpc_initialize_array_unicodestring(ResultMsg, 0);
				ResultMsg[0] = "";
				system.fpc_unicodestr_concat(ResultMsg, "Result: ", result.getText());
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "ObjectCopy", ResultMsg[0]);
			}
		}
		return result;
	}


}
