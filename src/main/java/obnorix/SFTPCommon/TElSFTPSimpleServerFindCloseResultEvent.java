/*
 * Keeps a handler for a sender, a path, an integer state and a string reason, and runs it through
 * the inherited invokeObjectFunc. The handler is bound by target and method name, by an existing
 * TMethod, or by a Callback object, and invoke passes the four arguments on in order.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerFindCloseResultEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerFindCloseResultEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerFindCloseResultEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerFindCloseResultEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerFindCloseResultEvent(Callback callback)
    {
        // The name string and class list describe the Callback method below, so both must change
        // whenever its signature does; fpcDeepCopy is then called on this temporary's method
        // record with the inherited method field.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerFindCloseResultEventCallback", new Class[]{TObject.class,String.class,TSBInteger.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String path, TSBInteger state, TSBString reason) 
    {
        invokeObjectFunc(new Object[]{sender,path,state,reason});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerFindCloseResultEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerFindCloseResultEventCallback(TObject sender, String path, TSBInteger state, TSBString reason);      
    }
    
}
