/*
 * Hands a handler a path, a handle object, a long offset, a buffer with its start index, requested
 * and received counts as plain ints, and state and reason slots. It is bound by name, TMethod or
 * Callback and run via invokeObjectFunc.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerReadResultEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerReadResultEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerReadResultEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerReadResultEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerReadResultEvent(Callback callback)
    {
        // Three consecutive Integer.TYPE entries cover bufOffset, requested and received. Unlike
        // the read request event, the received count is a primitive here, so the handler cannot
        // change it for the caller.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerReadResultEventCallback", new Class[]{TObject.class,String.class,TObject.class,Long.TYPE,byte[].class,Integer.TYPE,Integer.TYPE,Integer.TYPE,TSBInteger.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String path, TObject handle, long offset, byte[] buf, int bufOffset, int requested, int received, TSBInteger state, TSBString reason) 
    {
        // Both int counts are boxed separately, so requested 512 and received 200 arrive as two
        // Integer entries in that order.
        invokeObjectFunc(new Object[]{sender,path,handle,offset,buf,bufOffset,requested,received,state,reason});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerReadResultEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerReadResultEventCallback(TObject sender, String path, TObject handle, long offset, byte[] buf, int bufOffset, int requested, int received, TSBInteger state, TSBString reason);      
    }
    
}
