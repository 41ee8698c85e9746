/*
 * Holds one WebDAV property as a namespace, name and value, along with a status string, a list of
 * href strings, a description and an Inited flag that is only stored and returned. The
 * three-argument constructor gives every string a non-null start and creates the Hrefs list this
 * object owns. Destroy frees that list, and clone_2 builds a copy from the getters.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStringList;

public class TElWebDAVPropertyInfo extends TObject {
    protected String FNS;
    
    protected String FName;
    
    protected String FValue;
    
    protected String FStatus;
    
    protected TElStringList FHrefs;
    
    protected String FDescription;
    
    protected boolean FInited;
    
    /**
     * Status and Description start as empty strings and Inited as false, and Hrefs gets a fresh
     * empty list.
     */
    public TElWebDAVPropertyInfo(String ANS, String AName, String AValue) {
        super();
        FInited = false;
        FNS = ANS;
        FName = AName;
        FValue = AValue;
        FStatus = SBStrUtils.EmptyString;
        FHrefs = new TElStringList();
        FDescription = SBStrUtils.EmptyString;
    }
    
    @Override
    public void Destroy() {
        // Each string field goes to SBUtils.releaseString inside a one-element array so the call
        // can replace it, and the result is written back; Hrefs then goes through freeAndNil the
        // same way.
        String[] __releaseRef0 = new String[1];
        system.fpc_initialize_array_unicodestring(__releaseRef0, 0);
        __releaseRef0[0] = FNS;
        SBUtils.releaseString(__releaseRef0);
        FNS = __releaseRef0[0];
        String[] __releaseRef1 = new String[1];
        system.fpc_initialize_array_unicodestring(__releaseRef1, 0);
        __releaseRef1[0] = FName;
        SBUtils.releaseString(__releaseRef1);
        FName = __releaseRef1[0];
        String[] __releaseRef2 = new String[1];
        system.fpc_initialize_array_unicodestring(__releaseRef2, 0);
        __releaseRef2[0] = FValue;
        SBUtils.releaseString(__releaseRef2);
        FValue = __releaseRef2[0];
        String[] __releaseRef3 = new String[1];
        system.fpc_initialize_array_unicodestring(__releaseRef3, 0);
        __releaseRef3[0] = FStatus;
        SBUtils.releaseString(__releaseRef3);
        FStatus = __releaseRef3[0];
        String[] __releaseRef4 = new String[1];
        system.fpc_initialize_array_unicodestring(__releaseRef4, 0);
        __releaseRef4[0] = FDescription;
        SBUtils.releaseString(__releaseRef4);
        FDescription = __releaseRef4[0];
        Object[] __freeRef5 = new Object[]{FHrefs};
        SBUtils.freeAndNil(__freeRef5);
        FHrefs = (TElStringList) __freeRef5[0];
        super.Destroy();
    }
    
    /**
     * The copy gets NS, Name, Value and Status, plus its own Hrefs list filled by assign from this
     * one, so adding to one list does not change the other; Description and Inited keep the
     * constructor's empty string and false.
     */
    public final TElWebDAVPropertyInfo clone_2() {
        TElWebDAVPropertyInfo result = null;
        result = new TElWebDAVPropertyInfo(getNS(), getName(), getValue());
        result.FStatus = FStatus;
        result.FHrefs.assign(FHrefs);
        return result;
    }
    
    /**
     * Every field keeps its Java default, so the strings are null and getHrefs returns null.
     */
    public TElWebDAVPropertyInfo() {
        super();
    }
    
    public String getDescription() {
        return FDescription;
    }
    
    /**
     * Returns the owned list itself rather than a copy, so callers edit the hrefs in place.
     */
    public TElStringList getHrefs() {
        return FHrefs;
    }
    
    public boolean getInited() {
        return FInited;
    }
    
    public String getNS() {
        return FNS;
    }
    
    public String getName() {
        return FName;
    }
    
    public String getStatus() {
        return FStatus;
    }
    
    public String getValue() {
        return FValue;
    }
    
    public void setDescription(String Value) {
        FDescription = Value;
    }
    
    public void setInited(boolean Value) {
        FInited = Value;
    }
    
    public void setNS(String Value) {
        FNS = Value;
    }
    
    public void setName(String Value) {
        FName = Value;
    }
    
    public void setStatus(String Value) {
        FStatus = Value;
    }
    
    public void setValue(String Value) {
        FValue = Value;
    }
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    public static void fpc_init_typed_consts_helper() {
    }
}
