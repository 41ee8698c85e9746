/*
 * A Google Drive document that adds no state to its base file class; each override just calls the
 * base. create finds the static method create__fpcvirtualclassmethod__ by name on the given class,
 * using a (Class, TElGoogleDriveDataStorage) signature, so the class passed in decides what gets
 * built. clone_2 creates a document bound to the same storage and copies the fields through
 * assign.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElGoogleDocument extends TElGoogleDriveCustomFile {

	public static void fpc_init_typed_consts_helper()
	{
	}

	private static final class CreateProcType extends FpcBaseProcVarType
	{
		public CreateProcType() {}

		public CreateProcType(Object Code, String Data, Class<?>[] Signature)
		{
			super(Code, Data, Signature);
		}

		public CreateProcType(TMethod method)
		{
			super(method);
		}

		public final TElGoogleDocument invoke(TElGoogleDriveDataStorage parentObject)
		{
			return (TElGoogleDocument)super.invokeObjectFunc(new Object[] { parentObject });
		}
	}

	@SuppressWarnings("unchecked")
	public static TElGoogleDocument create(Class<? extends TElGoogleDriveDataStorageObject> _cls, TElGoogleDriveDataStorage parentObject)
	{
		CreateProcType result = new CreateProcType();
		((FpcBaseProcVarType)new CreateProcType(_cls, "create__fpcvirtualclassmethod__", new Class<?>[] { Class.class, obnorix.Cloud.TElGoogleDriveDataStorage.class })).fpcDeepCopy(result);
		return result.invoke(parentObject);
	}

	// Looked up by name from create()
	public static TElGoogleDocument create__fpcvirtualclassmethod__(Class<? extends TElGoogleDriveDataStorageObject> _cls, TElGoogleDriveDataStorage parentObject)
	{
		return new TElGoogleDocument(parentObject);
	}

	public TElGoogleDocument(TElGoogleDriveDataStorage parentObject)
	{
		super(parentObject);
	}

	public TElGoogleDocument()
	{
	}

	@Override
	public void Destroy() {

		super.Destroy();
	}

	@Override
	public void assign(TElCustomDataStorageObject Value) {

		super.assign(Value);
	}

	@Override
	public void clear() {

		super.clear();
	}

	@Override
	public TElCustomDataStorageObject clone_2() {
		TElCustomDataStorageObject result = null;

		// Passing FStorage keeps the copy bound to the same storage as the original.
		result = new TElGoogleDocument(FStorage);
		result.assign(this);
		return result;
	}

	static {
		fpc_init_typed_consts_helper();
	}

}
