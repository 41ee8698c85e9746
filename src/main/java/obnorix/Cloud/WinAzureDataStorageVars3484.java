/*
 * Contains no fields, so every instance carries only base-type state.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

final class WinAzureDataStorageVars3484 extends FpcBaseRecordType
{

public WinAzureDataStorageVars3484(){
}
}
