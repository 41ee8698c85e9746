/*
 * Represents one file item of a drive. load adds the download URL from the item JSON to the base
 * fields, while read, write and cancelUpload hand this object to the shared storage, which
 * performs the transfer. The upload session URL is only held and released here, and clone_2 and
 * assign copy state between file objects.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.TElJsonObject;
import obnorix.Base.TElStream;

/**
 * SBOneDriveDataStorage
 */
public class TElOneDriveFile extends TElOneDriveDataStorageObject {
    /**
     * The download URL is taken from each load and reset to empty when a response omits it.
     */
    protected String FDownloadUrl;
    protected String FUploadSessionUrl;
    
    /**
     * Both URLs start empty; the storage and drive id go to the base class.
     */
    public TElOneDriveFile(TElOneDriveDataStorage storage, String driveId) {
        super(storage, driveId);
        FDownloadUrl = SBStrUtils.EmptyString;
        FUploadSessionUrl = SBStrUtils.EmptyString;
    }
    
    @Override
    public void Destroy() {
        // Releases both URL strings through single-element holders before the base teardown runs.
        String[] downloadUrl = new String[1];
        system.fpc_initialize_array_unicodestring(downloadUrl,0);
        downloadUrl[0] = FDownloadUrl;
        obnorix.Base.SBUtils.releaseString(downloadUrl);
        FDownloadUrl = downloadUrl[0];
        
        String[] uploadSessionUrl = new String[1];
        system.fpc_initialize_array_unicodestring(uploadSessionUrl,0);
        uploadSessionUrl[0] = FUploadSessionUrl;
        obnorix.Base.SBUtils.releaseString(uploadSessionUrl);
        FUploadSessionUrl = uploadSessionUrl[0];
        super.Destroy();
    }
    
    @Override
    public void assign(TElCustomDataStorageObject source) {
        // A source that is not a file is passed to assignError before anything is copied.
        if (!(source instanceof TElOneDriveFile))
            assignError(source, this);
        
        // Base state is copied first, then the download URL.
        super.assign(source);
        FDownloadUrl = ((TElOneDriveFile) source).FDownloadUrl;
    }
    
    public final void cancelUpload() {
        getStorage().cancelUpload(this);
    }
    
    @Override
    protected void clear() {
        // The base reset runs first, then both URLs are released.
        super.clear();
        String[] downloadUrl = new String[1];
        system.fpc_initialize_array_unicodestring(downloadUrl,0);
        downloadUrl[0] = FDownloadUrl;
        obnorix.Base.SBUtils.releaseString(downloadUrl);
        FDownloadUrl = downloadUrl[0];
        
        String[] uploadSessionUrl = new String[1];
        system.fpc_initialize_array_unicodestring(uploadSessionUrl,0);
        uploadSessionUrl[0] = FUploadSessionUrl;
        obnorix.Base.SBUtils.releaseString(uploadSessionUrl);
        FUploadSessionUrl = uploadSessionUrl[0];
    }  
    
    @Override
    public TElCustomDataStorageObject clone_2() {
        // The copy shares the storage and drive id, and assign then fills in the remaining state.
        TElCustomDataStorageObject ret = new TElOneDriveFile(FStorage, FDriveId);
        
        ret.assign(this);
        return ret;
    }

    @Override
    protected void load(TElJsonObject json, boolean update) {
        super.load(json, update);
        // Defaults to empty, so even an update load clears a URL that the response lacks.
        FDownloadUrl = json.getStringValue("@microsoft.graph.downloadUrl", SBStrUtils.EmptyString); //$NON-NLS-1$
    }
    
    public final void read(TElStream stream) throws ClassNotFoundException {
        // The storage reads this file's content into the given stream.
        getStorage().readObject(this, stream);
    }
    
    public final void write(TElStream stream) throws ClassNotFoundException {
        // Writes without a security handler by passing null.
        write(stream, null);
    }
    
    public final void write(TElStream stream, TElCustomDataStorageSecurityHandler securityHandler) throws ClassNotFoundException{
        getStorage().writeObject(this, stream, securityHandler);
    }

    public TElOneDriveFile() {}

    /**
     * Virtual class constructor
     * @param storage Data storage instance
     * @param driveId Cloud drive ID
     */
    public static  TElOneDriveFile create(Class<? extends TElOneDriveDataStorageObject> cls, TElOneDriveDataStorage storage, String driveId) {
    // Builds a method holder for create__fpcvirtualclassmethod__ on cls, copies it, and invokes
    // the copy with the storage and drive id, returning the file it builds.
    FileVirtualClassMethod tmpVCM = new FileVirtualClassMethod ();
    FpcBaseProcVarType tmp = new FileVirtualClassMethod (cls, "create__fpcvirtualclassmethod__", new Class[] {Class.class, TElOneDriveDataStorage.class, String.class} );
    tmp.fpcDeepCopy(tmpVCM);
    return tmpVCM.invoke(storage, driveId);
  }

    /**
     * Virtual class constructor
     * @param storage Data storage instance
     * @param driveId Cloud drive ID
     */
    public static  TElOneDriveFile create__fpcvirtualclassmethod__(Class<? extends TElOneDriveDataStorageObject> cls, TElOneDriveDataStorage storage, String driveId) {
        // Default factory body; it always builds a plain TElOneDriveFile.
        return new TElOneDriveFile(storage, driveId);
    }

    private static final class FileVirtualClassMethod extends FpcBaseProcVarType {
    public FileVirtualClassMethod() {
      super();
    }
    public FileVirtualClassMethod(Object aobj, String entryName, Class[] aparams) {
      super(aobj, entryName, aparams);
    }
    public FileVirtualClassMethod(TMethod atm) {
      super(atm);
    }
    public TElOneDriveFile invoke(TElOneDriveDataStorage storage, String driveId) {
      return (TElOneDriveFile) this.invokeObjectFunc(new Object[] {storage, driveId} );
    }
  }
    static /*initialization*/ {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
    
}
