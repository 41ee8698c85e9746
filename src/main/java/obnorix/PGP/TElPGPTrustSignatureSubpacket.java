/*
 * Holds the two one-byte values of the OpenPGP trust signature subpacket, type 5: a level and an
 * amount. loadFromBuffer reads the subpacket body in that order, and saveToBuffer writes it back.
 * saveToBuffer also answers a size query when the caller has no room yet. assign copies both bytes
 * along with whatever the base class copies.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPTrustSignatureSubpacket extends TElPGPSignatureSubpacket 
{
	/**
	 * Read and written as byte 0 of the body.
	 */
	byte FLevel;
	/**
	 * Read and written as byte 1 of the body.
	 */
	byte FAmount;
	
	@Override
	public void assign(TObject Source)
	{
		super.assign(Source);
		if (Source instanceof TElPGPTrustSignatureSubpacket)
		{
			FLevel = (byte)(((TElPGPTrustSignatureSubpacket)Source).FLevel & 0xFF);
			FAmount = (byte)(((TElPGPTrustSignatureSubpacket)Source).FAmount & 0xFF);
		}
		else throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	@Override
	public void assignTo(TObject Dest)
	{
		if (Dest instanceof TElPGPTrustSignatureSubpacket)
			((TElPGPTrustSignatureSubpacket)Dest).assign(this);
		else throw new EElPGPInvalidTypeCastException("Invalid type cast");
	}
	
	@Override
	byte getPacketType()
	{
		// The subpacket type number that identifies this body layout.
		return 5;
	}
	
	@Override
	protected void loadFromBuffer(byte[] Buffer, int Size)
	{
		// The body must be exactly two bytes; both shorter and longer bodies are rejected, so
		// there is nothing else to index.
		if (Size != 2)
			throw new EElPGPInvalidSignatureSubpacketException("Invalid signature subpacket");
		FLevel = (byte)(Buffer[0] & 0xFF);
		FAmount = (byte)(Buffer[1] & 0xFF);
	}
	
	@Override
	protected void saveToBuffer(byte[][] Buffer, int[] Size)
	{
		byte[] Need = null;
		
		Need = Buffer[0];
		// A null or empty buffer, or a Size below 2, is treated as a size query. Size[0] becomes 2
		// and nothing is written, so a caller can allocate two bytes and call again. For example,
		// Buffer[0] null with Size[0] 0 returns Size[0] = 2.
		if (!((Need != null ? Need.length : 0) != 0) || Size[0] < 2)
		{
			Size[0] = 2;
			return;
		}
		// The order must match loadFromBuffer, level first and then amount, or a saved subpacket
		// would load with the values swapped.
		Need[0] = (byte)(FLevel & 0xFF);
		Need[1] = (byte)(FAmount & 0xFF);
		Size[0] = 2;
	}

	public static TElPGPTrustSignatureSubpacket create(Class<? extends TElPGPSignatureSubpacket> AClass)
    {
        ClassMethodProcVar __this = new ClassMethodProcVar();
        new ClassMethodProcVar(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(__this);
        return __this.invoke();
    }
	
	
	public static TElPGPTrustSignatureSubpacket create__fpcvirtualclassmethod__(Class<? extends TElPGPSignatureSubpacket> AClass)
	{
		return new TElPGPTrustSignatureSubpacket();
	}
	static
	{
		TElPGPTrustSignatureSubpacket.fpc_init_typed_consts_helper();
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

        public final TElPGPTrustSignatureSubpacket invoke()
        {
            return (TElPGPTrustSignatureSubpacket) invokeObjectFunc(new Object[0]);
        }
    }

	public byte getAmount()
	{
		return (byte)(FAmount & 0xFF);
	}
	
	public byte getLevel()
	{
		return (byte)(FLevel & 0xFF);
	}
	
	public void setAmount(byte value)
	{
		FAmount = (byte)(value & 0xFF);
	}
	
	public void setLevel(byte value)
	{
		FLevel = (byte)(value & 0xFF);
	}
}
