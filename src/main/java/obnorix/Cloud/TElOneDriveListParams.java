/*
 * Carries the arguments of a list request: the drive id and object id kept by the base operation
 * parameters, plus a filter string. The two-argument constructor leaves the filter empty, while
 * the three-argument one stores the caller's filter exactly as given. Destroy releases the filter
 * before the base class releases the ids.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

class TElOneDriveListParams extends TElOneDriveOperationParams
{
	/**
	 * Set only by a constructor and read only through getFilter.
	 */
	String FFilter;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public void Destroy()
	{
		String[] tempVar = new String[1];
		system.fpc_initialize_array_unicodestring(tempVar, 0);
		tempVar[0] = FFilter;
		// releaseString works on a one-element array so it can replace the reference, and the
		// result is written back into FFilter.
		SBUtils.releaseString(tempVar);
		FFilter = tempVar[0];
		super.Destroy();
	}

	public TElOneDriveListParams(String driveId, String id)
	{
		super(driveId, id);
		this.FFilter = SBStrUtils.EmptyString;
	}

	public TElOneDriveListParams(String driveId, String id, String filter)
	{
		super(driveId, id);
		this.FFilter = filter;
	}

	public TElOneDriveListParams()
	{
	}

	// Dispatches to the virtual constructor of the given class, looked up by name
	public static TElOneDriveListParams create(Class<? extends TElOneDriveOperationParams> c, String driveId, String id)
	{
		return new CreateListParamsProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, String.class, String.class}).invoke(driveId, id);
	}
	private static final class CreateListParamsProcVar extends FpcBaseProcVarType
	{
		public CreateListParamsProcVar() {}
		public CreateListParamsProcVar(Object obj, String name, Class[] parameterClasses) { super(obj, name, parameterClasses); }
		public CreateListParamsProcVar(TMethod method) { super(method); }
		public final TElOneDriveListParams invoke(String driveId, String id)
		{
			return (TElOneDriveListParams)invokeObjectFunc(new Object[]{driveId, id});
		}
	}

	public static TElOneDriveListParams create__fpcvirtualclassmethod__(Class<? extends TElOneDriveOperationParams> c, String driveId, String id)
	{
		// The class argument is ignored, and the result always has an empty filter, so a filter
		// can be supplied only through the three-argument constructor.
		return new TElOneDriveListParams(driveId, id);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public String getFilter()
	{
		return FFilter;
	}

}
