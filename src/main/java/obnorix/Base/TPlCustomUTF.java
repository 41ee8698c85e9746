/*
 * Base Unicode charset that records a byte-order flag, resets it to false (not big-endian) on
 * reset, and reports the category "Unicode". Instances come from create, which invokes the class
 * method create__fpcvirtualclassmethod__ on the given class.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlCustomUTF extends TPlCharset
{
	/**
	 * True means big-endian; reset() sets it to false.
	 */
	boolean fByteOrderBE;
	protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
	{
		return TPlCharset.allowSerializationData(cls);
	}

	protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return TPlCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
	}

	public void reset()
	{
		super.reset();
		fByteOrderBE = false;
	}

	private static final class __fpc_virtualclassmethod_pv_t68 extends FpcBaseProcVarType
	{
		public __fpc_virtualclassmethod_pv_t68()
		{
			super();
		}

		public __fpc_virtualclassmethod_pv_t68(TMethod method)
		{
			super(method);
		}

		public __fpc_virtualclassmethod_pv_t68(
			Object obj,
			String methodName,
			Class<?>[] methodArgs)
		{
			super(obj, methodName, methodArgs);
		}

		public final TPlCustomUTF invoke()
		{
			TPlCustomUTF $result = null;
			$result = (TPlCustomUTF)this.invokeObjectFunc(new Object[0]);
			return $result;
		}
	}
	/**
	 * The procedure variable is bound to cls, so the chosen class's
	 * create__fpcvirtualclassmethod__ produces the instance, which is then cast to TPlCustomUTF.
	 */
	public static TPlCustomUTF create(Class<? extends TPlCharset> cls)
	{
		TPlCustomUTF $result = null;
		__fpc_virtualclassmethod_pv_t68 $fpc_virtualclassmethod_pv_t68;
		$fpc_virtualclassmethod_pv_t68 = new __fpc_virtualclassmethod_pv_t68(cls, "create__fpcvirtualclassmethod__", new Class<?>[]{Class.class});
		$result = $fpc_virtualclassmethod_pv_t68.invoke();
		return $result;
	}

	public static TPlCustomUTF create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
	{
		return new TPlCustomUTF();
	}

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}

	public java.lang.String getClassNameStr()
	{
		return "TPlCustomUTF";
	}

	public java.lang.String getCategory()
	{
		return "Unicode";
	}
};
