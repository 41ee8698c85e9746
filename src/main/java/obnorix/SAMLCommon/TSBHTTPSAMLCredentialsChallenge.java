package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TElStringList;
import obnorix.Base.TSBString;

/**
 * Typed event holder for a credentials challenge. The handler receives the URL, a byte buffer, a
 * password holder it can fill, and a certificate list.
 */
public final class TSBHTTPSAMLCredentialsChallenge extends FpcBaseProcVarType
{
    public interface Callback
    {
        public void tsbhttpsamlCredentialsChallengeCallback(TObject sender, String URL, byte[] Buffer, TSBString Password, TElStringList CerificateList);
    }
    public TSBHTTPSAMLCredentialsChallenge() {}
    public TSBHTTPSAMLCredentialsChallenge(Object aData, String aMethodName, Class[] aParamTypes)
    {
        super(aData, aMethodName, aParamTypes); 
    }
    public TSBHTTPSAMLCredentialsChallenge(TMethod tmethod)
    {
        super(tmethod); 
    }
    /**
     * Binds the callback by method name and parameter types, then copies the resolved method into
     * this. The name must match the Callback method exactly. "[B" is the byte[] class, which is
     * why ClassNotFoundException is declared.
     */
    public TSBHTTPSAMLCredentialsChallenge(Callback callback)
        throws ClassNotFoundException
    {
        FpcBaseProcVarType tmp_var = new FpcBaseProcVarType(callback, "tsbhttpsamlCredentialsChallengeCallback", new Class[] {TObject.class, String.class, Class.forName("[B"), TSBString.class, TElStringList.class});
        FpcBaseProcVarType src = tmp_var;
        FpcBaseProcVarType dst = this;
        src.method.fpcDeepCopy(dst.method);
    }
    public final void invoke(TObject Sender, String URL, byte[] Buffer, TSBString Password, TElStringList CerificateList)
    {
        super.invokeObjectFunc(new Object[] {Sender, URL, Buffer, Password, CerificateList});
    }

}
