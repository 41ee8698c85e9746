/*
 * Maps the non-Hangul part of Johab to and from row/column pairs of the base charset class
 * TPlKS_X_1001, where both values lie in 33..126. convertFrom turns a row (code) and a column (c)
 * into a Johab lead byte and trail byte. Two base rows share one lead byte: mapFrom puts one row
 * in the low trail ranges and the other in the high range. convertTo reverses this through mapTo,
 * and each method reports an unmapped pair by setting its first argument to -1.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlJohabNonHangul extends TPlConvertingCharset
{
    public TPlJohabNonHangul()
    {
        super();
    }

    public static TPlJohabNonHangul create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return new TPlJohabNonHangul();
    }

    public static TPlJohabNonHangul create(final Class<? extends TPlCharset> cls)
    {
        // dispatches to create__fpcvirtualclassmethod__ of the given class
        VirtualClassMethodRef ref = new VirtualClassMethodRef();
        new VirtualClassMethodRef(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(ref);
        return ref.invoke();
    }

        private static final class VirtualClassMethodRef extends FpcBaseProcVarType
        {
            public VirtualClassMethodRef()
            {
            }

            public VirtualClassMethodRef(Object data, String name, Class[] argTypes)
            {
                super(data, name, argTypes);
            }

            public VirtualClassMethodRef(TMethod m)
            {
                super(m);
            }

            public final TPlJohabNonHangul invoke()
            {
                    return (TPlJohabNonHangul)this.invokeObjectFunc(new Object[0]);
            }
        }

    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls)
    {
        return TPlConvertingCharset.allowSerializationData(cls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls)
    {
        return TPlConvertingCharset.allowSerializationData__fpcvirtualclassmethod__(cls);
    }

    @Override
    protected Class getBaseCharsetClass()
    {

        return TPlKS_X_1001.class;

    }

    /**
     * Low half: columns 33..110 go to 49..126, and 111..126 go to 145..160. High half (ksx1001
     * true) adds 128, giving 161..254.
     */
    protected final void mapFrom( int[] c, boolean ksx1001 )
    {

        if( !ksx1001 )
        {
			if( c[0] <= 110 )
				c[0] += 16;
			else
				c[0] += 34;
		}
		else
		{
			c[0] += 128;
		}
	

    }

    /**
     * On entry, c1 holds the pair's first row minus 32. A trail above 160 picks the second row
     * through c1Value, and the final +32 restores row numbering, so c1Value is passed without that
     * offset.
     */
    protected final void mapTo( int[] c1, int[] c2, int c1Value )
    {

        if( c2[0] > 160 )
		{
			c1[0] = c1Value;
			c2[0] -= 128;
		}
		else
		if( c2[0] > 144 )
			c2[0] -= 34;
		else
			c2[0] -= 16;

		c1[0] += 32;
	

    }

    @Override
    protected void convertFrom( int[] code, int[] c)
    {

        if( (c[0] < 33) || (c[0] > 126) )
        {
            // Columns outside 33..126 are rejected before the row is examined.
            code[0] = -1;
            return;
        }

        switch( code[0] )
		{
			case 0x49 :
			{
                mapFrom( c, false );
				// Rows 0x49 and 0x7E share lead byte 0xD8: 0x49 takes the low trail ranges and
				// 0x7E the high range.
				code[0] = 0xD8;
				break;
			}
			case 0x7E :
			{
                mapFrom( c, true );
				code[0] = 0xD8;
				break;
			}
			default :
			{
				if( (code[0] >= 0x21) && (code[0] <= 0x2C) )
				{
					// Odd rows take the low ranges and even rows the high range. Row 0x21, column
					// 33 becomes 0xD9 0x31, and row 0x2C lands on lead 0xDE.
					mapFrom( c, (code[0] % 2) == 0  );
					code[0] = 0xD9 + ((code[0] - 0x21) >>> 1);
				}
				else
				if( (code[0] >= 0x4A) && (code[0] <= 0x7D) )
				{
					// Here the parity is reversed: even rows go low and odd rows go high, which
					// covers leads 0xE0..0xF9.
					mapFrom( c, (code[0] % 2) > 0  );
					code[0] = 0xE0 + ((code[0] - 0x4A) >>> 1);
				}
				else
					code[0] = -1;
			}
		}        

    }

    @Override
    protected void convertTo( int[] c1, int[] c2)
    {

        // Trails below 49 and trails from 127 to 144 are rejected, matching the gaps that mapFrom
        // leaves.
        if( ((c2[0] < 49) || (c2[0] > 126)) && ((c2[0] < 145) || (c2[0] > 254)) )
        {
            c1[0] = -1;
            return;
        }

        switch( c1[0] )
		{
			case 0xD8 :
			{
				// After mapTo adds 32, 0x29 becomes row 0x49 and 0x5E becomes row 0x7E.
				c1[0] = 0x29;
				mapTo( c1, c2, 0x5E );
				break;
			}
			default :
			{
				if( (c1[0] >= 0xD9) && (c1[0] <= 0xDE) )
				{
					// Example: for 0xD9 0x31, c1 becomes 1, and c2 49 falls in the low range and
					// becomes 33; adding 32 gives row 0x21.
					c1[0] = ((c1[0] - 0xD9) << 1) + 0x01;
					mapTo( c1, c2, c1[0] + 1 );
				}
				else
				if( (c1[0] >= 0xE0) && (c1[0] <= 0xF9) )
				{
					c1[0] = ((c1[0] - 0xE0) << 1) + 0x2A;
					mapTo( c1, c2, c1[0] + 1 );
				}
				else
					c1[0] = -1;
			}
		}
	

    }

    @Override
    public String getClassNameStr()
    {
        return "TPlJohabNonHangul";
    }

    public static void fpc_init_typed_consts_helper()
    {
    }


    static
    {
        fpc_init_typed_consts_helper();
    }
}
