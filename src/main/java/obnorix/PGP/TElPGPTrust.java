/*
 * Wraps one OpenPGP trust entity and presents its single flags byte as named bit fields and small
 * numeric ranges. Every getter reads the entity's flags, masks them and returns a boolean or a
 * small number. Every setter reads the current byte, changes only its own bits and writes the
 * whole byte back through setFlags. The rest of the byte is kept, so setters can be called in any
 * order.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.SBUtils;

public class TElPGPTrust extends TObject 
{
	static
	{
		TElPGPTrust.fpc_init_typed_consts_helper();
	}
	/**
	 * Owns the entity that stores the flags byte; Destroy frees it, and assign copies its contents
	 * rather than sharing the reference.
	 */
	protected TElPGPTrustEntity FTrust = new TElPGPTrustEntity();

	/**
	 * Source is already typed TElPGPTrust, so the instanceof test fails only for null, which
	 * raises EElPGPInvalidTypeCastException instead of a NullPointerException.
	 */
	public final void assign(TElPGPTrust Source)
	{
		if (Source instanceof TElPGPTrust)
			FTrust.assign((Source).FTrust);
		else throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	public final void assignTo(TElPGPTrust Dest)
	{
		if (Dest instanceof TElPGPTrust)
			(Dest).assign(this);
		else throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}

	@Override
	public void Destroy()
	{
		// freeAndNil takes a one-element array so it can clear the reference it frees; the value
		// left in slot 0 is copied back into FTrust.
		Object[] trustHolder = new Object[]{FTrust};
		SBUtils.freeAndNil(trustHolder);
		FTrust = (TElPGPTrustEntity)trustHolder[0];
		super.Destroy();
	}

	public final byte getFlags()
	{
		// The & 0xFF masks are no-ops on the byte's bits; the value passes through unchanged,
		// including negative bytes when bit 128 is set.
		return (byte)(FTrust.getFlags() & 0xFF);
	}
	
	public final void setFlags(byte value)
	{
		FTrust.setFlags((byte)(value & 0xFF));
	}
	
	public final boolean getBuckStop()
	{
		// Tests bit 128 (0x80), the high bit of the flags byte; for example flags 0x85 give true.
		return (short)((FTrust.getFlags() & 0xFF) & 128) != 0;
	}
	
	public final boolean getChecked()
	{
		// Tests bit 64 (0x40); flags 0x45 give true, 0x85 give false.
		return (short)((FTrust.getFlags() & 0xFF) & 64) != 0;
	}


	public final boolean getContiguous()
	{
		// Tests bit 32 (0x20).
		return (short)((FTrust.getFlags() & 0xFF) & 32) != 0;
	}
	
	public final boolean getDisabled()
	{
		return (short)((FTrust.getFlags() & 0xFF) & 32) != 0;
	}
	
	public final byte getKeyLegit()
	{
		// Keeps only the low two bits, so the result is always 0 to 3; flags 0xF6 give 2.
		return (byte)((short)((FTrust.getFlags() & 0xFF) & 3) & 0xFF);
	}
	
	public final byte getOwnerTrust()
	{
		// Keeps only the low three bits, so the result is 0 to 7; flags 0xF6 give 6.
		return (byte)((short)((FTrust.getFlags() & 0xFF) & 7) & 0xFF);
	}
	
	public final byte getSigTrust()
	{
		return (byte)((short)((FTrust.getFlags() & 0xFF) & 7) & 0xFF);
	}
	
	public final boolean getWarnOnly()
	{
		return (short)((FTrust.getFlags() & 0xFF) & 128) != 0;
	}
	
	public final void setBuckStop(boolean value)
	{
		// Clearing ANDs with the inverted mask and setting ORs the mask in, so the other seven
		// bits stay as they were.
		if (!value)
			setFlags((byte)((FTrust.getFlags() & 0xFF) & ~128));
		else
			setFlags((byte)(((FTrust.getFlags() & 0xFF) | 128) & 0xFF));
	}
	
	public final void setChecked(boolean value)
	{
		if (!value)
			setFlags((byte)((FTrust.getFlags() & 0xFF) & ~64));
		else
			setFlags((byte)(((FTrust.getFlags() & 0xFF) | 64) & 0xFF));
	}
	
	public final void setContiguous(boolean value)
	{
		if (!value)
			setFlags((byte)((FTrust.getFlags() & 0xFF) & ~32));
		else
			setFlags((byte)(((FTrust.getFlags() & 0xFF) | 32) & 0xFF));
	}
	
	public final void setDisabled(boolean value)
	{
		if (!value)
			setFlags((byte)((FTrust.getFlags() & 0xFF) & ~32));
		else
			setFlags((byte)(((FTrust.getFlags() & 0xFF) | 32) & 0xFF));
	}
	
	public final void setKeyLegit(byte value)
	{
		// Only value & 3 is stored, and the other six bits of flags are kept. For example, flags
		// 0xF5 with value 2 give 0xF4 | 2 = 0xF6, and value 7 is cut to 3.
		setFlags((byte)((((short)(((short)((value & 0xFF) & 3)) & 0xFF)) | ((FTrust.getFlags() & 0xFF) & ~3)) & 0xFF));
	}
	
	public final void setOwnerTrust(byte value)
	{
		setFlags((byte)((((short)(((short)((value & 0xFF) & 7)) & 0xFF)) | ((FTrust.getFlags() & 0xFF) & ~7)) & 0xFF));
	}
	
	public final void setSigTrust(byte value)
	{
		setFlags((byte)((((short)(((short)((value & 0xFF) & 7)) & 0xFF)) | ((FTrust.getFlags() & 0xFF) & ~7)) & 0xFF));
	}
	
	public final void setWarnOnly(boolean value)
	{
		if (!value)
			setFlags((byte)((FTrust.getFlags() & 0xFF) & ~128));
		else
			setFlags((byte)(((FTrust.getFlags() & 0xFF) | 128) & 0xFF));
	}

	/**
	 * Resolves the static method create__fpcvirtualclassmethod__ on AClass into a proc var, copies
	 * it into __this and invokes it. A subclass passed as AClass can therefore supply its own
	 * factory.
	 */
	public static TElPGPTrust create(Class<? extends TElPGPTrust> AClass)
    {
        ClassMethodProcVar __this = new ClassMethodProcVar();
        new ClassMethodProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(__this);
        return __this.invoke();
    }
	
	
	public static TElPGPTrust create__fpcvirtualclassmethod__(Class<? extends TElPGPTrust> AClass)
	{
		return new TElPGPTrust();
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

        public final TElPGPTrust invoke()
        {
            return (TElPGPTrust) invokeObjectFunc(new Object[0]);
        }
    }

}
