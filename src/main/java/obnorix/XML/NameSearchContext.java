package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Pairs a name with a namespace URI, so lookups can match on both.
 */
final class NameSearchContext extends FpcBaseRecordType
{
   /**
    * Both fields start as null until assigned, so a match needs both set.
    */
   public String Name;
   public String NamespaceURI;

   public  NameSearchContext()
   {
   }

}
