package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds one element ID string, which is null until assigned.
 */
final class ElementIdFrame extends FpcBaseRecordType
{
   public String aElementID;

   public  ElementIdFrame()
   {
   }

}
