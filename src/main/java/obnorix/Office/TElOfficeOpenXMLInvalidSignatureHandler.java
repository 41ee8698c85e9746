/*
 * Signature handler that holds an error message and reports a fixed display name. reset clears the
 * message to an empty string and Destroy releases it. create builds an instance through a
 * class-dispatched factory whose default implementation returns a new plain instance.
 */
package obnorix.Office;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.Base.TSBBaseObject;

public class TElOfficeOpenXMLInvalidSignatureHandler extends TElOfficeOpenXMLCustomSignatureHandler
{
    String FErrorMessage;

    @Override
    public void Destroy()
    {
        String[] tmpRefParam0 = new String[]{FErrorMessage};
        // releaseString takes its argument through a one-element array, so the slot is copied back
        // into the field afterwards.
        SBUtils.releaseString(tmpRefParam0);
        FErrorMessage = tmpRefParam0[0];
        super.Destroy();
    }

    @Override
    public  void reset()
    {
        super.reset();
        FErrorMessage = "";
    }

    public TElOfficeOpenXMLInvalidSignatureHandler()
    {
    }

    public TElOfficeOpenXMLInvalidSignatureHandler(TSBBaseObject _sbBaseObject)
    {
        super(_sbBaseObject);
    }

    public static TElOfficeOpenXMLInvalidSignatureHandler create(Class<? extends TElOfficeCustomSecurityHandler> msg)
    {
        // Wraps msg, the method name create__fpcvirtualclassmethod__ and one Class parameter type
        // in a procedure-variable object, invokes it and casts the result to this type.
        return ((__fpc_virtualclassmethod_pv_t242)(FpcBaseProcVarType)
            new __fpc_virtualclassmethod_pv_t242(msg, "create__fpcvirtualclassmethod__",
            new Class[] {Class.class})).invoke();
    }

    private static final class __fpc_virtualclassmethod_pv_t242 extends FpcBaseProcVarType
    {
        public __fpc_virtualclassmethod_pv_t242()
        {
        }

        public __fpc_virtualclassmethod_pv_t242(Object s, String name, Class[] params)
        {
            super(s, name, params);
        }

        public __fpc_virtualclassmethod_pv_t242(TMethod s)
        {
            super(s);
        }

        public final TElOfficeOpenXMLInvalidSignatureHandler invoke()
        {
            return (TElOfficeOpenXMLInvalidSignatureHandler)invokeObjectFunc(new Object[] {});
        }

    }
    public static TElOfficeOpenXMLInvalidSignatureHandler create__fpcvirtualclassmethod__(Class<? extends TElOfficeCustomSecurityHandler> msg)
    {
        // Ignores msg and returns a fresh instance of this exact class.
        return new TElOfficeOpenXMLInvalidSignatureHandler();
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

    public String getErrorMessage()
    {
        return FErrorMessage;
    }

    @Override
    public String getName()
    {
        // Constant label that does not depend on the message or any other state.
        return "Invalid Open XML Signature Handler";
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
