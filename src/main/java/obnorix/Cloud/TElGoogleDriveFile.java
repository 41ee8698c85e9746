/*
 * Holds the metadata of one Drive file (extension, byte size, MD5 checksum, original file name,
 * quota bytes used and a resumable upload URL) on top of the state kept by
 * TElGoogleDriveCustomFile. load fills these fields from a JSON object, assign and clone_2 copy
 * them between instances, and clear resets them. Reading, writing and ID lookup all go through the
 * owning TElGoogleDriveDataStorage. getID asks that storage to finish uploading this file before
 * it returns the inherited ID.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;

public class TElGoogleDriveFile extends TElGoogleDriveCustomFile {
	
	protected String FFileExtension;
	protected long FFileSize;
	protected String FMD5Checksum;
	protected String FOriginalFileName;
	protected long FQuotaBytesUsed;
	protected String FResumableUploadUrl;
	
	static {
		fpc_init_typed_consts_helper();
	}
	
	public TElGoogleDriveFile(TElGoogleDriveDataStorage fAStorage){
		super(fAStorage);
		FFileExtension = SBStrUtils.EmptyString;
		FFileSize = 0L;
		FMD5Checksum = SBStrUtils.EmptyString;
		FOriginalFileName = SBStrUtils.EmptyString;
		FQuotaBytesUsed = 0L;
		FResumableUploadUrl = SBStrUtils.EmptyString;
	}
	
	/**
	 * Each string field goes through SBUtils.releaseString inside a one-element array, so the
	 * helper can replace the reference and the result is stored back into the field; the base
	 * Destroy runs last.
	 */
	public void Destroy(){
		String buf[] = new String[1];
		system.fpc_initialize_array_unicodestring(buf, 0);
		buf[0] = FFileExtension;
		SBUtils.releaseString(buf);
		FFileExtension = buf[0];
		String buf_0[] = new String[1];
		system.fpc_initialize_array_unicodestring(buf_0, 0);
		buf_0[0] = FMD5Checksum;
		SBUtils.releaseString(buf_0);
		FMD5Checksum = buf_0[0];
		String buf_1[] = new String[1];
		system.fpc_initialize_array_unicodestring(buf_1, 0);
		buf_1[0] = FOriginalFileName;
		SBUtils.releaseString(buf_1);
		FOriginalFileName = buf_1[0];
		String buf_2[] = new String[1];
		system.fpc_initialize_array_unicodestring(buf_2, 0);
		buf_2[0] = FResumableUploadUrl;
		SBUtils.releaseString(buf_2);
		FResumableUploadUrl = buf_2[0];
		super.Destroy();
	}
	
	/**
	 * The base copy runs for any object; the file-specific fields are copied only when obj is a
	 * TElGoogleDriveFile, otherwise the method returns after the base copy.
	 */
	public void assign(TElCustomDataStorageObject obj){
		super.assign(obj);
		if (!(obj instanceof TElGoogleDriveFile)) 
			return ;
		{
			TElGoogleDriveFile file = (TElGoogleDriveFile)obj;
			FFileExtension = file.FFileExtension;
			FFileSize = file.FFileSize;
			FMD5Checksum = file.FMD5Checksum;
			FOriginalFileName = file.FOriginalFileName;
			FQuotaBytesUsed = file.FQuotaBytesUsed;
			FResumableUploadUrl = file.FResumableUploadUrl;
		}
	}
	
	public void clear(){
		FFileExtension = SBStrUtils.EmptyString;
		FFileSize = 0L;
		FMD5Checksum = SBStrUtils.EmptyString;
		FOriginalFileName = SBStrUtils.EmptyString;
		FQuotaBytesUsed = 0L;
		FResumableUploadUrl = SBStrUtils.EmptyString;
		super.clear();
	}
	
	/**
	 * The copy is bound to the same storage, and assign then copies both the base fields and the
	 * file fields.
	 */
	public TElCustomDataStorageObject clone_2(){
		TElCustomDataStorageObject result = null;
		result = new TElGoogleDriveFile(FStorage);
		result.assign(this);
		return result;
	}
	
	public String getID(){
		String result = null;
		// Reading the ID has a side effect: the storage's finishUploading is called with this file
		// first, so every ID lookup goes through the storage.
		getStorage().finishUploading(this);
		result = super.getID();
		return result;
	}
	
	/**
	 * Each lookup passes the current value as its default, so a key missing from the JSON leaves
	 * that field as it was; for example, a reply without "md5Checksum" keeps the previous
	 * checksum. The upload URL is cleared on every load whatever the JSON holds.
	 */
	protected void load(TElJsonObject json, boolean updateSelf){
		super.load(json, updateSelf);
		FFileExtension = json.getStringValue("fileExtension", FFileExtension);
		FFileSize = json.getIntegerValue("size", FFileSize);
		FMD5Checksum = json.getStringValue("md5Checksum", FMD5Checksum);
		FOriginalFileName = json.getStringValue("originalFilename", FOriginalFileName);
		FQuotaBytesUsed = json.getIntegerValue("quotaBytesUsed", FQuotaBytesUsed);
		FResumableUploadUrl = SBStrUtils.EmptyString;
	}
	
	public final void read(TElStream stream) throws ClassNotFoundException{
		getStorage().readObject(this, stream);
	}
	
	/**
	 * The encryption handler is passed through unchanged to the storage, which does the writing.
	 */
	public final void write(TElStream stream, TElCustomDataStorageSecurityHandler encryptionHandler) throws ClassNotFoundException{
		getStorage().writeObject(this, stream, encryptionHandler);
	}

	public TElGoogleDriveFile(){
	}
	
	/**
	 * Looks up create__fpcvirtualclassmethod__ on cls by name and parameter types, so a subclass
	 * that declares its own version builds its own instance; the result is cast to
	 * TElGoogleDriveFile.
	 */
	public static TElGoogleDriveFile create(Class<? extends TElGoogleDriveDataStorageObject> cls, TElGoogleDriveDataStorage fAStorage){
		// Dispatch to the virtual class method of the given class
		VirtualClassMethodProc proc = new VirtualClassMethodProc();
		new VirtualClassMethodProc(cls, "create__fpcvirtualclassmethod__",new Class[]{Class.class,TElGoogleDriveDataStorage.class}).fpcDeepCopy(proc);
		return proc.invoke(fAStorage);
	}

	/**
	 * Typed wrapper over FpcBaseProcVarType whose invoke passes the storage and casts the returned
	 * object.
	 */
	private static final class VirtualClassMethodProc extends FpcBaseProcVarType{
		public VirtualClassMethodProc(){
		}
		
		public VirtualClassMethodProc(TMethod what){
			super(what);
		}
		
		public VirtualClassMethodProc(Object obj, String methodName, Class[] args){
			super(obj,methodName,args);
		}
		
		public final TElGoogleDriveFile invoke(TElGoogleDriveDataStorage fAStorage){
			return (TElGoogleDriveFile)invokeObjectFunc(new Object[]{fAStorage});
		}
	}
	
	/**
	 * Default target of create: it builds a plain TElGoogleDriveFile for the given storage and
	 * does not use cls.
	 */
	public static TElGoogleDriveFile create__fpcvirtualclassmethod__(Class<? extends TElGoogleDriveDataStorageObject> cls, TElGoogleDriveDataStorage fAStorage){
		return new TElGoogleDriveFile(fAStorage);
	}
	
	public static void fpc_init_typed_consts_helper(){
	}
	
	public String getFileExtension(){
		return FFileExtension;
	}
	
	public long getFileSize(){
		return FFileSize;
	}
	
	public String getMD5Checksum(){
		return FMD5Checksum;
	}
	
	public String getOriginalFileName(){
		return FOriginalFileName;
	}
	
	public long getQuotaBytesUsed(){
		return FQuotaBytesUsed;
	}
	
	protected String getResumableUploadUrl(){
		return FResumableUploadUrl;
	}

	/**
	 * Returns the same value as getFileSize.
	 */
	public long getSize(){return FFileSize;}

}
