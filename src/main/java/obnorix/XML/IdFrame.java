package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds only the ID string being searched for.
 */
final class IdFrame extends FpcBaseRecordType
{
   public String ID;

   public  IdFrame()
   {
   }

}
