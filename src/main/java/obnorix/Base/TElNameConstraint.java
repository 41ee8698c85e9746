/*
 * Holds one name-constraint subtree: a general-name base created with the object and freed in
 * Destroy, plus minimum and maximum values. The setters store any int without checks.
 */
package obnorix.Base;

public class TElNameConstraint extends TSBBaseObject
{
    protected TElGeneralName FBase = new TElGeneralName();
    protected int FMinimum;
    protected int FMaximum;
    public void Destroy() {
        Object __self = null;
        __self = FBase;
        Object[] __t = new Object[1];
        __t[0] = __self;
        SBUtils.freeAndNil(__t);
        FBase = (TElGeneralName)__t[0];
        super.Destroy();
    }
    public TElGeneralName getBase() {
        return FBase;
    }
    public int getMaximum() {
        return FMaximum;
    }
    public int getMinimum() {
        return FMinimum;
    }
    
    public void setMaximum(int value) {
        FMaximum = value;
    }
    public void setMinimum(int value) {
        FMinimum = value;
    }
    public static void fpc_init_typed_consts_helper(){}
    static{
        fpc_init_typed_consts_helper();
    }
}
