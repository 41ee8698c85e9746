/*
 * Plain holder for a team member's display name, member ID, team ID and team name. All four start
 * as empty strings through reset in the constructor, and Destroy resets them again. Nothing in
 * this class assigns them other values.
 */
package obnorix.Cloud;

import obnorix.Base.TSBBaseObject;

public class TElDropboxTeamMemberInfo extends TSBBaseObject {

	protected String FDisplayName;

	protected String FMemberID;

	protected String FTeamID;

	protected String FTeamName;

	public static void fpc_init_typed_consts_helper()
	{
	}

	public TElDropboxTeamMemberInfo()
	{
		super();
		reset();
	}

	@Override
	public void Destroy() {

		try {
			reset();
		}
		finally {
super.Destroy();
		}
	}

	public String getDisplayName() {
		return FDisplayName;
	}

	public String getMemberID() {
		return FMemberID;
	}

	public String getTeamID() {
		return FTeamID;
	}

	public String getTeamName() {
		return FTeamName;
	}

	public final void reset() {
		FTeamID = "";
		FTeamName = "";
		FDisplayName = "";
		FMemberID = "";
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
