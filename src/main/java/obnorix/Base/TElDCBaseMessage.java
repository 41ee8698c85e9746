package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

public class TElDCBaseMessage extends TSBBaseObject
{
}
