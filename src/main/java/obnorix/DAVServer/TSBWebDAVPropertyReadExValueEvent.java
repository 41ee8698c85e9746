/*
 * Wraps a handler that takes three strings, an int record index, a TSBString value, an XML DOM
 * element, a TObject tag and a TSBBoolean, and calls it through invoke. It has the same shape as
 * TSBWebDAVPropertyReadValueEvent plus the Tag parameter. Binding uses a Callback, a target with
 * method name and parameter types, or a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVPropertyReadExValueEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVPropertyReadExValueEvent()
    {
        super();
    }
    
    public TSBWebDAVPropertyReadExValueEvent(TSBWebDAVPropertyReadExValueEvent.Callback func)
    {        
        // Integer.TYPE sits at the fifth position for the primitive int RecordIndex. The second
        // TObject entry, after the XML element, is for Tag. Both must line up with the Callback
        // method.
        new FpcBaseProcVarType(func,"tsbWebDAVPropertyReadExValueEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class,java.lang.String.class,java.lang.String.class, Integer.TYPE, obnorix.Base.TSBString.class, obnorix.XML.TElXMLDOMElement.class, org.freepascal.rtl.TObject.class, obnorix.Base.TSBBoolean.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVPropertyReadExValueEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {        
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVPropertyReadExValueEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, int RecordIndex, obnorix.Base.TSBString Value, obnorix.XML.TElXMLDOMElement Element, org.freepascal.rtl.TObject Tag, obnorix.Base.TSBBoolean Handled) {
        // RecordIndex is autoboxed to Integer. The nine values keep the Callback's order, so
        // Value, Element and Handled reach the handler as the caller's own objects.
        invokeObjectFunc(new Object[]{Sender,Collection,Namespace,Name,RecordIndex,Value,Element,Tag,Handled});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVPropertyReadExValueEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String Name, int RecordIndex, obnorix.Base.TSBString Value, obnorix.XML.TElXMLDOMElement Element, org.freepascal.rtl.TObject Tag, obnorix.Base.TSBBoolean Handled);
    }
}
