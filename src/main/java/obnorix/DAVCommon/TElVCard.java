/*
 * Represents a directory-info record named VCARD that accepts only BEGIN:VCARD/END:VCARD framing
 * and the versions 2.1, 3.0 and 4.0. The version is exposed as a small integer code that is
 * converted to and from the VERSION property text kept by the base class. create(cls) builds
 * instances through a holder that binds the static create__fpcvirtualclassmethod__ method on the
 * given class and invokes it.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;

public class TElVCard extends TElDirInfo{
    static{
        fpc_init_typed_consts_helper();    
    }
    
    public TElVCard(){
        super();
        FName = "VCARD";
    }
    public void Destroy(){
        super.Destroy();
    }
    protected boolean doCheckHeaderAndFooter(String header, String footer){
        // Logging happens only when a dumper exists and its level ordinal is non-zero; the check
        // itself is decided by exact string comparison of both lines.
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCard", "DoCheckHeaderAndFooter", "Header: "+header);
        
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCard", "DoCheckHeaderAndFooter", "Footer: "+footer);
        
        return (SBStrUtils.stringEquals(header, "BEGIN:VCARD") && SBStrUtils.stringEquals(footer, "END:VCARD"));
    }
    protected boolean doCheckVersion(String version){
        if ((SBDumper.Dumper != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))    
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCard", "DoCheckVersion", "Version: "+version);
        
        // Any version text other than these three values fails the check.
        return (SBStrUtils.stringEquals(version, "2.1") || SBStrUtils.stringEquals(version, "3.0") || SBStrUtils.stringEquals(version, "4.0"));
    }
    /**
     * Returns 0 for 2.1, 1 for 3.0 and 2 for 4.0. It returns -1 when VERSION is absent, is not a
     * single property, or holds any other text.
     */
    public final int getVersion(){
        int result;
        TElDirInfoPropertiesList prop;
        String ver;
        
        result = -1;
        
        prop = getProperty("VERSION");
        if (((prop != null) && prop.getIsSingle())){
            ver = prop.getSingleProperty().getValue();
            if (SBStrUtils.stringEquals(ver, "2.1"))
                result = 0;
            else if (SBStrUtils.stringEquals(ver, "3.0"))
                result = 1;
            else if (SBStrUtils.stringEquals(ver, "4.0"))
                result = 2;
            else
                result = -1;		
        }
        
        return result;
    }
    public final void setVersion(int value){
        String ver;
        
        ver = "";
        // Negative codes and codes above 2 both raise error code 5. For example, 1 stores "3.0"
        // and 3 throws.
        if (value < 0)
            throw (new EElVCardCalError(5, "Unsupported version"));

        switch (value){
            case 0:
                ver = "2.1";
                break;
            case 1:
                ver = "3.0";
                break;
            case 2:
                ver = "4.0";
                break;
            default:
                throw (new EElVCardCalError(5, "Unsupported version"));
        }
        
        setPropertyValue("VERSION", ver);
    }
    public static TElVCard create(Class<? extends TElDirInfo> cls){
        // The holder bound to cls is deep-copied into method through the alias pMethod, and method
        // is then invoked and cast to TElVCard.
        VirtualClassMethodHolder method = new VirtualClassMethodHolder();
        VirtualClassMethodHolder pMethod = method;
        (new VirtualClassMethodHolder(cls, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class})).fpcDeepCopy(pMethod);
        
        return method.invoke(); 
    }
    public static TElVCard create__fpcvirtualclassmethod__(Class<? extends TElDirInfo> cls){
        return new TElVCard();
    }
    public static void fpc_init_typed_consts_helper(){
    }
    private static final class VirtualClassMethodHolder extends FpcBaseProcVarType{
        public VirtualClassMethodHolder(){
            super();
        }
        public VirtualClassMethodHolder(TMethod tm){
            super(tm);
        }
        public VirtualClassMethodHolder(Object obj, String method, java.lang.Class[] args){
            super(obj, method, args);
        }
        public final TElVCard invoke(){
            return (TElVCard)invokeObjectFunc(new Object[0]);
        }
    }
}
