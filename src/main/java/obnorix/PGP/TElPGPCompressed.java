/*
 * Represents a packet of type 8 whose only header field is one algorithm byte. saveDeterminedPart
 * puts that byte into FBuffer. loadHeader reads it back from the front of FBuffer, passes every
 * byte after it to doWrite as body data, empties the buffer and raises the header-processed event.
 * create looks up create__fpcvirtualclassmethod__ by name on the given class and calls it.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElPGPCompressed extends TElPGPStreamingEntity
{
	protected byte FAlgorithm;
	
	static
	{
		initTypedConsts();
	}
	
	@Override
	public void Destroy()
	{
		super.Destroy();
	}
	
	@Override
	public void assign(TObject source)
	{
		super.assign(source);
	}
	
	@Override
	public void assignTo(TObject dest)
	{
		super.assignTo(dest);
	}
	
	@Override
	protected void saveDeterminedPart()
	{
		FBuffer = (byte[])system.fpc_setlength_dynarr_generic(FBuffer, new byte[1], false, true);
		// The header is this single byte; nothing else is stored.
		FBuffer[0] = (byte)(FAlgorithm & 0xFF);
	}
	
	@Override
	protected boolean loadHeader()
	{
		boolean result = false;
		int remLen;
		
		// With no bytes buffered this returns false and changes nothing.
		if ((FBuffer != null) && (FBuffer.length >= 1))
		{
			remLen = ((FBuffer != null) ? (FBuffer.length) : (0));
			FAlgorithm = (byte)(FBuffer[0] & 0xFF);
			// E.g. a buffer of 1, a, b sets the algorithm to 1 and passes the two bytes a, b from
			// offset 1.
			doWrite(FWriteUserData, FBuffer, 1, remLen - 1);
			// Emptied so the bytes just passed on are not handed over again.
			FBuffer = new byte[0];
			if (FOnHeaderProcessed.method.code != null)
				FOnHeaderProcessed.invoke(this);
			
			result = true;
		}
		
		return result;
	}
	
	// the class method is dispatched by name through the runtime
	public static TElPGPCompressed create(Class<? extends TElPGPEntity> _self_) {
		VirtualClassMethod method = new VirtualClassMethod();
		new VirtualClassMethod(_self_, "create__fpcvirtualclassmethod__", new Class[]{java.lang.Class.class}).fpcDeepCopy(method);
		return method.invoke();
	}
	
	public static TElPGPCompressed create__fpcvirtualclassmethod__(Class<? extends TElPGPEntity> _self_)
	{
		return new TElPGPCompressed();
	}
	
	public static void initTypedConsts()
	{
	}
	
	public TElPGPCompressed()
	{
		FPacketType = 8;
		// Algorithm stays 1 until setAlgorithm or loadHeader changes it.
		FAlgorithm = 1;
	}
	
	public byte getAlgorithm()
	{
		return (byte)(FAlgorithm & 0xFF);
	}
	
	@Override
	protected boolean isValidType(byte Value)
	{
		// Only type 8 is accepted, the same type the constructor sets.
		return ((Value & 0xFF) == 8);
	}
	
	public void setAlgorithm(byte Value)
	{
		FAlgorithm = (byte)(Value & 0xFF);
	}
	
	private static final class VirtualClassMethod extends FpcBaseProcVarType
	{
		public VirtualClassMethod()
		{
		}
		
		public VirtualClassMethod(Object instance, String method, Class[] args)
		{
			super(instance, method, args);
		}
		
		public VirtualClassMethod(TMethod proc)
		{
			super(proc);
		}
		
		public final TElPGPCompressed invoke()
		{
			return ((TElPGPCompressed)invokeObjectFunc(new Object[] {}));
		}
	}
	
	
}
