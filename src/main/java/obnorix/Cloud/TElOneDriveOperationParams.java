/*
 * Holds the drive id and object id that name the target of a drive operation, and is the base that
 * list parameters extend. Both ids are set once by a constructor and read through getDriveID and
 * getObjectID. Destroy releases each id in turn through SBUtils.releaseString and then calls the
 * base Destroy.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

class TElOneDriveOperationParams extends TSBBaseObject
{
	String FDriveId;

	String FObjectId;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		String[] tempVar = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar, 0);
		tempVar[0] = FDriveId;
		// The release goes through a one-element array so the helper can swap the reference, and
		// the array's value is written back to the field.
		SBUtils.releaseString(tempVar);
		FDriveId = tempVar[0];
		String[] tempVar1 = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar1, 0);
		tempVar1[0] = FObjectId;
		SBUtils.releaseString(tempVar1);
		// The object id gets the same array-based release as the drive id, with its own array.
		FObjectId = tempVar1[0];
		super.Destroy();
	}

	public TElOneDriveOperationParams(String driveId, String id)
	{
		super();
		this.FDriveId = driveId;
		this.FObjectId = id;
	}

	public TElOneDriveOperationParams()
	{
		// Empty strings rather than null, so the getters return empty values for an instance built
		// this way until Destroy runs.
		this.FDriveId = "";
		this.FObjectId = "";
	}

	// Dispatches to the virtual constructor of the given class, looked up by name
	public static TElOneDriveOperationParams create(Class<? extends TElOneDriveOperationParams> c, String driveId, String objectId)
	{
		return new CreateOperationParamsProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, String.class}).invoke(driveId, objectId);
	}
	private static final class CreateOperationParamsProcVar extends FpcBaseProcVarType
	{
		public CreateOperationParamsProcVar() {}
		public CreateOperationParamsProcVar(Object obj, String name, Class[] parameterClasses) { super(obj, name, parameterClasses); }
		public CreateOperationParamsProcVar(TMethod method) { super(method); }
		public final TElOneDriveOperationParams invoke(String driveId, String objectId)
		{
			return (TElOneDriveOperationParams)invokeObjectFunc(new Object[]{driveId, objectId});
		}
	}

	public static TElOneDriveOperationParams create__fpcvirtualclassmethod__(Class<? extends TElOneDriveOperationParams> c, String driveId, String objectId)
	{
		// Ignores the class argument and always builds an instance of this base type.
		return new TElOneDriveOperationParams(driveId, objectId);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getDriveID()
	{
		return FDriveId;
	}

	public String getObjectID()
	{
		return FObjectId;
	}

}
