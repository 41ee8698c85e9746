package obnorix.Cloud;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.Base.TElHashFunction;

/**
 * HF and $hiddenHF are separate fields; both stay null, as does $self, until assigned by the caller.
 */
final class WinAzureDataStorageVars317 extends FpcBaseRecordType
{
public TElHashFunction $hiddenHF;
public TElWinAzureDataStorage $self;
public TElHashFunction HF;

public WinAzureDataStorageVars317(){
}
}
