/*
 * A codec that differs from its base only in naming its charset "utf-8". It is built directly or
 * through the same name-based create dispatch that the other codecs use.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElStream;

public class TElXMLUTF8Codec extends TElXMLCodec
{
	static
	{
		initTypedConsts();
	}

	public static void initTypedConsts()
	{
	}

	public TElXMLUTF8Codec()
	{
		super(null);
		// The charset name is what marks this codec as UTF-8. Both constructors set it.
		this.setCharsetName("utf-8");
	}

	public TElXMLUTF8Codec(TElStream stream)
	{
		super(stream);
		this.setCharsetName("utf-8");
	}

	/**
	 * Calls create__fpcvirtualclassmethod__ by name through CreateProc, with _c_self_class as the
	 * lookup object.
	 */
	public static TElXMLUTF8Codec create(
		Class<? extends TElXMLCodec> _c_self_class, TElStream stream)
	{
		return new CreateProc(_c_self_class, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElStream.class }).invoke(stream);
	}

	public static TElXMLUTF8Codec create__fpcvirtualclassmethod__(
		Class<? extends TElXMLCodec> _c_self_class, TElStream stream)
	{
		return new TElXMLUTF8Codec(stream);
	}

	private static final class CreateProc extends FpcBaseProcVarType
	{
		public CreateProc() {
			super();
		}

		public CreateProc(Object object, String methodName, Class[] methodArgs) {
			super(object, methodName, methodArgs);
		}

		public CreateProc(TMethod method) {
			super(method);
		}

		/**
		 * Casts the generic call result to this codec type.
		 */
		public final TElXMLUTF8Codec invoke(TElStream stream)
		{
			return (TElXMLUTF8Codec)this.invokeObjectFunc(new Object[] { stream });
		}
	}
}
