/*
 * Wraps a handler consulted when a transfer encoding is not supported. It receives the sender, the
 * encoding name, a processor holder and a TSBBoolean Handled flag. invoke gives the handler a
 * fresh copy of the processor record and copies the result back afterwards. Handled, by contrast,
 * is passed through as it is.
 */
package obnorix.HTTPClient;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.TObject;

import obnorix.Base.TSBBoolean;

public final class TSBHTTPUnsupportedTransferEncoding extends FpcBaseProcVarType
{
    public interface Callback
    {
        void tsbhttpUnsupportedTransferEncodingCallback(TObject Sender, String EncodingMethod, TSBHTTPEncodingProcessorRef Processor, obnorix.Base.TSBBoolean Handled);
    }

    public TSBHTTPUnsupportedTransferEncoding()
    {
    }

    public TSBHTTPUnsupportedTransferEncoding(Object sender, String implMethodName, Class instantiatedMethodType[])
    {
        super(sender, implMethodName, instantiatedMethodType);
    }

    public TSBHTTPUnsupportedTransferEncoding(TMethod pm)
    {
        super(pm);
    }

    public TSBHTTPUnsupportedTransferEncoding(Callback callback)
    {
        FpcBaseProcVarType pv = new FpcBaseProcVarType(callback, "tsbhttpUnsupportedTransferEncodingCallback",
                new Class[]{TObject.class, String.class, TSBHTTPEncodingProcessorRef.class, TSBBoolean.class});
        pv.method.fpcDeepCopy(method);
    }

    public final void invoke(TObject Sender, String EncodingMethod, TSBHTTPEncodingProcessorRef Processor, obnorix.Base.TSBBoolean Handled)
    {
      TSBHTTPEncodingProcessorRef processorCopy = new TSBHTTPEncodingProcessorRef();
      // The handler gets a copy of the holder; a processor it assigns is copied back into
      // the caller's Processor record afterwards.
      TSBHTTPEncodingProcessorRef callerProcessor = Processor;
      // Copies the caller's current Value into the fresh record before the call, so the handler
      // starts from that processor.
      Processor.fpcDeepCopy(processorCopy);
      Processor = processorCopy;
      invokeObjectFunc(new Object[]{Sender, EncodingMethod, Processor, Handled});
      // This copy-back only runs if the handler returns normally. If the handler throws, the
      // caller's record keeps its old Value.
      Processor.fpcDeepCopy(callerProcessor);
    }

}
