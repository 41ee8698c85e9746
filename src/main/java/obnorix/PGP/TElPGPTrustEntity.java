/*
 * Models an OpenPGP trust packet, packet type 12, whose whole body is a single flags byte. Loading
 * takes that byte from the packet buffer in bodyLoaded, and saving puts it back as a one-byte body
 * in beforeSave. The rest of the packet handling is inherited from TElPGPEntity. The constructor
 * fixes the type and zeroes the flags.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPGPTrustEntity extends TElPGPEntity 
{
	/**
	 * The only body field; it starts at 0 and round-trips through FBuffer on load and
	 * FInternalBuffer on save.
	 */
	protected byte FFlags;
	
	@Override
	protected boolean isValidType(byte Value)
	{
		// Ignores Value and checks the type already stored on the object, so the result depends
		// only on FPacketType being 12.
		return ((FPacketType & 0xFF) == 12);
	}
	
	@Override
	protected void bodyLoaded()
	{
		// A body shorter than one byte is rejected. Any bytes after the first are ignored, so a
		// three-byte body still loads with only byte 0 as flags.
		if (FBuffer == null || FBuffer.length < 1)
			throw new EElPGPInvalidPacketException("Invalid PGP packet");
		FFlags = (byte)(FBuffer[0] & 0xFF);
	}
	
	@Override
	protected void beforeSave()
	{
		// Resizes the save buffer to exactly one element before writing, so a longer buffer left
		// from earlier use cannot add stale bytes.
		FInternalBuffer = (byte[])system.fpc_setlength_dynarr_generic(FInternalBuffer, new byte[1], false, true);
		FInternalBuffer[0] = (byte)(FFlags & 0xFF);
	}
	
	@Override
	public void assign(TObject Source)
	{
		// The base fields are copied before the type check. A Source of the wrong type therefore
		// leaves this object partly overwritten when the exception is thrown.
		super.assign(Source);
		if (Source instanceof TElPGPTrustEntity)
			FFlags = (byte)(((TElPGPTrustEntity)Source).FFlags & 0xFF);
		else throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	@Override
	public void assignTo(TObject Dest)
	{
		if (Dest instanceof TElPGPTrustEntity)
			((TElPGPTrustEntity)Dest).assign(this);
		else throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	public TElPGPTrustEntity()
	{
		super();
		// Sets the type after super() so that isValidType accepts this entity.
		FPacketType = 12;
		FFlags = 0;
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	public byte getFlags()
	{
		return (byte)(FFlags & 0xFF);
	}
	
	public void setFlags(byte value)
	{
		FFlags = (byte)(value & 0xFF);
	}
	
	public static TElPGPTrustEntity create(Class<? extends TElPGPEntity> AClass)
    {
        ClassMethodProcVar __this = new ClassMethodProcVar();
        new ClassMethodProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(__this);
        return __this.invoke();
    }
	
	
	public static TElPGPTrustEntity create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> AClass)
	{
		return new TElPGPTrustEntity();
	}
	static
	{
		TElPGPTrustEntity.fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
	private final static class ClassMethodProcVar extends FpcBaseProcVarType
    {
        public ClassMethodProcVar()
        {
        }

        public ClassMethodProcVar(Object obj, String methodName, Class[] params)
        {
            super(obj, methodName, params);
        }

        public ClassMethodProcVar(TMethod method)
		{
			super(method);
		}

        public final TElPGPTrustEntity invoke()
        {
            return (TElPGPTrustEntity) invokeObjectFunc(new Object[0]);
        }
    }

}
