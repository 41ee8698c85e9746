package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Carries the ID, the attribute's local name and namespace, and a second local name field. Every
 * string is null until assigned.
 */
final class IdAttributeSearchContext extends FpcBaseRecordType
{
   /**
    * Kept beside IdLocalAttrName, so the two fields can hold different local names.
    */
   public String defaultIdLocalAttrName;
   public String ID;
   public String IdAttrNamespaceURI;
   public String IdLocalAttrName;

   public  IdAttributeSearchContext()
   {
   }

}
