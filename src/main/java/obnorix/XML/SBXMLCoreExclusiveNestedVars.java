package obnorix.XML;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Holds two prefix arrays. Both stay null until a caller assigns them, so readers must handle
 * null.
 */
final class SBXMLCoreExclusiveNestedVars extends FpcBaseRecordType
{
   /**
    * The two arrays are independent; neither is sized or filled here.
    */
   public String[] hiddenPrefixes;
   public String[] Prefixes;

   public  SBXMLCoreExclusiveNestedVars()
   {
   }

}
