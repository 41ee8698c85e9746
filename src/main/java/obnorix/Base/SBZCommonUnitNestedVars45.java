/*
 * Mutable record of public fields with no methods: a byte buffer, two indices and four more ints.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBZCommonUnitNestedVars45 extends FpcBaseRecordType
{
   public int hiddenbufindex;
   public int hiddens1;
   public int hiddens2;
   public byte[] buf;
   public int bufIndex;
   public int s1;
   public int s2;

public SBZCommonUnitNestedVars45()
{
  
  

};

};
