/*
 * Wraps a handler receiving three strings, an int record index, a TSBString value, an XML DOM
 * element and a TSBBoolean, and calls it through invoke. It lacks the Tag argument of
 * TSBWebDAVPropertyReadExValueEvent. The handler is bound from a Callback, a target with method
 * name and parameter types, or a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVPropertyReadValueEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVPropertyReadValueEvent()
    {
        super();
    }
    
    public TSBWebDAVPropertyReadValueEvent(TSBWebDAVPropertyReadValueEvent.Callback func)
    {        
        // The eight Class entries must match the Callback method in order, with Integer.TYPE at
        // the fifth position for the primitive int RecordIndex.
        new FpcBaseProcVarType(func,"tsbWebDAVPropertyReadValueEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class,java.lang.String.class,java.lang.String.class, Integer.TYPE, obnorix.Base.TSBString.class, obnorix.XML.TElXMLDOMElement.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVPropertyReadValueEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVPropertyReadValueEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, int RecordIndex, obnorix.Base.TSBString Value, obnorix.XML.TElXMLDOMElement Element, obnorix.Base.TSBBoolean Handled) {
        // RecordIndex is boxed to Integer. Value, Element and Handled are passed by reference, so
        // the handler can set them for the caller to read after invoke returns.
        invokeObjectFunc(new Object[]{Sender,Collection,Namespace,Name,RecordIndex,Value,Element,Handled});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVPropertyReadValueEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, int RecordIndex, obnorix.Base.TSBString Value, obnorix.XML.TElXMLDOMElement Element, obnorix.Base.TSBBoolean Handled);
    }
}
