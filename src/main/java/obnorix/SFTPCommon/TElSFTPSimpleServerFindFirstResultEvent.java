/*
 * Dispatches a sender, a path, a mask, a handle object, an integer state and a string reason to a
 * bound handler via the inherited invokeObjectFunc. The handler can be bound by target and method
 * name, by a TMethod, or by a Callback object.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerFindFirstResultEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerFindFirstResultEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerFindFirstResultEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerFindFirstResultEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerFindFirstResultEvent(Callback callback)
    {
        // Unlike the find-first request event, the handle here is a plain TObject rather than
        // TSBObject. The class list must say the same so that it stays in step with the Callback
        // signature.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerFindFirstResultEventCallback", new Class[]{TObject.class,String.class,String.class,TObject.class,TSBInteger.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String path, String mask, TObject handle, TSBInteger state, TSBString reason) 
    {
        invokeObjectFunc(new Object[]{sender,path,mask,handle,state,reason});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerFindFirstResultEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerFindFirstResultEventCallback(TObject sender, String path, String mask, TObject handle, TSBInteger state, TSBString reason);      
    }
    
}
