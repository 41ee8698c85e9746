/*
 * Holds one set created by the constructor, so Capabilities is non-null right after construction.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElSet;

final class BackBlazeDataStorageVars925 extends FpcBaseRecordType
{
public TElSet Capabilities;

public BackBlazeDataStorageVars925(){
Capabilities = new TElSet();
}
}
