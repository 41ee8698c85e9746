/*
 * Sets up a TElXMLCodec for a single named charset: the system default unless a charset name is
 * passed in. It also exposes that charset name through a getCharset/setCharset pair. The create
 * method that takes a class binds a procedure variable to the method named
 * create__fpcvirtualclassmethod__ on that class and invokes it with the stream. A subclass with
 * its own such method therefore gets its own instance, provided the result is a TElXML8BitCodec.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBChSConv;
import obnorix.Base.TElStream;

public class TElXML8BitCodec extends TElXMLCodec {
    public TElXML8BitCodec() {
        // Passes a null stream, so this codec is built without a stream.
        super((TElStream) null);
        setCharsetName(SBChSConv.getSystemDefaultCharsetName());
    }

    public TElXML8BitCodec(String Charset) {
        super((TElStream) null);
        setCharsetName(Charset);
    }

    public TElXML8BitCodec(TElStream Stream) {
        super(Stream);
        setCharsetName(SBChSConv.getSystemDefaultCharsetName());
    }

    // dispatches to the create__fpcvirtualclassmethod__ of the given class
    public static TElXML8BitCodec create(Class<? extends TElXMLCodec> cls, TElStream Stream) {
        VirtualCreateProc proc = new VirtualCreateProc();
        VirtualCreateProc lookup = new VirtualCreateProc(cls, "create__fpcvirtualclassmethod__",
                new Class[]{Class.class, TElStream.class});
        // proc starts unbound and receives the binding made in lookup, so the call below goes to
        // the method found on cls.
        lookup.fpcDeepCopy(proc);
        return proc.invoke(Stream);
    }

    public String getCharset() {
        return getCharsetName();
    }

    public final void setCharset(String value) {
        setCharsetName(value);
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * cls is not used: this version always builds a TElXML8BitCodec around Stream.
     */
    public static TElXML8BitCodec create__fpcvirtualclassmethod__(Class<? extends TElXMLCodec> cls, TElStream Stream) {
        return new TElXML8BitCodec(Stream);
    }

    static {
        fpc_init_typed_consts_helper();
    }

    /**
     * A typed procedure variable whose invoke passes the stream as the only argument and casts the
     * returned object to TElXML8BitCodec.
     */
    private static final class VirtualCreateProc extends FpcBaseProcVarType {
        public VirtualCreateProc() {
        }

        public VirtualCreateProc(Object target, String methodName, Class[] parameterTypes) {
            super(target, methodName, parameterTypes);
        }

        public VirtualCreateProc(TMethod method) {
            super(method);
        }

        public final TElXML8BitCodec invoke(TElStream Stream) {
            return (TElXML8BitCodec) invokeObjectFunc(new Object[]{Stream});
        }
    }
}
