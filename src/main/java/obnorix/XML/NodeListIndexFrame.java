/*
 * Record pairing a TElXMLDOMNodeList Owner with a public int Index.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

final class NodeListIndexFrame extends FpcBaseRecordType
{
   public TElXMLDOMNodeList Owner;
   public int Index;

   public  NodeListIndexFrame()
   {
   }

}
