/*
 * Holds an identifier, name, entity tag and modification time that are set once by the constructor
 * and read back through getters, and Destroy releases the three strings before the base cleanup.
 */
package obnorix.Cloud;

import java.util.Date;

import obnorix.Base.SBDateUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElBoxWriteParams extends TSBBaseObject
{
	protected String FID;
	protected String FName;
	protected String FETag;
	protected Date FModifiedAt;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElBoxWriteParams(String newID, String newName, String newETag, Date newModifiedAt) 
	{
		super();
		this.FID = newID;
		this.FName = newName;
		this.FETag = newETag;
		// The date is run through SBDateUtils.dateTimeClone before it is stored, while the three
		// strings are kept as they were passed in.
		this.FModifiedAt = SBDateUtils.dateTimeClone(newModifiedAt);
	}
	public void Destroy() 
	{
		// Each string is wrapped in a one-element array so releaseString can replace it, and the
		// field then takes back whatever value the call leaves.
		String[] TempStr0 = {FID};
		SBUtils.releaseString(TempStr0);
		FID = TempStr0[0];
		String[] TempStr1 = {FName};
		SBUtils.releaseString(TempStr1);
		FName = TempStr1[0];
		String[] TempStr2 = {FETag};
		SBUtils.releaseString(TempStr2);
		FETag = TempStr2[0];
		super.Destroy();
	}

	public TElBoxWriteParams()
	{
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getETag()
	{
		return FETag;
	}

	public String getID()
	{
		return FID;
	}

	public Date getModifiedAt()
	{
		return FModifiedAt;
	}

	public String getName()
	{
		return FName;
	}

}
