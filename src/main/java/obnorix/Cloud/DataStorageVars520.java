/*
 * Declares nothing but an empty constructor over FpcBaseRecordType.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

final class DataStorageVars520 extends FpcBaseRecordType
{

public DataStorageVars520(){
}
}
