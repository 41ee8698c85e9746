/*
 * Record-type holder extending FpcBaseRecordType, with no fields and no behaviour.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class SBX509ExtNestedVars747 extends FpcBaseRecordType
{

public SBX509ExtNestedVars747()
{
  
  

};

};
