package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElPKCS11ECParamsDirectory extends TObject
{
}
