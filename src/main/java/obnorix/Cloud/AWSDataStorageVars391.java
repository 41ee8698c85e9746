/*
 * Carries no data, so any behaviour comes solely from FpcBaseRecordType.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

final class AWSDataStorageVars391 extends FpcBaseRecordType
{

public AWSDataStorageVars391(){
}
}
