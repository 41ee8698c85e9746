/*
 * Keeps a signature subpacket body as an opaque byte array, with no parsing. loadFromBuffer stores
 * the first size bytes after the base class has read them, and saveToBuffer writes them back
 * unchanged. assign copies the body from another instance of this class, and create builds new
 * instances through ClassMethodHolder.
 */
package obnorix.PGP;

import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public class TElPGPIssuerFPRSignatureSubpacket extends obnorix.PGP.TElPGPSignatureSubpacket
{
	byte[] FBody;

	static 
	{
		fpc_init_typed_consts_helper();
	}
	
	public TElPGPIssuerFPRSignatureSubpacket()
	{
		// Starting with an empty body means a save before any load reports size 0.
		this.FBody = obnorix.Base.SBUtils.emptyArray();
	}
	
	@Override
	public void Destroy()
	{
		byte[][] bodyHolder = {this.FBody};
		// The body array is released before the base class is destroyed.
		obnorix.Base.SBUtils.releaseArray(bodyHolder);
		this.FBody = bodyHolder[0];
		super.Destroy();
	}
	
	@Override
	public void assign(TObject source)
	{
		super.assign(source);
		TElPGPIssuerFPRSignatureSubpacket sourcet = source instanceof TElPGPIssuerFPRSignatureSubpacket ? (TElPGPIssuerFPRSignatureSubpacket) source : null;
		if (sourcet == null)
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		this.FBody = obnorix.Base.SBBufferUtils.cloneArray(sourcet.FBody);
	}
	
	@Override
	public void assignTo(TObject target)
	{
		TElPGPIssuerFPRSignatureSubpacket tot = target instanceof TElPGPIssuerFPRSignatureSubpacket ? (TElPGPIssuerFPRSignatureSubpacket) target : null;
		if (tot == null)
			throw new EElPGPInvalidTypeCastException("Invalid type cast");
		tot.assign(this);
	}
	
	@Override
	protected void loadFromBuffer(byte[] buffer, int size)
	{
		// The base class reads the buffer first; this class then keeps its own copy of the same
		// bytes.
		super.loadFromBuffer(buffer, size);
		// The body is resized to exactly size bytes, replacing any previous contents.
		this.FBody = (byte[])(org.freepascal.rtl.system.fpc_setlength_dynarr_generic(this.FBody, new byte[size], false, true));
		obnorix.Base.SBBufferUtils.sbMove(buffer, 0, this.FBody, 0, size);
	}
	
	@Override
	protected void saveToBuffer(byte[][] buffer, int[] size)
	{
		int dataSize = 0;
		dataSize = ((this.FBody != null) ? this.FBody.length : 0);
		// Size query: a buffer that is too small or empty only reports the needed length in
		// size[0]; an empty body always yields size 0.
		if ((size[0] < dataSize) || (((buffer[0] != null) ? buffer[0].length : 0) == 0))
		{
			size[0] = dataSize;
		}
		else
		{
			obnorix.Base.SBBufferUtils.sbMove(this.FBody, 0, buffer[0], 0, dataSize);
			size[0] = dataSize;
		}
		
	}
	
	@Override
	byte getPacketType()
	{
		return (byte)33;
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	public static TElPGPIssuerFPRSignatureSubpacket create(java.lang.Class<? extends TElPGPSignatureSubpacket> typ)
	{
		ClassMethodHolder va = new ClassMethodHolder(typ, "create__fpcvirtualclassmethod__", new Class[]{Class.class});
		return ((va)).invoke();
	}
	
	public static TElPGPIssuerFPRSignatureSubpacket create__fpcvirtualclassmethod__(java.lang.Class<? extends TElPGPSignatureSubpacket> typ)
	{
		return new TElPGPIssuerFPRSignatureSubpacket();
	}
	
	public byte[] getBody()
	{
		// Returns the stored array itself, so any change a caller makes to it alters what
		// saveToBuffer writes.
		return this.FBody;
	}
	
	public void setBody(byte[] value)
	{
		// Stores the given array reference directly; a null value makes saveToBuffer report size
		// 0.
		this.FBody = value;
	}
	
	private static final class ClassMethodHolder extends org.freepascal.rtl.FpcBaseProcVarType
	{
		public ClassMethodHolder()
		{
		}
		
		public ClassMethodHolder(Object Ins, String MethodName, Class[] Types)
		{
			super(Ins, MethodName, Types);
		}
		
		public ClassMethodHolder(TMethod method)
		{
			super(method);
		}
		
		public final TElPGPIssuerFPRSignatureSubpacket invoke()
		{
			return (TElPGPIssuerFPRSignatureSubpacket) this.invokeObjectFunc(new Object[0]);
		}
	}
}
