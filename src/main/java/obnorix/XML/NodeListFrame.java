/*
 * Record holding one TElXMLDOMNodeList reference in its public Owner field.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

final class NodeListFrame extends FpcBaseRecordType
{
   public TElXMLDOMNodeList Owner;

   public  NodeListFrame()
   {
   }

}
