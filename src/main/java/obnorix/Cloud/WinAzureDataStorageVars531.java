/*
 * Holds two distinct hash-function references, each null after construction because the
 * constructor is empty.
 */
package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElHashFunction;

final class WinAzureDataStorageVars531 extends FpcBaseRecordType
{
public TElHashFunction hiddenHF;
public TElHashFunction HF;

public WinAzureDataStorageVars531(){
}
}
