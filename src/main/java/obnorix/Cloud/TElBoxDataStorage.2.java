package obnorix.Cloud;
import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElBoxDataStorage extends TElCustomDataStorage
{
	/**
	 * Deletes one collaboration; only 204 counts as success. The reply JSON is always released
	 * here and nothing is returned, so callers never see the server body.
	 */
	protected final void collaborationDelete(String aCollaborationId, String aETag)
	{
		// Logging runs only when a dumper exists and its level ordinal is non-zero. Ordinal 0
		// turns all of these writes off.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationDelete", "CollaborationId: " + aCollaborationId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationDelete", "ETag: " + aETag);
		}
		
		String aResource = collaborationComposeUrl(aCollaborationId, SBStrUtils.EmptyString);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		// The helpers report their JSON through one-element arrays, which stand in for
		// by-reference parameters. The slot must be read back after each call.
		int HTTPCode = performDelete(aResource, aETag, true, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		// Any other status, including another 2xx code, goes to raiseServerError. The JSON is read
		// back afterwards in case that call replaced it.
		if (HTTPCode != 204)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = (TElJsonObject)arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		Object[] jsonRef = { JSONReturned };
		SBUtils.freeAndNil(jsonRef);
		JSONReturned = (TElJsonObject)jsonRef[0];
	}

	/**
	 * Fetches one collaboration. With aObj given, aObj is loaded from the reply and the JSON is
	 * then passed through freeAndNil, so the value returned is whatever that call leaves in the
	 * slot rather than the reply. Without aObj, the caller receives the reply JSON as it came
	 * back.
	 */
	protected final TElJsonObject collaborationGet(String aCollaborationId, String aETag, String aFields, TElBoxCollaboration aObj)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "CollaborationId: " + aCollaborationId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "ETag: " + aETag);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Fields: " + aFields);
			
			if (aObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Obj: NULL");
			else
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Obj ID: " + aObj.getID());
		}
		
		String aResource = collaborationComposeUrl(aCollaborationId, aFields);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		int HTTPCode = performGet(aResource, SBStrUtils.EmptyString, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		// Any status other than 200 goes to raiseServerError. The JSON is read back afterwards in
		// case it was replaced.
		if (HTTPCode != 200)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = (TElJsonObject)arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		
		// The loaded object takes over the data; the JSON itself is released either way
		if (aObj != null)
		{
			// The reference is wrapped before the try so the finally block can release it even
			// when load fails. JSONReturned is then reassigned from the slot, so the result below
			// reflects that release.
			Object[] jsonRef = { JSONReturned };
			try
			{
				aObj.load(JSONReturned, true);
			}
			finally
			{
				SBUtils.freeAndNil(jsonRef);
				JSONReturned = (TElJsonObject)jsonRef[0];
			}
		}
		result = JSONReturned;
		
		// The null check matters because the result may be empty after the release above, and the
		// log line calls getText on it.
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationGet", "Result: " + result.getText());
		return result;
	}

	/**
	 * An empty collaboration id makes the composed URL address the collaboration collection rather
	 * than a single item. The caller owns the returned JSON.
	 */
	protected final TElJsonObject collaborationList(String aFields)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "Fields: " + aFields);
		
		String aResource = collaborationComposeUrl(SBStrUtils.EmptyString, aFields);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		int HTTPCode = performGet(aResource, SBStrUtils.EmptyString, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		if (HTTPCode != 200)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = (TElJsonObject)arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		result = JSONReturned;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "Result: " + result.getText());
		return result;
	}

	/**
	 * Lists collaborations under one folder through the folder URL with the "/collaborations"
	 * suffix. The caller owns the returned JSON.
	 */
	protected final TElJsonObject collaborationList(String aFolderId, String aFields)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "FolderId: " + aFolderId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "Fields: " + aFields);
		}
		
		String aResource = folderComposeUrl(aFolderId, "/collaborations", aFields);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		int HTTPCode = performGet(aResource, SBStrUtils.EmptyString, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		if (HTTPCode != 200)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = (TElJsonObject)arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		result = JSONReturned;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationList", "Result: " + result.getText());
		return result;
	}

	/**
	 * Sends aChanges by PUT, with aETag passed to performPut. Only 200 counts as success. The
	 * reply JSON is handled as in collaborationGet: loaded into aObj and released when aObj is
	 * given, otherwise returned.
	 */
	protected final TElJsonObject collaborationUpdate(String aCollaborationId, String aETag, String aFields, TElJsonObject aChanges, TElBoxCollaboration aObj)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "CollaborationId: " + aCollaborationId);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "ETag: " + aETag);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Fields: " + aFields);
			
			if (aChanges != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Changes: " + aChanges.getText());
			if (aObj == null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Obj: NULL");
			else
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Obj ID: " + aObj.getID());
		}
		
		String aResource = collaborationComposeUrl(aCollaborationId, aFields);
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		int HTTPCode = performPut(aResource, aETag, aChanges, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		if (HTTPCode != 200)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = (TElJsonObject)arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		
		// The loaded object takes over the data; the JSON itself is released either way
		if (aObj != null)
		{
			// The reference is wrapped before the try so the finally block can release it even
			// when load fails. JSONReturned is then reassigned from the slot, so the result below
			// reflects that release.
			Object[] jsonRef = { JSONReturned };
			try
			{
				aObj.load(JSONReturned, true);
			}
			finally
			{
				SBUtils.freeAndNil(jsonRef);
				JSONReturned = (TElJsonObject)jsonRef[0];
			}
		}
		result = JSONReturned;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationUpdate", "Result: " + result.getText());
		return result;
	}

	/**
	 * Creates a collaboration by POST of aProps; only 201 counts as success. The reply JSON is
	 * returned to the caller.
	 */
	protected final TElJsonObject collaborationCreate(TElJsonObject aProps, boolean aNotify, String aFields)
	{
		TElJsonObject result = null;
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
		{
			if (aProps != null)
				SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Props: " + aProps.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Notify: " + SBUtils.sbBoolToStr(aNotify));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Fields: " + aFields);
		}
		
		String aResource = collaborationComposeUrl(SBStrUtils.EmptyString, aFields);
		java.lang.StringBuilder aResourceBld = new java.lang.StringBuilder();
		aResourceBld.append(aResource);
		// "notify=" is appended with no separator, so this relies on the composed URL already
		// ending where a parameter can follow. For example, a URL ending in "?" becomes
		// "...?notify=true".
		aResourceBld.append("notify=");
		// Only the literals "true" and "false" are sent. SBUtils.sbBoolToStr is used above only
		// for the log line.
		if (!aNotify)
			aResourceBld.append("false");
		else
			aResourceBld.append("true");
		aResource = aResourceBld.toString();
		Object[] builderRef = { aResourceBld };
		SBUtils.freeAndNil(builderRef);
		aResourceBld = (java.lang.StringBuilder)builderRef[0];
		
		TElJsonObject[] returnParam0 = new TElJsonObject[1];
		int HTTPCode = performPost(aResource, SBStrUtils.EmptyString, aProps, false, returnParam0);
		TElJsonObject JSONReturned = returnParam0[0];
		
		// Any status other than 201 goes to raiseServerError, and the JSON is read back from the
		// slot afterwards.
		if (HTTPCode != 201)
		{
			TElJsonObject[] arg1 = { JSONReturned };
			raiseServerError(HTTPCode, arg1);
			JSONReturned = (TElJsonObject)arg1[0];
		}
		String[] resourceRef = { aResource };
		SBUtils.releaseString(resourceRef);
		aResource = resourceRef[0];
		result = JSONReturned;
		
		if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0) && (result != null))
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBBoxDataStorage", "TElBoxDataStorage", "CollaborationCreate", "Result: " + result.getText());
		return result;
	}

}
