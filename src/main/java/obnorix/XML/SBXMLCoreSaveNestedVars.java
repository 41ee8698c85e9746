package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the element that owns this frame, for routines that work on that element.
 */
final class SBXMLCoreSaveNestedVars extends FpcBaseRecordType
{
   /**
    * Starts as null until the owning routine assigns the element.
    */
   public TElXMLDOMElement self;

   public  SBXMLCoreSaveNestedVars()
   {
   }

}
