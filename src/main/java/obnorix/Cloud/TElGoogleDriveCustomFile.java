/*
 * Creates file objects through a class-level factory. create finds a method named
 * create__fpcvirtualclassmethod__, with the parameter types listed, on the class it is given, then
 * calls that method with the owner. The base version of that method builds a plain
 * TElGoogleDriveCustomFile.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElGoogleDriveCustomFile extends  TElGoogleDriveDataStorageObject 
{

	public TElGoogleDriveCustomFile()
	{
		super();
	}
	
	public TElGoogleDriveCustomFile(TElGoogleDriveDataStorage AOwner)
	{
		super(AOwner);
	}
	
	public static TElGoogleDriveCustomFile create(Class<? extends TElGoogleDriveDataStorageObject> CustomFileClass, TElGoogleDriveDataStorage AOwner)
	{
		TElGoogleDriveCustomFile _result = null;
		CreateProcVar procToInvoke =  new CreateProcVar();
		// The method is named together with its parameter types on CustomFileClass, so the
		// creation step used is the one found for that class.
		CreateProcVar methodRef = new CreateProcVar(CustomFileClass, "create__fpcvirtualclassmethod__", new Class[]{ Class.class, TElGoogleDriveDataStorage.class });
		methodRef.fpcDeepCopy(procToInvoke);
		_result = procToInvoke.invoke(AOwner);
		return _result;
	}
	
	public static TElGoogleDriveCustomFile create__fpcvirtualclassmethod__(Class<? extends TElGoogleDriveDataStorageObject> ASelf, TElGoogleDriveDataStorage AOwner)
	{
		TElGoogleDriveCustomFile _result = null;
		_result = new TElGoogleDriveCustomFile(AOwner);
		return _result;
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	private static final class CreateProcVar extends  FpcBaseProcVarType 
	{
		
		public CreateProcVar()
		{
			super();
		}
		
		public CreateProcVar(Object aSelf, String aProcName, Class[] aParamTypes)
		{
			super(aSelf, aProcName, aParamTypes);
		}
		
		public CreateProcVar(TMethod aMethod)
		{
			super(aMethod);
		}
		
		/**
		 * Passes only the owner as an argument and casts the result, so a returned object of
		 * another type raises ClassCastException.
		 */
		public final TElGoogleDriveCustomFile invoke(TElGoogleDriveDataStorage AOwner)
		{
			TElGoogleDriveCustomFile _result = null;
			_result = (TElGoogleDriveCustomFile)(this.invokeObjectFunc(new Object []
			{
				AOwner
			}));
			return _result;
		}
		
	}
	
}
