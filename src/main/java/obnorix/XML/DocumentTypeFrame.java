package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the document type node that owns this frame.
 */
final class DocumentTypeFrame extends FpcBaseRecordType
{
   public TElXMLDOMDocumentType Owner;

   public  DocumentTypeFrame()
   {
   }

}
