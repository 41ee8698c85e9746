package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElCAdESSignatureProcessor extends TObject
{
}
