/*
 * Record holder with one public field referring to a TElNameConstraintsExtension.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBX509ExtNestedVars489 extends FpcBaseRecordType
{
   public TElNameConstraintsExtension self;

public SBX509ExtNestedVars489()
{
  
  

};

};
