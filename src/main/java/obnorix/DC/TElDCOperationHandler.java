package obnorix.DC;

import org.freepascal.rtl.TObject;

public class TElDCOperationHandler extends TObject
{
}
