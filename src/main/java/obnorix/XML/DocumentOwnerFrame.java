package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the owning document. It is kept apart from DocumentFrame even though the two have the
 * same field.
 */
final class DocumentOwnerFrame extends FpcBaseRecordType
{
   public TElXMLDOMDocument Owner;

   public  DocumentOwnerFrame()
   {
   }

}
