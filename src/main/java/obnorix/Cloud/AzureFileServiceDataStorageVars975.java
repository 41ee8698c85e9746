/*
 * Declares no members besides a constructor that does nothing.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

final class AzureFileServiceDataStorageVars975 extends FpcBaseRecordType
{

public AzureFileServiceDataStorageVars975(){
}
}
