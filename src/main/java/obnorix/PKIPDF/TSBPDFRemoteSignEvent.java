/*
 * Wraps a callback that takes a sender and a byte array and returns a byte array. It can be bound
 * from a delegate and method name, from a TMethod or from a Callback implementation, and it is
 * fired through invoke.
 */
package obnorix.PKIPDF;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

public final class TSBPDFRemoteSignEvent extends FpcBaseProcVarType  {
	public interface Callback {
		public byte[] tsbpdfRemoteSignEventCallback(TObject sender, byte[] data);
	}		
	public TSBPDFRemoteSignEvent() {}
	public TSBPDFRemoteSignEvent(Object delegate, String methodName, Class[] args) { super(delegate, methodName, args); }
	public TSBPDFRemoteSignEvent(final TMethod tmethod) {
		super(tmethod);
	}
	public TSBPDFRemoteSignEvent(Callback callback) {
		// bind the callback by name, then take over its method reference
		FpcBaseProcVarType binding = new FpcBaseProcVarType(callback, "tsbpdfRemoteSignEventCallback", new Class[] {
			TObject.class,
			byte[].class});
		
		binding.method.fpcDeepCopy(method);
	}
	
	public final byte[] invoke(TObject sender, byte[] data) {
		// The bound method's array is returned after a cast, and a null result passes through
		// unchanged.
		return (byte[]) invokeObjectFunc(new Object[]{sender, data});
	}
}
