/*
 * Holds one PGP packet of type 3, which carries a symmetric algorithm id, an S2K specifier in the
 * owned FS2K object and an encrypted session key. bodyLoaded parses the raw body in FBuffer into
 * these fields. beforeSave writes them back to FInternalBuffer in the same order: version byte,
 * algorithm byte, S2K bytes, key bytes. The constructor creates FS2K, which assign, bodyLoaded and
 * beforeSave all rely on, and Destroy frees it and releases the key array. create reaches
 * create__fpcvirtualclassmethod__ on the given class by name.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPGPSymmetricKeyEncryptedSessionKeyEntity extends TElPGPEntity
{
    protected byte[] FEncryptedKey;
    protected int FSymmetricAlgorithm;
    /**
     * Created in the constructor and freed in Destroy; assign copies state into it through
     * FS2K.assign, so this object keeps its own instance.
     */
    protected TElPGPS2K FS2K;
    protected byte FVersion;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TObject Source)
    {
        super.assign(Source);
        TElPGPSymmetricKeyEncryptedSessionKeyEntity src;
        if (!(Source instanceof  TElPGPSymmetricKeyEncryptedSessionKeyEntity))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        src = (TElPGPSymmetricKeyEncryptedSessionKeyEntity) (Source);
        FVersion = (byte) ((src.FVersion) & 0xff);
        FSymmetricAlgorithm = src.FSymmetricAlgorithm;
        // Resized to the source key's length, or 0 for a null source, and then filled by sbMove
        // with exactly that many bytes; the raw body in FBuffer is copied the same way below.
        FEncryptedKey = (byte[]) (system.fpc_setlength_dynarr_generic(FEncryptedKey, new byte[(src.FEncryptedKey != null ? src.FEncryptedKey.length : 0)], false, true));
        obnorix.Base.SBBufferUtils.sbMove(src.FEncryptedKey, 0, FEncryptedKey, 0, (FEncryptedKey != null ? FEncryptedKey.length : 0));
        FBuffer = (byte[]) (system.fpc_setlength_dynarr_generic(FBuffer, new byte[(src.FBuffer != null ? src.FBuffer.length : 0)], false, true));
        obnorix.Base.SBBufferUtils.sbMove(src.FBuffer, 0, FBuffer, 0, (FBuffer != null ? FBuffer.length : 0));
        FS2K.assign(src.FS2K);
    }

    @Override
    public void assignTo(TObject Dest)
    {
        if (!(Dest instanceof  TElPGPSymmetricKeyEncryptedSessionKeyEntity))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPSymmetricKeyEncryptedSessionKeyEntity) (Dest)).assign(this);
    }

    @Override
    protected void bodyLoaded()
    {
        int Size;
        if (FBuffer != null)
            Size = FBuffer.length;
        else
            Size = 0;
        // An empty body is rejected before FBuffer[0] is read; after that, Size counts the bytes
        // left behind the version byte, and at least the algorithm byte must remain.
        if (Size < 1)
            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                /* First byte is the version byte */
        FVersion = (byte) ((FBuffer[0]) & 0xff);
        Size--;
        if (((FVersion) & 0xff) != 4)
            throw new EElPGPInvalidPacketException("Unknown PGP packet version");
        if (Size < 1)
            throw new EElPGPInvalidPacketException("Invalid PGP packet");
                /* Second byte is the symmetric algorithm */
        FSymmetricAlgorithm = ((FBuffer[1]) & 0xff);
                /* Reading S2K */
        int s2kLen = FS2K.load(FBuffer, 2);
        // The value returned by load is used as the number of S2K bytes starting at offset 2, and
        // everything after them is the key: with a 20-byte body and 11 S2K bytes, keysize is 20 -
        // 2 - 11 = 7 and bytes 13 to 19 are copied, while a body that ends right after the S2K
        // gives a zero-length key.
        int keysize = FBuffer.length - 2 - s2kLen;
        FEncryptedKey = (byte[]) (system.fpc_setlength_dynarr_generic(FEncryptedKey, new byte[keysize], false, true));
        obnorix.Base.SBBufferUtils.sbMove(FBuffer, 2 + s2kLen, FEncryptedKey, 0, keysize);
    }

    @Override
    protected void beforeSave()
    {
        int s2kSize;
        byte[] s2kBlob = new byte[0];
        try 
        {
            s2kBlob = FS2K.write();
            if (s2kBlob != null)
                s2kSize = s2kBlob.length;
            else
                s2kSize = 0;
            int encKeySize;
            if (FEncryptedKey != null)
                encKeySize = FEncryptedKey.length;
            else
                encKeySize = 0;
            // Mirrors the layout that bodyLoaded reads; version and algorithm keep only their low
            // 8 bits, so an algorithm value above 255 is stored truncated.
            FInternalBuffer = (byte[]) (system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[2 + s2kSize + encKeySize], false, true));
            FInternalBuffer[0] = (byte) ((FVersion) & 0xff);
            FInternalBuffer[1] = (byte) ((FSymmetricAlgorithm) & 0xff);
            obnorix.Base.SBBufferUtils.sbMove(s2kBlob, 0, FInternalBuffer, 2, s2kSize);
            obnorix.Base.SBBufferUtils.sbMove(FEncryptedKey, 0, FInternalBuffer, 2 + s2kSize, encKeySize);
        } 
        finally
        {
            // The finally block releases the S2K blob even when building the buffer throws; the
            // reference is passed in a one-element array and read back afterwards.
            byte[][] s2kBlobRef = new byte[][]{s2kBlob};
            obnorix.Base.SBUtils.releaseArray(s2kBlobRef);
            s2kBlob = s2kBlobRef[0];
        }
    }

    public final void setEncryptedKey(byte[] Value)
    {
        // Stores the result of cloneArray rather than Value itself, whereas getEncryptedKey
        // returns the field directly.
        FEncryptedKey = obnorix.Base.SBBufferUtils.cloneArray(Value);
    }

    public TElPGPSymmetricKeyEncryptedSessionKeyEntity()
    {
        super();
        FS2K = new TElPGPS2K();
        // Type 3 is the only type isValidType accepts, and version 4 is the only version
        // bodyLoaded accepts.
        FPacketType = 3;
        FVersion = 4;
    }

    @Override
    public void Destroy()
    {
        Object[] s2kRef = new Object[]{FS2K};
        obnorix.Base.SBUtils.freeAndNil(s2kRef);
        FS2K = (TElPGPS2K) s2kRef[0];
        byte[][] encryptedKeyRef = new byte[][]{FEncryptedKey};
        obnorix.Base.SBUtils.releaseArray(encryptedKeyRef);
        FEncryptedKey = encryptedKeyRef[0];
        super.Destroy();
    }

    public static TElPGPSymmetricKeyEncryptedSessionKeyEntity create(Class<? extends TElPGPEntity> classType)
    {
        /* Dispatches to the create__fpcvirtualclassmethod__ of the given class */
        CreateProcVarType createMethod = new CreateProcVarType();
        // The lookup is made by name on classType, so a subclass's own
        // create__fpcvirtualclassmethod__ is the one reached; the result is cast to this class.
        FpcBaseProcVarType lookup = new CreateProcVarType(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        lookup.fpcDeepCopy(createMethod);
        return createMethod.invoke();
    }

    public static TElPGPSymmetricKeyEncryptedSessionKeyEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> classType)
    {
        return new TElPGPSymmetricKeyEncryptedSessionKeyEntity();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public byte[] getEncryptedKey()
    {
        return FEncryptedKey;
    }

    public TElPGPS2K getS2K()
    {
        return FS2K;
    }

    public int getSymmetricAlgorithm()
    {
        return FSymmetricAlgorithm;
    }

    @Override
    protected boolean isValidType(byte packetType)
    {
        return ((packetType) & 0xFF) == 3;
    }

    public void setSymmetricAlgorithm(int Value)
    {
        FSymmetricAlgorithm = Value;
    }

private static final class CreateProcVarType extends FpcBaseProcVarType
{
    public CreateProcVarType()
    {
    }
    public CreateProcVarType(Object self, String methodName, Class[] argClasses)
    {
        super(self, methodName, argClasses);
    }
    public CreateProcVarType(TMethod m)
    {
        super(m);
    }
                        
    public final TElPGPSymmetricKeyEncryptedSessionKeyEntity invoke()
    {
        return (TElPGPSymmetricKeyEncryptedSessionKeyEntity) invokeObjectFunc(new Object[]{});
    }    
}


}
