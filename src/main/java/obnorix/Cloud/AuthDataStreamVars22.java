/*
 * Bundles a write-stream reference, a byte buffer and four int counters, all left at Java defaults
 * of zero or null by the empty constructor.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

final class AuthDataStreamVars22 extends FpcBaseRecordType
{
public int hiddenDataLeft;
public int hiddenPtr;
public TElAuthenticatedDataWriteStream self;
public byte []Buffer;
public int DataLeft;
public int Ptr;

public AuthDataStreamVars22(){
}
}
