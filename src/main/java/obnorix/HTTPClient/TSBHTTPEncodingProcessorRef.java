/*
 * Mutable record that holds one TElHTTPEncodingProcessor reference, so a handler can pass a
 * processor back by assigning Value.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseRecordType;

import obnorix.HTTPCommon.TElHTTPEncodingProcessor;

public final class TSBHTTPEncodingProcessorRef extends FpcBaseRecordType
{
    public TSBHTTPEncodingProcessorRef()
    {
    }

    public TElHTTPEncodingProcessor Value;

    public static void fpc_init_typed_consts_helper()
    {
    }

    @Override
    public final void fpcDeepCopy(FpcBaseRecordType dest)
    {
        TSBHTTPEncodingProcessorRef dest1 = (TSBHTTPEncodingProcessorRef) dest;
        // Shallow copy: both records end up pointing at the same processor object.
        dest1.Value = Value;
    }

    static
    {
        fpc_init_typed_consts_helper();
    }
}
