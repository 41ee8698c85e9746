package obnorix.SAMLCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

/**
 * Typed event holder for the before-binding-use event. The session thread fires it after any
 * redirect-binding key setup, so the handler sees those settings.
 */
public final class TSBSAMLBeforeBindingUseEvent extends FpcBaseProcVarType
{
    public interface Callback
    {
        public void tsbsamlBeforeBindingUseEventCallback(TObject sender, TElSAMLBinding samlBinding, TSBSAMLBindingMode bindingMode);
    }
    public TSBSAMLBeforeBindingUseEvent() {}
    public TSBSAMLBeforeBindingUseEvent(Object aData, String aMethodName, Class[] aParamTypes)
    {
        super(aData, aMethodName, aParamTypes); 
    }
    public TSBSAMLBeforeBindingUseEvent(TMethod tmethod)
    {
        super(tmethod); 
    }
    /**
     * The method name and the three parameter types must match the Callback declaration exactly
     * for the lookup to resolve.
     */
    public TSBSAMLBeforeBindingUseEvent(Callback callback)
    {
        FpcBaseProcVarType tmp_var = new FpcBaseProcVarType(callback, "tsbsamlBeforeBindingUseEventCallback", new Class[] {TObject.class, TElSAMLBinding.class, TSBSAMLBindingMode.class});
        FpcBaseProcVarType src = tmp_var;
        FpcBaseProcVarType dst = this;
        src.method.fpcDeepCopy(dst.method);
    }
    public final void invoke(TObject sender, TElSAMLBinding samlBinding, TSBSAMLBindingMode bindingMode)
    {
        super.invokeObjectFunc(new Object[] {sender, samlBinding, bindingMode});
    }

}
