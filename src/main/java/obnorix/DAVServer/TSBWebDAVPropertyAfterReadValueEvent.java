/*
 * Wraps a handler that gets three strings (collection, namespace, property name), a TSBString
 * value and an XML DOM element, and calls it through invoke. The handler is bound from a Callback,
 * a target with method name and parameter types, or a TMethod.
 */
package obnorix.DAVServer;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public final class TSBWebDAVPropertyAfterReadValueEvent
    extends
        FpcBaseProcVarType
{
    public TSBWebDAVPropertyAfterReadValueEvent()
    {
        super();
    }
    
    public TSBWebDAVPropertyAfterReadValueEvent(TSBWebDAVPropertyAfterReadValueEvent.Callback func)
    {        
        // The six Class entries mirror the Callback method's parameters one for one, since the
        // method is located by name and parameter types. Its TMethod is then deep-copied into
        // this.method.
        new FpcBaseProcVarType(func,"tsbWebDAVPropertyAfterReadValueEventCallback",new Class[]{org.freepascal.rtl.TObject.class, java.lang.String.class,java.lang.String.class,java.lang.String.class, obnorix.Base.TSBString.class, obnorix.XML.TElXMLDOMElement.class}).method.fpcDeepCopy(this.method);        
    }
    
    public TSBWebDAVPropertyAfterReadValueEvent(java.lang.Object target, java.lang.String funcNameCanonical, Class[] funcParams)
    {
        super(target,funcNameCanonical,funcParams);
    }
    
    public TSBWebDAVPropertyAfterReadValueEvent(TMethod method)
    {
        super(method);
    }
    
    public final void invoke( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String PropertyName, obnorix.Base.TSBString PropertyValue, obnorix.XML.TElXMLDOMElement Element) {
        // PropertyValue and Element are passed as the same objects the caller holds, so changes
        // the handler makes to them are visible once invoke returns.
        invokeObjectFunc(new Object[]{Sender,Collection,Namespace,PropertyName,PropertyValue,Element});
    }
    
    public  interface Callback
    {
        public void tsbWebDAVPropertyAfterReadValueEventCallback( org.freepascal.rtl.TObject Sender, java.lang.String Collection, java.lang.String Namespace, java.lang.String PropertyName, obnorix.Base.TSBString PropertyValue, obnorix.XML.TElXMLDOMElement Element);
    }
}
