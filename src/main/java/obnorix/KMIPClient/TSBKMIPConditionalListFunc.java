/*
 * Wraps a predicate that decides, for one key container object context, identifier, key format,
 * handle and parameters, whether an item qualifies. Its boolean comes back from invoke.
 */
package obnorix.KMIPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCPParameters;
import obnorix.Base.TSBObject;

final class TSBKMIPConditionalListFunc extends FpcBaseProcVarType
{
	public interface Callback
	{
		public boolean tsbkmipConditionalListFuncCallback(TObject Sender, TElKMIPCryptoKeyContainerObjectContext Context, byte[] UniqueIdentifier, String KeyFormat, TSBObject handle, TElCPParameters Parameters) ;
	}
	
	public TSBKMIPConditionalListFunc()
	{
		super();
	}
	
	public TSBKMIPConditionalListFunc(java.lang.Object __self, String __methodName, Class<?>[] __parameters)
	{
		super(__self, __methodName, __parameters);
	}
	
	public TSBKMIPConditionalListFunc(TMethod method)
	{
		super(method);
	}
	
	/**
	 * Class.forName("[B") gives the byte[] class for UniqueIdentifier, which is why this
	 * constructor declares ClassNotFoundException; the name and classes must match the Callback
	 * signature.
	 */
	public TSBKMIPConditionalListFunc(Callback aCallback) throws ClassNotFoundException
	{
		super();
		(new FpcBaseProcVarType(aCallback, "tsbkmipConditionalListFuncCallback", new Class<?>[] {TObject.class, TElKMIPCryptoKeyContainerObjectContext.class, Class.forName("[B"), String.class, TSBObject.class, TElCPParameters.class})).method.fpcDeepCopy(method);
	}
	
	/**
	 * The handler receives a deep copy of handle, so changes it makes to that object never reach
	 * the caller's handle. A null handle, or a null result from the handler, throws
	 * NullPointerException during the copy or the unboxing.
	 */
	public final boolean invoke(TObject Sender, TElKMIPCryptoKeyContainerObjectContext Context, byte[] UniqueIdentifier, String KeyFormat, TSBObject handle, TElCPParameters Parameters)
	{
		TSBObject phandle = new TSBObject();
		handle.fpcDeepCopy(phandle);
		return ((Boolean)invokeObjectFunc(new Object[] {Sender, Context, UniqueIdentifier, KeyFormat, phandle, Parameters})).booleanValue();
	}
}
