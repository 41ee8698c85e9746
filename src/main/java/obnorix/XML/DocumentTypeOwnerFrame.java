package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the owning document type. It is kept apart from DocumentTypeFrame even though the two
 * have the same field.
 */
final class DocumentTypeOwnerFrame extends FpcBaseRecordType
{
   public TElXMLDOMDocumentType Owner;

   public  DocumentTypeOwnerFrame()
   {
   }

}
