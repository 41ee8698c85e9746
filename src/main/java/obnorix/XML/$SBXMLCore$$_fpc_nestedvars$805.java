package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the owning document. It is kept apart from $SBXMLCore$$_fpc_nestedvars$806 even though the two have the
 * same field.
 */
final class $SBXMLCore$$_fpc_nestedvars$805 extends FpcBaseRecordType
{
   /**
    * Nothing in this record sets the owning document, so it stays null until a caller assigns it.
    */
   public TElXMLDOMDocument $self;

   public  $SBXMLCore$$_fpc_nestedvars$805()
   {
   }

}
