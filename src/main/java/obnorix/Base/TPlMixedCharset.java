/*
 * Combines several sub-charsets into one, asking each in array order and using the first that
 * succeeds. initOnCreate fills FCharsets from the getCharsetsCount, getCharsetClass and
 * getCharsetShift hooks. setBuffer gives every child the same buffer, and Destroy frees the
 * children before the parent. Any conversion call must follow initOnCreate with mode 0 or 1,
 * because only then is FCount set. Here the hooks report no sub-charsets, so a plain instance
 * stays empty: canConvert gives false, convertFromUCS gives 0, and decoding leaves 0xfffd.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlMixedCharset
        extends TPlCharset {
    /**
     * Fixed capacity of 16, so getCharsetsCount must not exceed 16 or initOnCreate overruns the
     * array. Only indices below FCount are filled.
     */
    protected TPlCharset[] FCharsets = new TPlCharset[16];
    protected int FCount;

    protected Class getCharsetClass(int index) {
        return null;
    }

    protected int getCharsetsCount() {
        return 0;
    }

    protected int getCharsetShift(int index) {
        return 0;
    }

    @Override
    public String getClassNameStr() {
        return "TPlMixedCharset";
    }

    protected static boolean allowSerializationData(Class<? extends TPlCharset> cls) {
        return TPlCharset.allowSerializationData(cls);
    }

    protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
        // This class answers true for any cls, while allowSerializationData above defers to
        // TPlCharset.
        return true;
    }

    public static TPlMixedCharset create(Class<? extends TPlCharset> cls) {
        ClassMethodProcVar pf = new ClassMethodProcVar();
        new ClassMethodProcVar(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(pf);
        return pf.invoke();
    }

    public static TPlMixedCharset create__fpcvirtualclassmethod__(Class<? extends TPlCharset> cls) {
        return new TPlMixedCharset();
    }


    @Override
    public boolean canConvert(int uch)
    {
        boolean result = false;
        int i = 0;
        // Short-circuits on the first child that accepts uch. With FCount 0, the loop never runs
        // and the result stays false.
        while ((FCount > i) && !(result)) {
            result = FCharsets[i].canConvert(uch);
            i++;
        }
        return result;
    }

    @Override
    public int convertFromUCS(int uch) {
        int result = 0;
        int i = 0;
        while (FCount > i) {
            // ASCII sub-charsets only take code points 0..0x7F
            if (FCharsets[i].canConvert(uch) && (((uch >= 0) && (uch < 0x80)) || !(FCharsets[i] instanceof TPlASCII))) {
                result = FCharsets[i].convertFromUCS(uch);
                return result;
            }
            i++;
        }
        return result;
    }

    @Override
    public int convertToUCS(TElStream aStream, int[] uch) {
        int result = 0;
        // Preset so that an empty list still reports 0xfffd.
        uch[0] = 0xfffd;
        int i = 0;
        while (FCount > i) {
            TPlCharset fCharset = FCharsets[i];
            {
                int[] tempUch = new int[1];
                result = fCharset.convertToUCS(aStream, tempUch);
                uch[0] = tempUch[0];
            }
            // If no child succeeds, the last child's result and character are returned unchanged.
            if ((result > 0) && (uch[0] != 0xfffd))
            {
                return result;
            }
            i++;
        }
        return result;
    }


    @Override
    public int convertBufferToUCS(byte[] buffer, int idx, int size, boolean skipBOM, int[] uch) {
        int result = 0;
        uch[0] = 0xfffd;
        int i = 0;
        while (FCount > i) {
            TPlCharset fCharset = FCharsets[i];
            {
                int[] tempUch = new int[1];
                // Every child decodes from the same idx. A child whose result is 0 or whose
                // character is 0xfffd passes control to the next.
                result = fCharset.convertBufferToUCS(buffer, idx, size, skipBOM, tempUch);
                uch[0] = tempUch[0];
            }
            if ((result > 0) && (uch[0] != 0xfffd)) {
                return result;
            }
            i++;
        }
        return result;
    }

    @Override
    public void initOnCreate(int initMode)
    {
        super.initOnCreate(initMode);
        // Only modes 0 and 1 rebuild children. For any other mode, FCount and FCharsets keep their
        // earlier values.
        if ((initMode == 0) || (initMode == 1)) {
            FCount = getCharsetsCount();
            int cond2 = FCount - 1;
            if (cond2 >= 0) {
                int _to1 = cond2;
                int index1 = 0;
                do {
                    TPlCharset ch = TPlCharset.create(getCharsetClass(index1));
                    FCharsets[index1] = ch;
                    // Each child's own shift is set before its initOnCreate(1) runs.
                    ch.fShift = getCharsetShift(index1);
                    ch.initOnCreate(1);
                    index1++;
                } while (_to1 >= index1);
            }
        }
        if (initMode == 1) {
            int cond4 = FCount - 1;
            if (cond4 >= 0) {
                int _to2 = cond4;
                int index2 = 0;
                do {
                    // In mode 1, this object's fShift is added on top of each child's shift. For
                    // example, a child shift of 2 with a parent fShift of 3 becomes 5.
                    FCharsets[index2].fShift += fShift;
                    index2++;
                } while (_to2 >= index2);
            }
        }
    }


    @Override
    public void Destroy()
    {
        int cond = FCount - 1;
        if (cond >= 0) {
            int _to = cond;
            int index = 0;
            do {
                // The mixed charset owns its children and frees each one before its own teardown.
                FCharsets[index].Free();
                index++;
            } while (_to >= index);
        }
        super.Destroy();
    }


    @Override
    public void setBuffer(IPlConvBuffer value)
    {
        super.setBuffer(value);
        int cond = FCount - 1;
        if (cond >= 0) {
            int _to = cond;
            int index = 0;
            do {
                // Every child writes to the same buffer as the parent.
                FCharsets[index].setBuffer(value);
                index++;
            } while (_to >= index);
        }
    }

    public static void fpc_init_typed_consts_helper() {
    }

    static {
        fpc_init_typed_consts_helper();
    }

    // Auxilliary classes:
    private static final class ClassMethodProcVar extends FpcBaseProcVarType {
        public ClassMethodProcVar() { super(); }
        public ClassMethodProcVar(Object object, String name, Class[] paramTypes) { super(object, name, paramTypes); }
        public ClassMethodProcVar(TMethod aMethod) { super(aMethod); }

        public final TPlMixedCharset invoke() {
            return (TPlMixedCharset) invokeObjectFunc(new Object[] {  });
        }
    }

}
