package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the document that owns this frame.
 */
final class DocumentFrame extends FpcBaseRecordType
{
   public TElXMLDOMDocument Owner;

   public  DocumentFrame()
   {
   }

}
