/*
 * Abstract AdES element for a timestamp. Subclasses supply how to request a timestamp from a TSP
 * client, how to check one against timestamp info, and how to report that info. The one-argument
 * checkTimestamp and timestamp forward to the abstract three-argument forms and pass null for both
 * crypto provider arguments. Creation goes through create, which calls the factory of the given
 * class type by name; in this base that factory returns null and createInstance raises an error.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.TElClientTSPInfo;
import obnorix.Base.TElCustomCryptoProvider;
import obnorix.Base.TElCustomCryptoProviderManager;
import obnorix.Base.TElCustomTSPClient;
import obnorix.XML.EElXMLAdESError;

public abstract class TElXMLCustomTimestamp extends TElXMLAdESElement
{
    static   {
    fpc_init_typed_consts_helper();}

    @Override protected TElXMLAdESElement createInstance(short typeId)
    {
        throw new EElXMLAdESError("Not implemented");
    }

    /**
     * Builds a proc var that names create__fpcvirtualclassmethod__ on TClassType and invokes it
     * with the three arguments, casting the result to this type.
     */
    public static TElXMLCustomTimestamp create(Class<? extends TElXMLAdESElement> TClassType, short typeId, String name, boolean assignAsfpcHandle)
    {
        VirtualClassMethodProcVar m;
        m = new VirtualClassMethodProcVar();
        new VirtualClassMethodProcVar(TClassType,"create__fpcvirtualclassmethod__",new Class[] { Class.class, short.class, String.class, boolean.class}).fpcDeepCopy(m);
        return m.invoke(typeId, name, assignAsfpcHandle);
    }

    public static TElXMLCustomTimestamp create__fpcvirtualclassmethod__(Class<? extends TElXMLAdESElement> TClassType, short typeId, String name, boolean assignAsfpcHandle)
    {
        TElXMLCustomTimestamp Result;
        Result = null;
        return Result;
    }

    public TElXMLCustomTimestamp()
    {
    }

    public TElXMLCustomTimestamp(short typeId, String name, boolean assignAsfpcHandle)
    {
        super(typeId, name, assignAsfpcHandle);
    }

    /**
     * These shorter constructors hand their arguments to the matching base constructors and set
     * nothing of their own.
     */
    public TElXMLCustomTimestamp(short nodeTypeID, String localXMLNodeName)
    {
        super(nodeTypeID, localXMLNodeName);
    }

    public TElXMLCustomTimestamp(short nodeTypeID)
    {
        super(nodeTypeID);
    }

    public abstract boolean checkTimestamp(TElClientTSPInfo timestampInfo, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cucp);

    /**
     * Passes null for both the provider manager and the provider; how null is handled is left to
     * the three-argument implementation.
     */
    public final boolean checkTimestamp(TElClientTSPInfo timestampInfo)
    {
        return checkTimestamp(timestampInfo, null, null);
    }

    public abstract TElClientTSPInfo getTimestampInfo();

    public abstract int timestamp(TElCustomTSPClient tspClient, TElCustomCryptoProviderManager cryptoProviderManager, TElCustomCryptoProvider cucp);

    /**
     * Same forwarding as checkTimestamp: both crypto arguments are null, and the int comes
     * straight from the abstract overload.
     */
    public final int timestamp(TElCustomTSPClient tspClient)
    {
        return timestamp(tspClient, null, null);
    }

    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType
    {
        public VirtualClassMethodProcVar() {}
        public VirtualClassMethodProcVar(Object aMethodCodePointer, String aMethodName, Class[] aParameterTypes) {		super(aMethodCodePointer, aMethodName, aParameterTypes);	}
        public VirtualClassMethodProcVar(TMethod rawMethod) {		super(rawMethod);	}
        public final TElXMLCustomTimestamp invoke(short typeId, String name, boolean assignAsfpcHandle)
        {
            return (TElXMLCustomTimestamp) super.invokeObjectFunc(new Object[] { typeId, name, assignAsfpcHandle});
        }

    }

    public static void fpc_init_typed_consts_helper()
    {
    }

}
