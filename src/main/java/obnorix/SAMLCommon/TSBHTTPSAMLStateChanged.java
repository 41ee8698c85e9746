package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Typed event holder for HTTP SAML state changes. The new state arrives as a short.
 */
public final class TSBHTTPSAMLStateChanged extends FpcBaseProcVarType
{
    public interface Callback
    {
        public void tsbhttpsamlStateChangedCallback(TObject sender, short NewState);
    }
    public TSBHTTPSAMLStateChanged() {}
    public TSBHTTPSAMLStateChanged(Object aData, String aMethodName, Class[] aParamTypes)
    {
        super(aData, aMethodName, aParamTypes); 
    }
    public TSBHTTPSAMLStateChanged(TMethod tmethod)
    {
        super(tmethod); 
    }
    /**
     * The bound name and the primitive short type must match the Callback method, or the lookup
     * finds nothing to copy.
     */
    public TSBHTTPSAMLStateChanged(Callback callback)
    {
        FpcBaseProcVarType tmp_var = new FpcBaseProcVarType(callback, "tsbhttpsamlStateChangedCallback", new Class[] {TObject.class, short.class});
        FpcBaseProcVarType src = tmp_var;
        FpcBaseProcVarType dst = this;
        src.method.fpcDeepCopy(dst.method);
    }
    public final void invoke(TObject Sender, short NewState)
    {
        // NewState is boxed to Short for the reflective call.
        super.invokeObjectFunc(new Object[] {Sender, NewState});
    }

}
