/*
 * Represents a Drive folder. It adds no state of its own, and its Destroy, assign and clear only
 * defer to the base class. Each folder operation forwards to the owning storage with this folder
 * as the parent. The list methods turn the team drive flag on only when FTeamDriveId is non-empty,
 * and pass the id along.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBStrUtils;

public class TElGoogleDriveFolder extends TElGoogleDriveDataStorageObject {
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElGoogleDriveFolder(TElGoogleDriveDataStorage fAStorage){
		super(fAStorage);
	}
	
	public void Destroy(){
		super.Destroy();
	}
	
	public void assign(TElCustomDataStorageObject obj){
		super.assign(obj);
	}
	
	public void clear(){
		super.clear();
	}
	
	/**
	 * The copy is bound to the same storage, and assign copies the inherited state.
	 */
	public TElCustomDataStorageObject clone_2(){
		TElCustomDataStorageObject result = null;
		result = new TElGoogleDriveFolder(FStorage);
		result.assign(this);
		return result;
	}
	
	/**
	 * Forwards to the storage with an empty category, the same as calling the two-argument form
	 * with an empty string.
	 */
	public final TElGoogleDriveFolder createFolder(String arg){
		TElGoogleDriveFolder result = null;
		String defaultCategory = SBStrUtils.EmptyString;
		result = getStorage().createFolder(this, arg, defaultCategory);
		return result;
	}
	
	public final TElGoogleDriveFolder createFolder(String arg, String fileCategory){
		TElGoogleDriveFolder result = null;
		result = getStorage().createFolder(this, arg, fileCategory);
		return result;
	}
	
	/**
	 * The encrypt flag and the handler go straight to the storage, which builds the object, and a
	 * ClassNotFoundException from it is passed up.
	 */
	public final TElGoogleDriveDataStorageObject createObject(String arg, String fileCategory, String metaData, boolean encrypt, TElCustomDataStorageSecurityHandler encryptionHandler) throws ClassNotFoundException{
		TElGoogleDriveDataStorageObject result = null;
		result = getStorage().createObject(this, arg, fileCategory, metaData, encrypt, encryptionHandler);
		return result;
	}
	
	public final void list(TElDataStorageObjectList result){
		// For example, an empty FTeamDriveId sends false together with the empty id, and a set id
		// sends true with that id.
		getStorage().list(this, !SBStrUtils.stringIsEmpty(FTeamDriveId), FTeamDriveId, result);
	}
	
	/**
	 * The query string is handed to the storage unchanged, with the same team drive flag rule as
	 * the plain list.
	 */
	public final void list(String query, TElDataStorageObjectList result){
		getStorage().list(this, query, !SBStrUtils.stringIsEmpty(FTeamDriveId), FTeamDriveId, result);
	}
	
	public final void listFolders(TElDataStorageObjectList result){
		getStorage().listFolders(this, !SBStrUtils.stringIsEmpty(FTeamDriveId), FTeamDriveId, result);
	}
	
	public final void listTrashed(TElDataStorageObjectList result){
		getStorage().listTrashed(this, !SBStrUtils.stringIsEmpty(FTeamDriveId), FTeamDriveId, result);
	}

	public TElGoogleDriveFolder(){
	}
	
	/**
	 * Resolves create__fpcvirtualclassmethod__ on cls, so a subclass can supply its own instance;
	 * the result is cast to TElGoogleDriveFolder.
	 */
	public static TElGoogleDriveFolder create(Class<? extends TElGoogleDriveDataStorageObject> cls, TElGoogleDriveDataStorage fAStorage){
		// Dispatch to the virtual class method of the given class
		VirtualClassMethodProc proc = new VirtualClassMethodProc();
		new VirtualClassMethodProc(cls, "create__fpcvirtualclassmethod__",new Class[]{Class.class,TElGoogleDriveDataStorage.class}).fpcDeepCopy(proc);
		return proc.invoke(fAStorage);
	}

	private static final class VirtualClassMethodProc extends FpcBaseProcVarType{
		public VirtualClassMethodProc(){
		}
		
		public VirtualClassMethodProc(TMethod what){
			super(what);
		}
		
		public VirtualClassMethodProc(Object obj, String methodName, Class[] args){
			super(obj,methodName,args);
		}
		
		public final TElGoogleDriveFolder invoke(TElGoogleDriveDataStorage fAStorage){
			return (TElGoogleDriveFolder)invokeObjectFunc(new Object[]{fAStorage});
		}
	}
	
	/**
	 * Default target of create: it ignores cls and returns a plain folder bound to the storage.
	 */
	public static TElGoogleDriveFolder create__fpcvirtualclassmethod__(Class<? extends TElGoogleDriveDataStorageObject> cls, TElGoogleDriveDataStorage fAStorage){
		return new TElGoogleDriveFolder(fAStorage);
	}
	
	public static void fpc_init_typed_consts_helper(){
	}
	

}
