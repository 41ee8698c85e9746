package obnorix.PKI;

import org.freepascal.rtl.TObject;

public class TElCustomTSPServer extends TObject
{
}
