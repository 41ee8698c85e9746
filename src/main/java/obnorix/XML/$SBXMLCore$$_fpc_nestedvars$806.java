package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the document that owns this frame.
 */
final class $SBXMLCore$$_fpc_nestedvars$806 extends FpcBaseRecordType
{
   /**
    * Stays null unless a caller assigns the owning document.
    */
   public TElXMLDOMDocument $self;

   public  $SBXMLCore$$_fpc_nestedvars$806()
   {
   }

}
