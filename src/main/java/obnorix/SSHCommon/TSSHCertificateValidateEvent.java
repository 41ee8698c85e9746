/*
 * Wraps a handler that receives a sender, a certificate storage, an OCSP response storage and a
 * TSBBoolean, and keeps it as a procedure value. invoke passes the arguments on through
 * invokeObjectFunc.
 */
package obnorix.SSHCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElCustomCertStorage;
import obnorix.Base.TElOCSPResponseStorage;
import obnorix.Base.TSBBoolean;

public final class TSSHCertificateValidateEvent extends FpcBaseProcVarType
{
	public static interface Callback
	{
		void tsshCertificateValidateEventCallback(TObject Sender, TElCustomCertStorage CertStorage, TElOCSPResponseStorage OCSPResponseStorage, TSBBoolean Validate);
	}

	public TSSHCertificateValidateEvent()
	{}

	public TSSHCertificateValidateEvent(Object p_target, String p_method, Class[] p_params)
	{
		super(p_target, p_method, p_params);
	}

	public TSSHCertificateValidateEvent(TMethod u)
	{
		super(u);
	}

	public TSSHCertificateValidateEvent(Callback callback)
	{
		FpcBaseProcVarType procVar;
		// Each Class entry matches the Callback parameter in the same position; reordering either
		// side breaks the match.
		procVar = new FpcBaseProcVarType(callback, "tsshCertificateValidateEventCallback", new Class[]{TObject.class, TElCustomCertStorage.class, TElOCSPResponseStorage.class, TSBBoolean.class});
		// take over the method bound to the callback
		procVar.method.fpcDeepCopy(method);
	}

	public final void invoke(TObject Sender, TElCustomCertStorage CertStorage, TElOCSPResponseStorage OCSPResponseStorage, TSBBoolean Validate)
	{
		// Validate goes in as a reference, so the handler gets the same TSBBoolean instance the
		// caller holds, and the caller can read that instance after the call.
		invokeObjectFunc(new Object[]{Sender, CertStorage, OCSPResponseStorage, Validate});
	}
}
