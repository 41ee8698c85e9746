/*
 * Extends TElTSPInfo with a hash algorithm value and re-exposes the inherited accuracy, nonce, TSA
 * name and time accessors. Every one of these overrides only forwards to super. FHashAlgorithm has
 * a getter here but no setter, so it can be assigned only by subclasses or by code in the same
 * package through the protected field. create looks up the factory named
 * create__fpcvirtualclassmethod__ through the class passed in and invokes it.
 */
package obnorix.PKI;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElGeneralName;
import obnorix.Base.TElTSPInfo;

public class TElServerTSPInfo extends TElTSPInfo {

    /**
     * Read only through getHashAlgorithm; nothing in this class assigns it, so it holds 0 unless
     * set from outside.
     */
    protected int FHashAlgorithm;

    static {
        fpc_init_typed_consts_helper();
    }

    private static final class CreatorRef extends FpcBaseProcVarType {
        public CreatorRef() {}

        public CreatorRef(Object object, String name, Class[] parameterTypes) {
            super(object, name, parameterTypes);
        }

        public CreatorRef(TMethod method) {
            super(method);
        }

        public final TElServerTSPInfo invoke() {
            return (TElServerTSPInfo) invokeObjectFunc(new Object[0]);
        }
    }

    /**
     * The empty CreatorRef receives a deep copy of the one bound to type and the factory name.
     * invoke then calls it and casts the result, so that factory must return a TElServerTSPInfo.
     */
    public static TElServerTSPInfo create(Class<? extends TElTSPInfo> type) {
        CreatorRef ref = new CreatorRef();
        // resolves the class-specific factory by name, so subclasses are honoured
        new CreatorRef(type, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(ref);
        return ref.invoke();
    }

    /**
     * The type argument is ignored; the method always builds a plain TElServerTSPInfo.
     */
    public static TElServerTSPInfo create__fpcvirtualclassmethod__(Class<? extends TElTSPInfo> type) {
        return new TElServerTSPInfo();
    }

    public static void fpc_init_typed_consts_helper() {
    }

    /**
     * The overrides from here to the end add no behaviour of their own and only forward to
     * TElTSPInfo.
     */
    @Override
    public int getAccuracyMicro() {
        return super.getAccuracyMicro();
    }

    @Override
    public int getAccuracyMilli() {
        return super.getAccuracyMilli();
    }

    @Override
    public int getAccuracySec() {
        return super.getAccuracySec();
    }

    public int getHashAlgorithm() {
        return FHashAlgorithm;
    }

    @Override
    public byte[] getNonce() {
        return super.getNonce();
    }

    @Override
    public TElGeneralName getTSAName() {
        return super.getTSAName();
    }

    @Override
    public Date getTime() {
        return super.getTime();
    }

    @Override
    public void setAccuracyMicro(int value) {
        super.setAccuracyMicro(value);
    }

    @Override
    public void setAccuracyMilli(int value) {
        super.setAccuracyMilli(value);
    }

    @Override
    public void setAccuracySec(int value) {
        super.setAccuracySec(value);
    }

    @Override
    public void setTime(Date value) {
        super.setTime(value);
    }
}
