/*
 * Record with a single public TElXMLDOMNodeList field named Owner.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

final class NodeListOwnerFrame extends FpcBaseRecordType
{
   public TElXMLDOMNodeList Owner;

   public  NodeListOwnerFrame()
   {
   }

}
