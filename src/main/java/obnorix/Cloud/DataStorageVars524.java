/*
 * Carries two independent int sizes, both zero until a caller sets them.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

final class DataStorageVars524 extends FpcBaseRecordType
{
public int hiddenSize;
public int Size;

public DataStorageVars524(){
}
}
