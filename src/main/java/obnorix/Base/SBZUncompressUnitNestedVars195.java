package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

/**
 * Empty record type with no fields; the constructor does nothing.
 */
final class SBZUncompressUnitNestedVars195 extends FpcBaseRecordType
{

public SBZUncompressUnitNestedVars195()
{
  
  

};

};
