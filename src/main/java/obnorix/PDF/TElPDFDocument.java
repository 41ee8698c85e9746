package obnorix.PDF;

import org.freepascal.rtl.TObject;

public class TElPDFDocument extends TObject
{
}
