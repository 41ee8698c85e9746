/*
 * Gives a handler a path, a handle object, a long offset, a buffer with a start index and a byte
 * count, plus state and reason slots. It calls the handler through invokeObjectFunc once bound by
 * name, TMethod or Callback.
 */
package obnorix.SFTPCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBInteger;
import obnorix.Base.TSBString;

public  final class TElSFTPSimpleServerWriteEvent extends FpcBaseProcVarType
{
    public  TElSFTPSimpleServerWriteEvent()
    {
        super();
    }
    public  TElSFTPSimpleServerWriteEvent(Object target, String methodId, Class[] args)
	{
		super(target,methodId,args);
	}

    public  TElSFTPSimpleServerWriteEvent(TMethod method)
    {
        super(method);
    }

    public  TElSFTPSimpleServerWriteEvent(Callback callback)
    {
        // Nine classes, with Long.TYPE for the offset and Integer.TYPE for bufOffset and count.
        // This list is the same as the write result event's.
        FpcBaseProcVarType type = new FpcBaseProcVarType(callback,"tElSFTPSimpleServerWriteEventCallback", new Class[]{TObject.class,String.class,TObject.class,Long.TYPE,byte[].class,Integer.TYPE,Integer.TYPE,TSBInteger.class,TSBString.class});
		type.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject sender, String path, TObject handle, long offset, byte[] buf, int bufOffset, int count, TSBInteger state, TSBString reason) 
    {
        // Nine entries in parameter order; the offset and the two ints are boxed.
        invokeObjectFunc(new Object[]{sender,path,handle,offset,buf,bufOffset,count,state,reason});
    }


    
	//Callback to this method should correspond to new FpcBaseProcVarType(object,"tElSFTPSimpleServerWriteEventCallback",Class[] args);
	//where Class[] args should contain the types of the procedure's parameters
    public interface Callback
    {
        void tElSFTPSimpleServerWriteEventCallback(TObject sender, String path, TObject handle, long offset, byte[] buf, int bufOffset, int count, TSBInteger state, TSBString reason);      
    }
    
}
