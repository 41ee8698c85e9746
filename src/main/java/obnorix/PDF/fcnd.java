package obnorix.PDF;

import org.freepascal.rtl.TObject;

public class fcnd extends TObject
{
}
