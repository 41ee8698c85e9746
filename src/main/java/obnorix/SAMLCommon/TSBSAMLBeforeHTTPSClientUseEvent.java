package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Typed event holder fired before an HTTPS client is used. The client is passed as a plain
 * TObject, so handlers must cast it.
 */
public final class TSBSAMLBeforeHTTPSClientUseEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        public void tsbsamlBeforeHTTPSClientUseEventCallback(TObject sender, TObject client);
    }
    public TSBSAMLBeforeHTTPSClientUseEvent() {}
    public TSBSAMLBeforeHTTPSClientUseEvent(Object aData, String aMethodName, Class[] aParamTypes)
    {
        super(aData, aMethodName, aParamTypes); 
    }
    public TSBSAMLBeforeHTTPSClientUseEvent(TMethod tmethod)
    {
        super(tmethod); 
    }
    /**
     * Binds by name with two TObject parameters. Renaming the Callback method breaks this binding.
     */
    public TSBSAMLBeforeHTTPSClientUseEvent(Callback callback)
    {
        FpcBaseProcVarType tmp_var = new FpcBaseProcVarType(callback, "tsbsamlBeforeHTTPSClientUseEventCallback", new Class[] {TObject.class, TObject.class});
        FpcBaseProcVarType src = tmp_var;
        FpcBaseProcVarType dst = this;
        src.method.fpcDeepCopy(dst.method);
    }
    public final void invoke(TObject sender, TObject client)
    {
        super.invokeObjectFunc(new Object[] {sender, client});
    }

}
