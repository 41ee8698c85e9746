package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Has no fields, so it serves routines that share no state.
 */
final class SBXMLCoreCanonicalNestedVars extends FpcBaseRecordType
{

   /**
    * Nothing to initialise, since the record has no fields at all.
    */
   public  SBXMLCoreCanonicalNestedVars()
   {
   }

}
