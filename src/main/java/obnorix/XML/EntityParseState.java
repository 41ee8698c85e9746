package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the document type node that owns this frame.
 */
final class EntityParseState extends FpcBaseRecordType
{
   /**
    * The constructor does not set this, so it starts null.
    */
   public TElXMLDOMDocumentType owner;

   public  EntityParseState()
   {
   }

}
