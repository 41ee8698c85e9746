package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the ID string being searched for.
 */
final class IdSearchContext extends FpcBaseRecordType
{
   /**
    * Starts as null; nothing here assigns it.
    */
   public String ID;

   /**
    * Nothing to set up; ID stays null until the owning routine fills it.
    */
   public  IdSearchContext()
   {
   }

}
