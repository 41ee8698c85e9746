/*
 * A record type with no fields whose constructor is empty.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

final class DataStorageVars491 extends FpcBaseRecordType
{

public DataStorageVars491(){
}
}
