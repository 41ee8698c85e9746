package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElPKCS11ManagerDataObject extends TElPKCS11ManagerObject
{
}
