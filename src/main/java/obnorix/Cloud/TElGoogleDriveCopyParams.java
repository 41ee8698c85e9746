/*
 * Holds the arguments of a file-copy request: name, description, starred flag, destination IDs,
 * the keep-revision flag and the requested field list. The constructor stores them, passing the
 * destination array through cloneArray. Destroy releases the strings and the array. The getters
 * return the stored values as they are.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElGoogleDriveCopyParams extends  TSBBaseObject 
{

	protected String FDescription;
	protected String[] FDestinations;
	protected String FFields;
	protected boolean FKeepRevisionForever;
	protected String FName;
	protected boolean FStarred;
	
	/**
	 * AArray is stored as the requested field list, FFields.
	 */
	public TElGoogleDriveCopyParams(String AName, String ADescription, boolean AStarred, String[] ADestinations, boolean AKeepRevisionForever, String AArray)
	{
		super();
		this.FDescription = ADescription;
		// The destinations go through cloneArray instead of being stored as the caller's
		// reference.
		this.FDestinations = SBBufferUtils.cloneArray(ADestinations);
		this.FFields = AArray;
		this.FName = AName;
		this.FKeepRevisionForever = AKeepRevisionForever;
		this.FStarred = AStarred;
	}
	
	@Override
	public void Destroy()
	{
		String[] descriptionRef =  new String[ 1 ];
		system.fpc_initialize_array_unicodestring( descriptionRef, 0);
		descriptionRef[0] = this.FDescription;
		SBUtils.releaseString(descriptionRef);
		this.FDescription = descriptionRef[0];
		String[] fieldsRef =  new String[ 1 ];
		system.fpc_initialize_array_unicodestring( fieldsRef, 0);
		fieldsRef[0] = this.FFields;
		SBUtils.releaseString(fieldsRef);
		this.FFields = fieldsRef[0];
		String[] nameRef =  new String[ 1 ];
		system.fpc_initialize_array_unicodestring( nameRef, 0);
		nameRef[0] = this.FName;
		SBUtils.releaseString(nameRef);
		this.FName = nameRef[0];
		String[][] destinationsRef =  new String[ 1 ][];
		system.fpc_initialize_array_dynarr( destinationsRef, 0);
		destinationsRef[0] = this.FDestinations;
		SBUtils.releaseArray(destinationsRef);
		this.FDestinations = destinationsRef[0];
		super.Destroy();
	}
	
	/**
	 * Leaves every field at its Java default, null or false.
	 */
	public TElGoogleDriveCopyParams()
	{
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public String getDescription()
	{
		String _result = null;
		_result = this.FDescription;
		return _result;
	}
	
	/**
	 * Returns the stored array itself, not a copy, so a caller that changes its elements changes
	 * these parameters too.
	 */
	public String[] getDestinations()
	{
		String[] _result = null;
		String[] emptyArray =  new String[ 0 ];
		system.fpc_initialize_array_unicodestring( emptyArray, 0);
		_result = this.FDestinations;
		return _result;
	}
	
	public String getFields()
	{
		String _result = null;
		_result = this.FFields;
		return _result;
	}
	
	public boolean getKeepRevisionForever()
	{
		boolean _result = false;
		_result = this.FKeepRevisionForever;
		return _result;
	}
	
	public String getName()
	{
		String _result = null;
		_result = this.FName;
		return _result;
	}
	
	public boolean getStarred()
	{
		boolean _result = false;
		_result = this.FStarred;
		return _result;
	}
	
}
