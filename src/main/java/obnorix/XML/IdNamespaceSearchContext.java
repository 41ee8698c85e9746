package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Pairs an ID with the namespace URI of its attribute, so matching can take the namespace into
 * account.
 */
final class IdNamespaceSearchContext extends FpcBaseRecordType
{
   public String ID;
   /**
    * The constructor sets neither string.
    */
   public String IdAttrNamespaceURI;

   public  IdNamespaceSearchContext()
   {
   }

}
