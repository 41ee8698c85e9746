/*
 * Parameter holder with public fields for a temporary stream and a FreeOnClose flag, used by an
 * event that creates such a stream.
 */
package obnorix.PDF;

import org.freepascal.rtl.TObject;

import obnorix.Base.TElStream;

public class TElPDFCreateTemporaryStreamEventParams extends TObject
{
    public boolean FreeOnClose;

    public TElStream Stream;

    public static void fpc_init_typed_consts_helper()
    {
    }

    // TElPDFCreateTemporaryStreamEventParams class
	static { fpc_init_typed_consts_helper(); }

}// class TElPDFCreateTemporaryStreamEventParams
