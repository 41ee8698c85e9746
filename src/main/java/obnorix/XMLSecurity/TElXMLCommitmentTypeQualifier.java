/*
 * Represents a CommitmentTypeQualifier element as a TElXMLAnyType with no state of its own. Its
 * constructors only choose the element name and the children flag handed to the base.
 * createInstance gives the base a new object of this type with the default name. The static create
 * builds an object through a method looked up by name on a given class.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TElXMLCommitmentTypeQualifier extends TElXMLAnyType {
    private static final class CreateProc extends FpcBaseProcVarType {
        public CreateProc() {
        }

        public CreateProc(Object aInstance, String aMethodName, Class[] argTypes) {
            super(aInstance, aMethodName, argTypes);
        }

        public CreateProc(TMethod dstMethodInfo) {
            super(dstMethodInfo);
        }

        /**
         * Boxes the three arguments in order and casts whatever invokeObjectFunc returns.
         */
        public final TElXMLCommitmentTypeQualifier invoke(short version_, String name_, boolean children_) {
            return (TElXMLCommitmentTypeQualifier) (invokeObjectFunc(new Object[]{Short.valueOf(version_), name_, Boolean.valueOf(children_)}));

        }

    }


    static {
        initTypedConsts();
    }

    /**
     * Defaults the element name to "CommitmentTypeQualifier" and children to false.
     */
    public TElXMLCommitmentTypeQualifier(short version) {
        super(version, "CommitmentTypeQualifier", false);
    }


    public TElXMLCommitmentTypeQualifier(short version, String name) {
        super(version, name, false);
    }

    public TElXMLCommitmentTypeQualifier(short version, String name, boolean children) {
        super(version, name, children);
    }

    /**
     * Uses the one-argument constructor, so the new object always carries the default element
     * name, whatever name this object has.
     */
    @Override
    protected TElXMLAdESElement createInstance(short aVersion) {
        return new TElXMLCommitmentTypeQualifier(aVersion);
    }

    public TElXMLCommitmentTypeQualifier() {
    }


    public static TElXMLCommitmentTypeQualifier create(Class<? extends TElXMLAdESElement> cls, short version_, String name_, boolean children_) {
        CreateProc m = new CreateProc();
        // resolves the virtual class method by name and copies it into m
        (new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[]{Class.class, Short.TYPE, String.class, Boolean.TYPE})).fpcDeepCopy(m);
        // The looked-up method's result is cast to this type. If cls resolves to a method
        // returning another type, a ClassCastException follows.
        return m.invoke(version_, name_, children_);
    }

    public static TElXMLCommitmentTypeQualifier create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> cls, short version_, String name_, boolean children_) {
        // cls is not used here, and the result is always this exact class.
        return new TElXMLCommitmentTypeQualifier(version_, name_, children_);
    }


    public static void initTypedConsts() {
    }
}
