/*
 * Gives a handler the same parameter list as the write event: path, handle object, long offset,
 * buffer, start index, count, state and reason. It is bound by name, TMethod or Callback and
 * called via invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerWriteResultEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerWriteResultEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerWriteResultEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerWriteResultEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerWriteResultEvent(Callback callback)
    {
        // This matches the write event's list entry for entry. Only the method name string
        // differs, and it must equal the Callback method name below.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerWriteResultEventCallback", new Class[]{TObject.class,String.class,TObject.class,Long.TYPE,byte[].class,Integer.TYPE,Integer.TYPE,TSBInteger.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String path, TObject handle, long offset, byte[] buf, int bufOffset, int count, TSBInteger state, TSBString reason) 
    {
        // Since count, offset and bufOffset are primitives passed by value, any change the handler
        // makes can only come back through the object arguments.
        invokeObjectFunc(new Object[]{sender,path,handle,offset,buf,bufOffset,count,state,reason});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerWriteResultEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerWriteResultEventCallback(TObject sender, String path, TObject handle, long offset, byte[] buf, int bufOffset, int count, TSBInteger state, TSBString reason);      
    }
    
}
