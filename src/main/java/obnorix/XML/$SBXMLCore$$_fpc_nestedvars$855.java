package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds one element ID string, which is null until assigned.
 */
final class $SBXMLCore$$_fpc_nestedvars$855 extends FpcBaseRecordType
{
   public String aElementID;

   /**
    * Nothing is set here, so the only field keeps its default.
    */
   public  $SBXMLCore$$_fpc_nestedvars$855()
   {
   }

}
