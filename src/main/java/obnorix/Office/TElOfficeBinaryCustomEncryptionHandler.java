/*
 * Defines what an encryption handler for binary Office documents stored as compound files must
 * provide. Subclasses report which document types they can encrypt and which streams and storages
 * are encrypted, directly or inside the encryption stream. They also load and save their own
 * settings through a stream and transform data block by block. create builds a handler for a given
 * class by invoking that class's factory method reflectively.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBaseObject;

public abstract class TElOfficeBinaryCustomEncryptionHandler extends TElOfficeCustomEncryptionHandler
{
    protected abstract boolean canEncrypt(TSBOfficeBinaryDocumentType dt);

    /**
     * Block transforms read from inStream and write to outStream; how position and
     * useAbsolutePosition affect the result is left to the subclass.
     */
    protected abstract void decryptBlock(TElStream inStream, TElStream outStream, long position, boolean useAbsolutePosition);

    protected abstract void encryptBlock(TElStream inStream, TElStream outStream, long position, boolean useAbsolutePosition);

    protected abstract TSBOfficeVersion getEncryptionVersionInfo();

    protected abstract boolean isStorageEncryptedInEncryptionStream(String storagePath, TSBOfficeBinaryDocumentType dt);

    protected abstract boolean isStreamEncrypted(String streamPath, TSBOfficeBinaryDocumentType dt);

    protected abstract boolean isStreamEncryptedInEncryptionStream(String streamPath, TSBOfficeBinaryDocumentType dt);

    protected abstract void loadFromStream(TElStream fromStream, TSBOfficeBinaryDocumentType dt);

    /**
     * Receives the block index and the direction, letting a subclass reset whatever it keeps for
     * that block.
     */
    protected abstract void resetBlock(TSBOfficeBinaryDocumentType dt, int blockIndex, boolean isDecryption);

    protected abstract void saveToStream(TElStream toStream, TSBOfficeBinaryDocumentType dt);

    /**
     * Holds a named method on a target and invokes it, casting the returned object to this handler
     * type.
     */
    private static final class __fpc_virtualclassmethod_pv_t56 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t56() {
            super();
        }
        public __fpc_virtualclassmethod_pv_t56(Object obj, String procName, Class[] procArgs) {
            super(obj, procName, procArgs);
        }
        public __fpc_virtualclassmethod_pv_t56(TMethod method) {
            super(method);
        }
    
        public final TElOfficeBinaryCustomEncryptionHandler invoke() {
            return (TElOfficeBinaryCustomEncryptionHandler) invokeObjectFunc(new Object[0]);
        }

    }
    /**
     * Looks up the factory method by name on cls and invokes it. cls only has to extend
     * TElOfficeCustomSecurityHandler, so if the created object is not a
     * TElOfficeBinaryCustomEncryptionHandler, the cast throws ClassCastException.
     */
    public static TElOfficeBinaryCustomEncryptionHandler create(java.lang.Class<? extends TElOfficeCustomSecurityHandler> cls )
    {
        TElOfficeBinaryCustomEncryptionHandler result = null;
        __fpc_virtualclassmethod_pv_t56 procVar;
        result = (procVar = new __fpc_virtualclassmethod_pv_t56(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class})).invoke();
        return result;
    }

    public TElOfficeBinaryCustomEncryptionHandler()
    {
    }

    public TElOfficeBinaryCustomEncryptionHandler(TSBBaseObject owner)
    {
        super(owner);
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static {
        fpc_init_typed_consts_helper();
    }
}
