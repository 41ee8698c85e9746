package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElCMSSignerIdentifier extends TObject
{
}
