/*
 * Declares an empty record whose constructor only makes the implicit superclass call.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

final class WinAzureDataStorageVars318 extends FpcBaseRecordType
{

public WinAzureDataStorageVars318(){
}
}
