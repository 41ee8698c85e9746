/*
 * Represents the two symmetrically encrypted data packet types, 9 and 18, as a streaming entity
 * whose packet type and FIntegrityProtected flag are kept in step. On load, loadHeader derives the
 * flag from the type and strips the leading version byte of a type-18 body. It then hands the
 * remaining buffered bytes to doWrite and fires FOnHeaderProcessed. On save, saveDeterminedPart
 * produces the fixed body prefix: nothing for type 9 and a single byte for type 18.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

/**
 * This class encapsulates PGP packets of the classes Symmetrically-Encrypted Data and Symmetrically-Encrypted Integrity Protected Data.
 */
public class TElPGPSymmetricallyEncrypted extends TElPGPStreamingEntity
{
    byte FVersion;
    /**
     * True exactly when the packet type is 18; it is set through setIntegrityProtected or
     * loadHeader.
     */
    boolean FIntegrityProtected;

    static
    {
        fpc_init_typed_consts_helper();
    }

    @Override
    public void assign(TObject Source)
    {
        super.assign(Source);
        TElPGPSymmetricallyEncrypted src;
        if (!(Source instanceof  TElPGPSymmetricallyEncrypted))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        src = (TElPGPSymmetricallyEncrypted) (Source);
        FPacketType = (byte) ((src.FPacketType) & 0xff);
        FIntegrityProtected = src.FIntegrityProtected;
    }

    @Override
    public void assignTo(TObject Dest)
    {
        if (!(Dest instanceof  TElPGPSymmetricallyEncrypted))
            throw new EElPGPInvalidTypeCastException("Invalid type cast");
        ((TElPGPSymmetricallyEncrypted) (Dest)).assign(this);
    }

    @Override
    protected void saveDeterminedPart()
    {
        if (!FIntegrityProtected)
            FBuffer = new byte[0];
        else {
            // The type-18 prefix is the constant byte 1; FVersion is not consulted here.
            FBuffer = (byte[]) (system.fpc_setlength_dynarr_generic(FBuffer, new byte[1], false, true));
            FBuffer[0] = 1;
        }
    }

    public final void setIntegrityProtected(boolean Value)
    {
        // Switching the flag also switches the packet type: 9 for false and 18 for true.
        if (!Value)
            FPacketType = 9;
        else
            FPacketType = 18;
        FIntegrityProtected = Value;
    }

    @Override
    protected boolean loadHeader()
    {
        boolean result;
        result = true;
        if (((FPacketType) & 0xFF) != 18)
            FIntegrityProtected = false;
        else
            FIntegrityProtected = true;
        if (FIntegrityProtected) {
            // A type-18 header with no bytes buffered yet returns false before anything is written
            // or the handler runs.
            if (FBuffer == null || FBuffer.length < 1) {
                result = false;
                return result;
            }
            FVersion = (byte) ((FBuffer[0]) & 0xff);
            // Drops the version byte in place: [1, a, b] is shifted to [a, b, b] and then cut to
            // [a, b].
            obnorix.Base.SBBufferUtils.sbMove(FBuffer, 1, FBuffer, 0, (FBuffer != null ? FBuffer.length : 0) - 1);
            FBuffer = (byte[]) (system.fpc_setlength_dynarr_generic(FBuffer, new byte[(FBuffer != null ? FBuffer.length : 0) - 1], false, true));
        }
        // Any buffered body bytes left after the header go to the write callback together with
        // FWriteUserData; clearing FBuffer afterwards keeps them from being passed on twice.
        doWrite(FWriteUserData, FBuffer, 0, (FBuffer != null ? FBuffer.length : 0));
        FBuffer = new byte[0];
        // The handler runs only when one has been assigned.
        if (FOnHeaderProcessed.method.code != null)
            FOnHeaderProcessed.invoke(this);
        return result;
    }

    public TElPGPSymmetricallyEncrypted()
    {
        super();
        // A new object starts as a type-9 packet without integrity protection.
        FPacketType = 9;
        FIntegrityProtected = false;
    }

    @Override
    public void Destroy()
    {
        super.Destroy();
    }

    public static TElPGPSymmetricallyEncrypted create(Class<? extends TElPGPEntity> classType)
    {
        /* Dispatches to the create__fpcvirtualclassmethod__ of the given class */
        CreateProcVarType createMethod = new CreateProcVarType();
        FpcBaseProcVarType lookup = new CreateProcVarType(classType, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
        lookup.fpcDeepCopy(createMethod);
        return createMethod.invoke();
    }

    public static TElPGPSymmetricallyEncrypted create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> classType)
    {
        return new TElPGPSymmetricallyEncrypted();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    public boolean getIntegrityProtected()
    {
        return FIntegrityProtected;
    }

    public byte getVersion()
    {
        return (byte) ((FVersion) & 0xff);
    }

    @Override
    protected boolean isValidType(byte packetType)
    {
        int ptype = ((packetType) & 0xFF);
        return ptype == 9 || ptype == 18;
    }

    public void setVersion(byte Value)
    {
        FVersion = (byte) ((Value) & 0xff);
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
                        
    public final TElPGPSymmetricallyEncrypted invoke()
    {
        return (TElPGPSymmetricallyEncrypted) invokeObjectFunc(new Object[]{});
    }    
}


}
