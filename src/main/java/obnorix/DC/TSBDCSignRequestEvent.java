/*
 * Wraps a handler that takes eight arguments and returns a byte array as an invocable event. The
 * handler comes from a target object with a method name and parameter types, from a TMethod, or
 * from the nested Callback interface. invoke packs its arguments in declared order, passes them to
 * invokeObjectFunc and casts what comes back.
 */
package obnorix.DC;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TSBDCRequestedCertificatesOption;

public final class TSBDCSignRequestEvent extends FpcBaseProcVarType
{
	public TSBDCSignRequestEvent()
	{
	}

	public TSBDCSignRequestEvent(Object methodHandler, String methodName, Class[] paramTypes)
	{
		super(methodHandler, methodName, paramTypes);
	}

	public TSBDCSignRequestEvent(TMethod method)
	{
		super(method);
	}

	// Binds the callback's handler method and copies it into this event's method
	public TSBDCSignRequestEvent(Callback callback) throws ClassNotFoundException
	{
		// "[B" names byte[]; if a lookup fails, the ClassNotFoundException propagates as declared
		// rather than being rethrown unchecked.
		FpcBaseProcVarType p = new FpcBaseProcVarType(callback, "tsbdcSignRequestEventCallback", new Class[]{TObject.class, Class.forName("[B"), Class.forName("[B"), TSBDCRequestedCertificatesOption.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class, TElRelativeDistinguishedName.class});
		p.method.fpcDeepCopy(method);
	}

	public final byte [] invoke(TObject sender, byte[] requestIdentifier, byte[] certificateRequest, TSBDCRequestedCertificatesOption requestedCertificates, TElRelativeDistinguishedName requestedSubjectName, TElRelativeDistinguishedName allowedSubjectName1, TElRelativeDistinguishedName allowedSubjectName2, TElRelativeDistinguishedName allowedSubjectName3)
	{
		// A null result passes the cast unchanged; any other result that is not a byte array
		// throws ClassCastException here.
		return (byte[])invokeObjectFunc(new Object [] {sender, requestIdentifier, certificateRequest, requestedCertificates, requestedSubjectName, allowedSubjectName1, allowedSubjectName2, allowedSubjectName3});
	}

	/**
	 * The method name and parameter order must match the string and Class array given in the
	 * Callback constructor.
	 */
	public interface Callback
	{
		byte [] tsbdcSignRequestEventCallback(TObject sender, byte[] requestIdentifier, byte[] certificateRequest, TSBDCRequestedCertificatesOption requestedCertificates, TElRelativeDistinguishedName requestedSubjectName, TElRelativeDistinguishedName allowedSubjectName1, TElRelativeDistinguishedName allowedSubjectName2, TElRelativeDistinguishedName allowedSubjectName3);
	}
}
