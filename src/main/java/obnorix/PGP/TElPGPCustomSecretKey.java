package obnorix.PGP;

import org.freepascal.rtl.TObject;

public class TElPGPCustomSecretKey extends TObject
{
}
