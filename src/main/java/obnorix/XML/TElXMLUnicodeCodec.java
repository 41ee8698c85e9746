/*
 * A UTF-16 codec whose byte-order flag fBE decides its charset name: "utf-16" when false and
 * "utf-16be" when true. setBigEndian routes through setBE, which keeps the flag and the name in
 * step.
 */
package obnorix.XML;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElStream;

public class TElXMLUnicodeCodec extends TElXMLCodec
{
	/**
	 * Byte-order flag. Change it only through setBE so the charset name stays consistent.
	 */
	protected boolean fBE;

	static
	{
		initTypedConsts();
	}

	public static void initTypedConsts()
	{
	}

	/**
	 * Does nothing when the value is unchanged, so the name is set only on a real change.
	 */
	protected final void setBE(boolean newBE)
	{
		if (this.fBE != newBE)
		{
			this.fBE = newBE;
			if (!newBE)
			{
				this.setCharsetName("utf-16");
			}
			else
			{
				this.setCharsetName("utf-16be");
			}
		}
	}

	public boolean getBigEndian()
	{
		return this.fBE;
	}

	public final void setBigEndian(boolean value)
	{
		this.setBE(value);
	}

	public TElXMLUnicodeCodec()
	{
		super(null);
		// setBE would skip the name when the value is unchanged, so the constructor sets the flag
		// and the charset directly.
		this.fBE = false;
		this.setCharsetName("utf-16");
	}

	public TElXMLUnicodeCodec(TElStream stream)
	{
		super(stream);
		this.fBE = false;
		this.setCharsetName("utf-16");
	}

	/**
	 * Calls create__fpcvirtualclassmethod__ by name through CreateProc, with _c_self_class as the
	 * lookup object, passing the stream.
	 */
	public static TElXMLUnicodeCodec create(
		Class<? extends TElXMLCodec> _c_self_class, TElStream stream)
	{
		return new CreateProc(_c_self_class, "create__fpcvirtualclassmethod__", new Class[] { Class.class, TElStream.class }).invoke(stream);
	}

	public static TElXMLUnicodeCodec create__fpcvirtualclassmethod__(
		Class<? extends TElXMLCodec> _c_self_class, TElStream stream)
	{
		return new TElXMLUnicodeCodec(stream);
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

		public final TElXMLUnicodeCodec invoke(TElStream stream)
		{
			return (TElXMLUnicodeCodec)this.invokeObjectFunc(new Object[] { stream });
		}
	}
}
