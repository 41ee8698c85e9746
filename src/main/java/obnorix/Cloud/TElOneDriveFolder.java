/*
 * Represents a folder held by a drive storage. Listing, object lookup and file creation are handed
 * to the owning storage from getStorage, with this folder passed as the parent. createFolder asks
 * the storage to create a child item and turns the returned JSON into a new folder. load reads the
 * folder flags and child count after the base class has read the common fields. assign and clone_2
 * copy those three fields on top of the base state.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;

public class TElOneDriveFolder extends TElOneDriveDataStorageObject
{
	/**
	 * Starts at 0 in the constructor and changes only in load or assign.
	 */
	protected int FChildCount;

	/**
	 * True when the loaded JSON item carries a "root" object; only the object's presence matters,
	 * not its content.
	 */
	protected boolean FRoot;

	/**
	 * True when the loaded JSON item carries a "specialFolder" object, judged by presence alone.
	 */
	protected boolean FSpecial;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public final TElOneDriveDataStorageObject acquireObject(String serverPath)
	{
		return getStorage().acquireObject(this, serverPath);
	}

	public void assign(TElCustomDataStorageObject source)
	{
		// The type check guards the cast below; only another folder has the three extra fields to
		// copy.
		if (!(source instanceof TElOneDriveFolder))
			assignError(source, this);
		// Base fields are copied first, so the folder-only fields are layered on top of them.
		super.assign(source);
		TElOneDriveFolder derivedSource = ((TElOneDriveFolder) source);
		this.FChildCount = derivedSource.FChildCount;
		this.FRoot = derivedSource.FRoot;
		this.FSpecial = derivedSource.FSpecial;
	}

	public TElCustomDataStorageObject clone_2()
	{
		TElCustomDataStorageObject result;

		// The copy shares this folder's storage and drive id, and assign then overwrites every
		// copied field, including those set by the base class.
		result = new TElOneDriveFolder(this.FStorage, this.FDriveId);
		result.assign(this);
		return result;
	}

	public final TElOneDriveFolder createFolder(String localName)
	{
		return createFolder(localName, SBStrUtils.EmptyString);
	}

	public final TElOneDriveFolder createFolder(String localName, String attributes)
	{
		TElOneDriveFolder result = null;
		TElJsonObject jsonItem = null;
		// The storage sends the create request under this folder's drive and id and returns the
		// new item as JSON, which this method owns and must free.
		jsonItem = getStorage().driveItemCreate(this.FDriveId, this.FId, localName, attributes);
		try
		{
			result = new TElOneDriveFolder(this.FStorage, this.FDriveId);
			try
			{
				result.load(jsonItem, false);
			}
			catch (java.lang.Throwable __exception)
			{
				// On a failed load the half-filled folder is freed before the exception is
				// rethrown, so callers get either a fully loaded folder or the exception.
				Object[] resultRef = {result};
				SBUtils.freeAndNil(resultRef);
				result = (TElOneDriveFolder) resultRef[0];
				throw __exception;
			}
		}
		finally
		{
			// Runs on success and failure alike, because the JSON item is only needed while
			// loading; the one-element array lets freeAndNil clear the reference, which is then
			// read back.
			Object[] jsonItemRef = {jsonItem};
			SBUtils.freeAndNil(jsonItemRef);
			jsonItem = (TElJsonObject) jsonItemRef[0];
		}
		return result;
	}

	public final TElOneDriveFile createObject(String fileName) throws ClassNotFoundException
	{
		return createObject(fileName, null);
	}

	public final TElOneDriveFile createObject(String fileName, TElCustomDataStorageSecurityHandler securityHandler)  throws ClassNotFoundException
	{
		TElOneDriveFile result = null;
		result = getStorage().createObject(this, fileName, securityHandler);
		return result;
	}

	public final void list(TElDataStorageObjectList list)
	{
		getStorage().listAll(this, list);
	}

	public final void listFolders(TElDataStorageObjectList list)
	{
		getStorage().listFolders(this, list);
	}

	protected void load(TElJsonObject source, boolean isRoot)
	{
		super.load(source, isRoot);
		TElJsonObject folderElem = null;
		String tmp = SBStrUtils.EmptyString;
		if (source.getObjectIfExists("root") == null)
		{
			this.FRoot = false;
		}
		else
		{
			this.FRoot = true;
		}
		if (source.getObjectIfExists("specialFolder") == null)
		{
			this.FSpecial = false;
		}
		else
		{
			this.FSpecial = true;
		}
		// childCount is read only from a "folder" element, and when that element is absent
		// FChildCount keeps its value (0 after construction); for example, a folder element with
		// childCount 12 gives FChildCount 12.
		folderElem = source.getObjectIfExists("folder");
		if (folderElem != null)
		{
			int[] childCount = new int[1];
			// The value is read as text with an empty default and parsed by tryStrToInt into a
			// one-element array that starts at 0.
			tmp = folderElem.getStringValue("childCount", SBStrUtils.EmptyString);
			SBStrUtils.tryStrToInt(tmp, childCount);
			this.FChildCount = childCount[0];
		}
	}

	public TElOneDriveFolder(TElOneDriveDataStorage storage, String id)
	{
		super(storage, id);
		this.FChildCount = 0;
		this.FRoot = false;
		this.FSpecial = false;
	}

	public void Destroy()
	{
		super.Destroy();
	}

	public TElOneDriveFolder()
	{
	}

	// Dispatches to the virtual constructor of the given class, looked up by name
	public static TElOneDriveFolder create(Class<? extends TElOneDriveDataStorageObject> c, TElOneDriveDataStorage storage, String id)
	{
		return new CreateFolderProcVar(c, "create__fpcvirtualclassmethod__", new Class[]{Class.class, TElOneDriveDataStorage.class, String.class}).invoke(storage, id);
	}
	private static final class CreateFolderProcVar extends FpcBaseProcVarType
	{
		public CreateFolderProcVar() {}
		public CreateFolderProcVar(Object obj, String name, Class[] parameterClasses) { super(obj, name, parameterClasses); }
		public CreateFolderProcVar(TMethod method) { super(method); }
		public final TElOneDriveFolder invoke(TElOneDriveDataStorage storage, String id)
		{
			return (TElOneDriveFolder)invokeObjectFunc(new Object[]{storage, id});
		}
	}

	public static TElOneDriveFolder create__fpcvirtualclassmethod__(Class<? extends TElOneDriveDataStorageObject> c, TElOneDriveDataStorage storage, String id)
	{
		// The class argument is not used; this always builds a plain folder through the
		// storage-and-id constructor.
		return new TElOneDriveFolder(storage, id);
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public int getChildCount()
	{
		return FChildCount;
	}

	public boolean getRoot()
	{
		return FRoot;
	}

	public boolean getSpecial()
	{
		return FSpecial;
	}

}
