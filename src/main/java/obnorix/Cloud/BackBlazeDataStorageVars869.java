/*
 * Wraps one set that the constructor creates, so BucketTypes is non-null right after construction.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElSet;

final class BackBlazeDataStorageVars869 extends FpcBaseRecordType
{
public TElSet BucketTypes;

public BackBlazeDataStorageVars869(){
BucketTypes = new TElSet();
}
}
