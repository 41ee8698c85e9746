package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the owning document type. It is kept apart from EntityParseState even though the two
 * have the same field.
 */
final class ElementParseState extends FpcBaseRecordType
{
   /**
    * The constructor leaves this unset, so it is null until assigned.
    */
   public TElXMLDOMDocumentType owner;

   public  ElementParseState()
   {
   }

}
