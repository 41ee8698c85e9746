/*
 * Wraps a handler that takes nine arguments and returns nothing as an invocable event. The handler
 * can be given as a target object with a method name and parameter types, as a TMethod, or as an
 * implementation of the nested Callback interface. invoke packs its arguments into an array in
 * declared order and hands them to invokeObjectFunc.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBDCRequestedCertificatesOption;

public final class TSBDCSignRequestCompleteEvent extends FpcBaseProcVarType
{
	public TSBDCSignRequestCompleteEvent()
	{
	}

	public TSBDCSignRequestCompleteEvent(Object methodHandler, String methodName, Class[] paramTypes)
	{
		super(methodHandler, methodName, paramTypes);
	}

	public TSBDCSignRequestCompleteEvent(TMethod method)
	{
		super(method);
	}

	// Binds the callback's handler method and copies it into this event's method
	public TSBDCSignRequestCompleteEvent(Callback callback)
	{
		try
		{
			// The Class array must list the Callback method's parameters in order; "[B" is the JVM
			// name for byte[], used for the three byte-array slots.
			FpcBaseProcVarType p = new FpcBaseProcVarType(callback, "tsbdcSignRequestCompleteEventCallback", new Class[]{TObject.class, Class.forName("[B"), Class.forName("[B"), TSBDCRequestedCertificatesOption.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, Class.forName("[B")});
			p.method.fpcDeepCopy(method);
		}
		catch (Throwable e)
		{
			// Any failure while binding, including a ClassNotFoundException from Class.forName,
			// escapes unchecked, so this constructor needs no throws clause.
			throw sneakyThrow(e);
		}
	}

	public final void invoke(TObject sender, byte[] requestIdentifier, byte[] certificateRequest, TSBDCRequestedCertificatesOption requestedCertificates, TElRelativeDistinguishedName requestedSubjectName, TElRelativeDistinguishedName allowedSubjectName1, TElRelativeDistinguishedName allowedSubjectName2, TElRelativeDistinguishedName allowedSubjectName3, byte[] certificateIdentifier)
	{
		// The element order must match the parameter types bound in the Callback constructor.
		invokeObjectFunc(new Object [] {sender, requestIdentifier, certificateRequest, requestedCertificates, requestedSubjectName, allowedSubjectName1, allowedSubjectName2, allowedSubjectName3, certificateIdentifier});
	}

	// Rethrows any throwable without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T) thrown;
	}

	public interface Callback
	{
		void tsbdcSignRequestCompleteEventCallback(TObject sender, byte[] requestIdentifier, byte[] certificateRequest, TSBDCRequestedCertificatesOption requestedCertificates, TElRelativeDistinguishedName requestedSubjectName, TElRelativeDistinguishedName allowedSubjectName1, TElRelativeDistinguishedName allowedSubjectName2, TElRelativeDistinguishedName allowedSubjectName3, byte[] certificateIdentifier);
	}
}
