/*
 * Carries the inputs of one Drive list request: query, requested fields, page token, page size and
 * team drive scope. Both full constructors start FNextPageToken as empty, and the class offers
 * only a getter for it. The four-argument constructor turns team drive items off and leaves the
 * team drive id empty.
 */
package obnorix.Cloud;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBBaseObject;

class TElGoogleDriveListParams extends TSBBaseObject{
	
	protected String FFields;
	protected int FMaxResults;
	protected String FNextPageToken;
	protected String FPageToken;
	protected String FQuery;
	protected boolean FIncludeTeamDriveItems;
	protected String FTeamDriveId;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElGoogleDriveListParams(String query, String fields, String pageToken, int maxResults, boolean includeTeamDriveItems, String teamDriveId){
		FFields = fields;
		FMaxResults = maxResults;
		FNextPageToken = SBStrUtils.EmptyString;
		FPageToken = pageToken;
		FQuery = query;
		FIncludeTeamDriveItems = includeTeamDriveItems;
		FTeamDriveId = teamDriveId;
	}
	
	public TElGoogleDriveListParams(String query, String fields, String pageToken, int maxResults){
		FFields = fields;
		FMaxResults = maxResults;
		FNextPageToken = SBStrUtils.EmptyString;
		FPageToken = pageToken;
		FQuery = query;
		FIncludeTeamDriveItems = false;
		FTeamDriveId = SBStrUtils.EmptyString;
	}

	/**
	 * All fields keep Java defaults here: the strings are null, FMaxResults is 0 and the flag is
	 * false.
	 */
	public TElGoogleDriveListParams(){
	}
	
	public static void fpc_init_typed_consts_helper(){
	}
	
	public String getFields(){
		return FFields;
	}
	
	public boolean getIncludeTeamDriveItems(){
		return FIncludeTeamDriveItems;
	}
	
	public int getMaxResults(){
		return FMaxResults;
	}
	
	public String getNextPageToken(){
		return FNextPageToken;
	}
	
	public String getPageToken(){
		return FPageToken;
	}
	
	public String getQuery(){
		return FQuery;
	}
	
	public String getTeamDriveId(){
		return FTeamDriveId;
	}

}
