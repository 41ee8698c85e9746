package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElPKCS11ManagerKeyObject extends TElPKCS11ManagerObject
{
}
