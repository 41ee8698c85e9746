/*
 * Holds the arguments of a create request: name, description, MIME type, starred flag, parent IDs,
 * the keep-revision flag and the requested field list. The constructor stores them, passing the
 * parent array through cloneArray. Destroy releases the strings and the parents array. Destroy
 * also frees FObj, so any storage object placed there becomes owned by these parameters. The
 * getters return the stored values directly.
 */
package obnorix.Cloud;

import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElGoogleDriveCreateParams extends  TSBBaseObject 
{

	protected String FDescription;
	protected String FFields;
	protected boolean FKeepRevisionForever;
	protected String FMimeType;
	protected String FName;
	/**
	 * Null after the constructor and set nowhere in this class; Destroy frees whatever object it
	 * holds.
	 */
	protected TElGoogleDriveDataStorageObject FObj;
	protected String[] FParents;
	protected boolean FStarred;
	
	public TElGoogleDriveCreateParams(String AName, String ADescription, String AMimeType, boolean AStarred, String[] AParents, boolean AKeepRevisionForever, String AArray)
	{
		super();
		this.FDescription = ADescription;
		// AArray is kept as the requested field list.
		this.FFields = AArray;
		this.FMimeType = AMimeType;
		this.FName = AName;
		this.FObj = null;
		this.FParents = SBBufferUtils.cloneArray(AParents);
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
		String[] mimeTypeRef =  new String[ 1 ];
		system.fpc_initialize_array_unicodestring( mimeTypeRef, 0);
		mimeTypeRef[0] = this.FMimeType;
		SBUtils.releaseString(mimeTypeRef);
		this.FMimeType = mimeTypeRef[0];
		String[] nameRef =  new String[ 1 ];
		system.fpc_initialize_array_unicodestring( nameRef, 0);
		nameRef[0] = this.FName;
		SBUtils.releaseString(nameRef);
		this.FName = nameRef[0];
		String[][] parentsRef =  new String[ 1 ][];
		system.fpc_initialize_array_dynarr( parentsRef, 0);
		parentsRef[0] = this.FParents;
		SBUtils.releaseArray(parentsRef);
		this.FParents = parentsRef[0];
		// FObj is freed, not just cleared, because these parameters own it.
		Object[] objRef =  new Object[ 1 ];
		objRef[0] = this.FObj;
		SBUtils.freeAndNil(objRef);
		this.FObj = (TElGoogleDriveDataStorageObject)objRef[0];
		super.Destroy();
	}
	
	public TElGoogleDriveCreateParams()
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
	
	public String getMimeType()
	{
		String _result = null;
		_result = this.FMimeType;
		return _result;
	}
	
	public String getName()
	{
		String _result = null;
		_result = this.FName;
		return _result;
	}
	
	/**
	 * Returns the stored parents array itself, so changes made by a caller show up here.
	 */
	public String[] getParents()
	{
		String[] _result = null;
		String[] emptyArray =  new String[ 0 ];
		system.fpc_initialize_array_unicodestring( emptyArray, 0);
		_result = this.FParents;
		return _result;
	}
	
	public boolean getStarred()
	{
		boolean _result = false;
		_result = this.FStarred;
		return _result;
	}
	
}
