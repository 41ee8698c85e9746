/*
 * Forwards a sender, a string handle, a context object, a file info object, an integer state and a
 * string reason to a handler through invokeObjectFunc. The handler is bound by name, by TMethod or
 * by Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerFindNextEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerFindNextEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerFindNextEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerFindNextEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerFindNextEvent(Callback callback)
    {
        // Here the handle is a String and the context a TObject, so the list starts TObject,
        // String, TObject. It must keep tracking the Callback parameter order.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerFindNextEventCallback", new Class[]{TObject.class,String.class,TObject.class,TElSftpFileInfo.class,TSBInteger.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String handle, TObject context, TElSftpFileInfo fileInfo, TSBInteger state, TSBString reason) 
    {
        // Builds a six-element array in parameter order for invokeObjectFunc.
        invokeObjectFunc(new Object[]{sender,handle,context,fileInfo,state,reason});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerFindNextEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerFindNextEventCallback(TObject sender, String handle, TObject context, TElSftpFileInfo fileInfo, TSBInteger state, TSBString reason);      
    }
    
}
