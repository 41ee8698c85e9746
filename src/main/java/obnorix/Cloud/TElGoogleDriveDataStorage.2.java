package obnorix.Cloud;

import java.util.Date;
import org.freepascal.rtl.system;
import obnorix.Base.SBDateUtils;
import obnorix.Base.SBDumper;
import obnorix.Base.SBEncoding;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TSBDumperDetailLevel;

public class TElGoogleDriveDataStorage extends TElCustomDataStorage
{
	/**
	 * Fetches one comment of a file and optionally loads it into metaData. The return value is
	 * null whenever metaData is non-null.
	 */
	protected final TElJsonObject commentGet(String fileID, String commentID, boolean includeDeleted, String fields, TElGoogleDriveComment metaData)
	{
		TElJsonObject result;
		String url;
		TElJsonObject[] responseRef = new TElJsonObject[1];
		int resultCode;
		// A dumper level with ordinal 0 turns off all debug output. Parameters are logged before
		// the request is sent, so they appear even when the request fails.
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FileID: ", fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "CommentID: ", commentID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "IncludeDeleted: ", SBUtils.sbBoolToStr(includeDeleted));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Fields: ", fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
		}
		url = commentComposeUrl(fileID, commentID, SBStrUtils.EmptyString, fields);
		if (includeDeleted)
		{
			String[] urlRef = new String[]{url};
			// The parameter is appended with no leading "?" or "&". The URL from commentComposeUrl
			// must therefore already end with a separator for this to form a valid query string.
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "includeDeleted", "=", "true"});
			url = urlRef[0];
		}
		// Any status other than 200 is treated as an error, including other 2xx codes.
		resultCode = performGet(url, false, responseRef);
		result = responseRef[0];
		
		if (resultCode != 200)
		{
			// raiseServerError receives the response reference, so result is read again afterwards
			// rather than kept from before the call.
			raiseServerError(resultCode, responseRef);
			result = responseRef[0];
		}
		
		// once loaded into metaData, the response object is released
		if (metaData != null)
		{
			try
			{
				// The load happens before the dump below. Once the response is freed here, result
				// is null, the "Result:" dump is skipped and the caller gets null instead of the
				// JSON object.
				metaData.load(result, false);
			}
			catch (Throwable ee)
			{
				// If load throws, the response is freed here and the exception is rethrown, so no
				// response object stays live on that path.
				Object[] freeRef = new Object[]{result};
				SBUtils.freeAndNil(freeRef);
				throw ee;
			}
			// freeAndNil frees the response and writes null back into freeRef. Reading freeRef[0]
			// is what sets result to null for the return.
			Object[] freeRef = new Object[]{result};
			SBUtils.freeAndNil(freeRef);
			result = (TElJsonObject)freeRef[0];
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", result.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentGet", text[0]);
		}
		return result;
	}
	
	/**
	 * Creates a comment on the file. The caller owns the returned response object.
	 */
	protected final TElJsonObject commentInsert(String fileID, String content, String fields)
	{
		TElJsonObject result;
		String url;
		TElJsonObject o;
		TElJsonObject[] responseRef = new TElJsonObject[1];
		int resultCode;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FileID: ", fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentInsert", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Content: ", content);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentInsert", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Fields: ", fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentInsert", text[0]);
		}
		url = fileComposeUrl(fileID, "/comments", fields);
		o = new TElJsonObject();
		try 
		{
			// The body carries only kind and content. Any other comment properties are left for
			// the server to fill in.
			o.setStringValue("kind", "drive#comment");
			o.setStringValue("content", content);
			resultCode = performPost(url, o, false, responseRef);
			result = responseRef[0];
			if (resultCode != 200)
			{
				raiseServerError(resultCode, responseRef);
				result = responseRef[0];
			}
		}
		finally
		{
			// The request body is always freed, even when performPost or raiseServerError throws.
			// The response in result is separate and belongs to the caller.
			Object[] freeRef = new Object[]{o};
			SBUtils.freeAndNil(freeRef);
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", result.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentInsert", text[0]);
		}
		return result;
	}
	
	/**
	 * Lists the comments of a file, one page at a time. Pass the page token from an earlier
	 * response to get the next page. The caller owns the returned object.
	 */
	protected final TElJsonObject commentList(String fileID, boolean includeDeleted, Date updatedAfter, int maxResults, String pageToken, String fields)
	{
		TElJsonObject result;
		String url;
		TElJsonObject[] responseRef = new TElJsonObject[1];
		int resultCode;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FileID: ", fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "IncludeDeleted: ", SBUtils.sbBoolToStr(includeDeleted));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "UpdatedAfter: ", SBDateUtils.dateTimeToString(updatedAfter));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "MaxResults: ", SBStrUtils.intToStr(maxResults));
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "PageToken: ", pageToken);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Fields: ", fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
		}
		url = fileComposeUrl(fileID, "/comments", fields);
		if (includeDeleted)
		{
			String[] urlRef = new String[]{url};
			// Each parameter added in this method ends with "&", so whatever follows can be
			// appended directly. For example, with includeDeleted and maxResults 20 the URL gains
			// "includeDeleted=true&pageSize=20&".
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "includeDeleted", "=", "true", "&"});
			url = urlRef[0];
		}
		// An empty date leaves startModifiedTime out entirely, so every comment is listed whatever
		// its modification time.
		if (!(SBDateUtils.isEmptyDateTime(updatedAfter)))
		{
			String[] urlRef = new String[]{url};
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "startModifiedTime", "=", SBDateUtils.dateTimeToRFC3339(updatedAfter, false), "&"});
			url = urlRef[0];
		}
		// A maxResults of 0 leaves pageSize out, so the server's default page size applies. A
		// nonzero value, even a negative one, is sent as it is.
		if (maxResults != 0)
		{
			String[] urlRef = new String[]{url};
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "pageSize", "=", SBStrUtils.intToStr(maxResults), "&"});
			url = urlRef[0];
		}
		if (!SBStrUtils.stringIsEmpty(pageToken))
		{
			String[] urlRef = new String[]{url};
			// Only the page token is URL-encoded. The RFC 3339 time and the integer are appended
			// as produced.
			system.fpc_unicodestr_concat_multi(urlRef, new String[]{url, "pageToken", "=", SBEncoding.urlEncode(pageToken), "&"});
			url = urlRef[0];
		}
		resultCode = performGet(url, false, responseRef);
		result = responseRef[0];
		if (resultCode != 200)
		{
			raiseServerError(resultCode, responseRef);
			result = responseRef[0];
		}
		String[] releaseRef = new String[]{url};
		SBUtils.releaseString(releaseRef);
		url = releaseRef[0];
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", result.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentList", text[0]);
		}
		return result;
	}
	
	/**
	 * Replaces the text of an existing comment. Ownership of the result follows the same rule as
	 * commentGet.
	 */
	protected final TElJsonObject commentUpdate(String fileID, String commentID, String newContent, String fields, TElGoogleDriveComment metaData)
	{
		TElJsonObject result;
		String url;
		TElJsonObject o;
		TElJsonObject[] responseRef = new TElJsonObject[1];
		int resultCode;
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "FileID: ", fileID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "CommentID: ", commentID);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "NewContent: ", newContent);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Fields: ", fields);
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
		}
		url = commentComposeUrl(fileID, commentID, SBStrUtils.EmptyString, fields);
		o = new TElJsonObject();
		try 
		{
			// Only the content property is sent, so PATCH changes the comment text and nothing
			// else.
			o.setStringValue("content", newContent);
			resultCode = performPatch(url, o, false, responseRef);
			result = responseRef[0];
			
			if (resultCode != 200)
			{
				// raiseServerError receives the response reference, so result is read again
				// afterwards rather than kept from before the call.
				raiseServerError(resultCode, responseRef);
				result = responseRef[0];
			}
		}
		finally
		{
			// The request body is always freed, even when performPatch or raiseServerError throws.
			// The response in result is separate and belongs to the caller.
			Object[] freeRef = new Object[]{o};
			SBUtils.freeAndNil(freeRef);
		}
		
		// once loaded into metaData, the response object is released
		if (metaData != null)
		{
			try
			{
				// Here load gets true as its second argument, whereas commentGet passes false.
				metaData.load(result, true);
			}
			catch (Throwable ee)
			{
				Object[] freeRef = new Object[]{result};
				SBUtils.freeAndNil(freeRef);
				throw ee;
			}
			Object[] freeRef = new Object[]{result};
			SBUtils.freeAndNil(freeRef);
			result = (TElJsonObject)freeRef[0];
		}
		if (SBDumper.Dumper != null && SBDumper.Dumper.getLevel().fpcOrdinal() != 0 && result != null)
		{
			String[] text = new String[1];
			text[0] = "";
			system.fpc_unicodestr_concat(text, "Result: ", result.getText());
			SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "Cloud", "SBGoogleDriveDataStorage", "TElGoogleDriveDataStorage", "CommentUpdate", text[0]);
		}
		return result;
	}
	
}
