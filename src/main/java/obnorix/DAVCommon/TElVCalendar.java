/*
 * Specialises TElDirInfo for calendar text. It sets the object name to VCALENDAR and supplies two
 * check methods: one accepts only a BEGIN:VCALENDAR header paired with an END:VCALENDAR footer,
 * and the other accepts only version 2.0. create builds instances through the static factory of a
 * passed class reference.
 */
package obnorix.DAVCommon;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBDumper;
import obnorix.Base.SBStrUtils;
import obnorix.Base.TSBDumperDetailLevel;

public class TElVCalendar extends TElDirInfo
{
    /**
     * Logs both lines at debug level, then requires both to match; a correct header with a wrong
     * footer gives false.
     */
    protected boolean doCheckHeaderAndFooter(String header, String footer)
    {
        boolean Result = false;
        if (((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
        {
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCalendar", "DoCheckHeaderAndFooter", new String().concat("Header: " + header));
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCalendar", "DoCheckHeaderAndFooter", new String().concat("Footer: " + footer));
        }
        Result = SBStrUtils.stringEquals(header, "BEGIN:VCALENDAR") && SBStrUtils.stringEquals(footer, "END:VCALENDAR");
        return Result;
    }

    /**
     * Only the exact string "2.0" passes; "1.0" is rejected.
     */
    protected boolean doCheckVersion(String version)
    {
        boolean Result = false;
        if (((SBDumper.Dumper) != null) && (SBDumper.Dumper.getLevel().fpcOrdinal() != 0))
            SBDumper.Dumper.writeString(TSBDumperDetailLevel.ddlDebug, getInternalObjectID(), "DAVCommon", "SBVCard", "TElVCalendar", "DoCheckVersion", new String().concat("Version: " + version));
        Result = SBStrUtils.stringEquals(version, "2.0");
        return Result;
    }

    public TElVCalendar()
    {
        // This runs after the base constructor, so it replaces any name set there.
        FName = "VCALENDAR";
    }

    public void Destroy()
    {
        super.Destroy();
    }

    private static final class CreateProcVar extends FpcBaseProcVarType
    {
        public CreateProcVar()
        {
        }

        public CreateProcVar(Object aSelf, String aProcName, Class[] someArgs)
        {
            super(aSelf, aProcName, someArgs);
        }

        public CreateProcVar(TMethod aMethodPointer)
        {
            super(aMethodPointer);
        }

        public final TElVCalendar invoke()
        {
            return (TElVCalendar)(invokeObjectFunc(new Object[] {  }));
        }

    }

    /**
     * The result is cast, so cls must produce a TElVCalendar.
     */
    public static TElVCalendar create(Class<? extends TElDirInfo> cls)
    {
        CreateProcVar proc = new CreateProcVar();
        new CreateProcVar(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
        return proc.invoke();
    }

    /**
     * passedClass is not used; this always builds a TElVCalendar.
     */
    public static TElVCalendar create__fpcvirtualclassmethod__(Class<? extends TElDirInfo> passedClass)
    {
        return new TElVCalendar();
    }

    public static void fpc_init_typed_consts_helper()
    {
    }

    static
    {
        fpc_init_typed_consts_helper();
    }

}
