/*
 * Adapts a single TElStream to the read and write event signatures so it can serve as OnRead and
 * OnWrite for a TElPGPStream. read fills the start of the buffer and reports end of input once
 * position equals length, while write forwards bytes unchanged. Both throw EElPGPStreamException
 * when no stream is set. create builds instances through a reflective static factory.
 */
package obnorix.PGP;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;
import obnorix.Base.TSBBoolean;

public class TElPGPStreamIO extends TObject
{
	TElStream FStream;
	
	public TElPGPStreamIO(TElStream AStream)
	{
		super();
		FStream = AStream;
	}
	
	/**
	 * The offset parameter is the maximum byte count and data starts at index 0; the end check
	 * runs after the read, so the final chunk and isEof = true arrive together.
	 */
	public final void read(TObject sender, TObject userData, byte[][] buffer, int offset, int[] bytesRead, TSBBoolean isEof)
	{
		if (FStream == null)
		throw new EElPGPStreamException("Invalid parameter");
		else
		{
            bytesRead[0] = FStream.read(buffer[0], 0, offset);
            TSBBoolean.assign(FStream.getLength() == FStream.getPosition()).fpcDeepCopy(isEof);
        }
	}
	
	public final void write(TObject sender, TObject userData, byte[] buffer, int offset, int count)
	{
		if (FStream == null)
		throw new EElPGPStreamException("Invalid parameter");
		else
		FStream.write(buffer,offset,count);
	}
	
	/**
	 * Only clears the reference; the stream itself is not released here.
	 */
	public void Destroy()
	{
		FStream = null;
		super.Destroy();
		return;
	}
	
	/**
	 * Wraps a reflective reference to a static factory taking a TElStream, so create can call it
	 * and cast the result.
	 */
	final private static class CreateProcVar extends FpcBaseProcVarType
	{
	
	/**
	* @summary Invokes the represented method as a function and returns its result.
	*/
	public final TElPGPStreamIO invoke(TElStream param0)
	{
		return (TElPGPStreamIO) invokeObjectFunc(new Object[]{param0});
	}
	
	public CreateProcVar()
	{
		super();
	}
	public CreateProcVar(TMethod m)
	{
		super(m);
	}
	public CreateProcVar(Object target, String methodName, Class paramTypes[])
	{
		super(target, methodName, paramTypes);
	}
	}
	
	static
	{
		fpc_init_typed_consts_helper();
	}
	
	/**
	 * Builds a method reference naming create__fpcvirtualclassmethod__ on cls with Class and
	 * TElStream parameters, invokes it with AStream, and casts the result.
	 */
	public static TElPGPStreamIO create(Class<? extends TElPGPStreamIO> cls, TElStream AStream)
	{
		CreateProcVar h__fpcvirtualclassmethod_30;
		CreateProcVar h__fpcvirtualclassmethod_30__2;
		h__fpcvirtualclassmethod_30__2 = new CreateProcVar(cls, "create__fpcvirtualclassmethod__",new Class[]{Class.class, TElStream.class});
		h__fpcvirtualclassmethod_30 = h__fpcvirtualclassmethod_30__2;
		return h__fpcvirtualclassmethod_30.invoke(AStream);
	}
	
	public static void fpc_init_typed_consts_helper()
	{
	}
	
	/**
	 * The class argument is ignored; it always returns a new instance bound to AStream.
	 */
	public static TElPGPStreamIO create__fpcvirtualclassmethod__(Class<? extends TElPGPStreamIO> __fpcvirtualclassparam_1_, TElStream AStream)
	{
		return new TElPGPStreamIO(AStream);
	}
	
	public TElStream getStream()
	{
		return FStream;
	}
	
	public void setStream(TElStream value)
	{
		FStream = value;
	}
	
	/**
	 * Leaves FStream null, so read and write throw until setStream is called.
	 */
	public TElPGPStreamIO()
	{
		super();
	}
}
