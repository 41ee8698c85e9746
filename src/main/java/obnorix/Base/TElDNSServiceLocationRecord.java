/*
 * Holds a Service Location resource record: priority, weight, port and target from its RDATA, plus
 * service, protocol and domain split out of the owner name. On input, read lets the base class
 * copy RDLENGTH bytes into FData, then parses FName and decodes the fixed fields and target from
 * FData, so FName must already be set when read is called. On output, the base prepare sizes FData
 * with calcRData, writes name, type, class, TTL and length, and calls saveRData for the fields;
 * write then sends FData to a stream. Setters change fields but not FData, so prepare must run
 * again before write.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * A base class for Service Location resource records.
 */
public
class TElDNSServiceLocationRecord
    extends TElDNSResourceRecord
{
    /**
     * This is the Service Location domain name.
     */
    protected String FDomain = "";
    /**
     * This is the Service Location port number.
     */
    protected short FPort = (short)0;
    /**
     * This is the Service Location priority.
     */
    protected short FPriority = (short)0;
    /**
     * This is the Service Location protocol.
     */
    protected String FProtocol = "";
    /**
     * This is the Service Location service name.
     */
    protected String FService = "";
    /**
     * This is the Service Location target domain name.
     */
    protected String FTarget = "";
    /**
     * This is the Service Location weight.
     */
    protected short FWeight = (short)0;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Assigns the base resource record's content, and the Service Location
     * fields too if the source is a Service Location record.
     */
    public  void  assign(TElDNSResourceRecord record) {
        super.assign(record);
        // Only a Service Location source carries these fields; any other record leaves them
        // unchanged here.
        if (record instanceof TElDNSServiceLocationRecord) {
            FDomain = ((TElDNSServiceLocationRecord)record).FDomain;
            FPort = (short)(0xFFFF & ((TElDNSServiceLocationRecord)record).FPort);
            FPriority = (short)(0xFFFF & ((TElDNSServiceLocationRecord)record).FPriority);
            FProtocol = ((TElDNSServiceLocationRecord)record).FProtocol;
            FService = ((TElDNSServiceLocationRecord)record).FService;
            FTarget = ((TElDNSServiceLocationRecord)record).FTarget;
            FWeight = (short)(0xFFFF & ((TElDNSServiceLocationRecord)record).FWeight);
        }
    }
    
    /**
     * Calculates RData length.
     */
    protected  int calcRData() {
        int result;
        // Eight bytes on top of the target's character count; for example, a 10-character target
        // gives 18, which prepare adds to 12 plus the owner name's length when sizing FData.
        result = 8;
        result = result + (FTarget == null ? 0 : FTarget.length());
        return result;
    }
    
    public TElDNSServiceLocationRecord() {
    		super();
        FDomain = "";
        FPort = (short)0;
        FPriority = (short)0;
        FProtocol = "";
        FService = "";
        FTarget = "";
        FWeight = (short)0;
        // Going through setResourceType also sets the raw type code, which prepare writes after
        // the owner name.
        this.setResourceType(TSBDNSResourceType.dnsServiceLocation);
    }
    
    /**
     * Reads RData and splits the name into _SERVICE._PROTOCOL.DOMAIN parts.
     */
    public  void  read(byte[] source, short[] ptr) {
        // Base read takes and advances its own holder; copying it back leaves ptr just past the
        // RDATA.
        short[] ptr1 = new short[1];
        ptr1[0] = (short)(0xFFFF & ptr[0]);
        super.read(source, ptr1);
        ptr[0] = (short)(0xFFFF & ptr1[0]);
        // Cleared first so names without further dots leave these empty rather than stale;
        // priority, weight, port and target are not reset here.
        FDomain = "";
        FProtocol = "";
        FService = "";
        // The owner name must have at least two characters and start with an underscore, otherwise
        // read fails with error 42813 after FData has already been filled.
        if (FName == null || FName.length() < 2 || FName.charAt(0) != (char)95) {
            throw new EElDNSSECError(42813, "Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)", FName);
        }
        
        // Positions here are 1-based: for _sip._tcp.example.com the first dot is at 5, so the
        // service is the 3 characters from position 2 (sip), and removing positions 1 to 5 leaves
        // _tcp.example.com.
        int rPos = SBStrUtils.stringIndexOf(FName, (char)46);
        if (rPos >= 1) {
            FService = SBStrUtils.stringSubstring(FName, 2, rPos - 2);
            String name1 = SBStrUtils.stringRemove(FName, 1, rPos);
            if (name1 == null || name1.length() < 2 || name1.charAt(0) != (char)95) {
                throw new EElDNSSECError(42813, "Invalid Service Location name format: %s (expected _SERVICE._PROTOCOL.DOMAIN.NAME)", FName);
            }
            
            // Same split on the remainder: _tcp.example.com has its dot at 5, giving protocol tcp
            // and domain example.com.
            rPos = SBStrUtils.stringIndexOf(name1, (char)46);
            if (rPos >= 1) {
                FProtocol = SBStrUtils.stringSubstring(name1, 2, rPos - 2);
                FDomain = SBStrUtils.stringRemove(name1, 1, rPos);
                String[] domainHolder = new String[1];
                system.fpc_initialize_array_unicodestring(domainHolder, 0);
                domainHolder[0] = FDomain;
                SBUtils.releaseString(domainHolder);
                
                /* RData layout: priority, weight, port, target */
                if (FData == null || FData.length < 7) {
                    throw new EElDNSSECError(42813, "Invalid Service Location record data length: %s", FName);
                }
                // Each value takes two bytes from offsets 0, 2 and 4; the 7-byte minimum checked
                // above leaves at least one byte for the target that starts at offset 6.
                FPriority = (short)(0xFFFF & SBUtils.swapUInt16(FData, 0));
                FWeight = (short)(0xFFFF & SBUtils.swapUInt16(FData, 2));
                FPort = (short)(0xFFFF & SBUtils.swapUInt16(FData, 4));
                short[] ptr2 = new short[1];
                ptr2[0] = (short)6;
                // readDomainName advances ptr2, but that position is dropped, so any bytes after
                // the target are ignored.
                FTarget = SBDNSSECUtils.readDomainName(FData, ptr2);
            } else {
                // With no dot after the protocol label, the whole remainder becomes the protocol,
                // the domain stays empty and the RDATA fields are not decoded.
                FProtocol = name1;
            }
            
        } else {
            // With no dot at all, the whole owner name, underscore included, is kept as the
            // service and the RDATA fields are not decoded.
            FService = FName;
        }
    }
    
    /**
     * Saves RData.
     */
    protected  void  saveRData(byte[][] data, int[] ptr) {
        // Field order must mirror read: three 16-bit values, then the target name, each helper
        // writing at ptr[0] and advancing it; the holders are copied back so the caller sees the
        // updated array and position after every step.
        byte[][] priorityData = new byte[1][];
        system.fpc_initialize_array_dynarr(priorityData, 0);
        priorityData[0] = data[0];
        int[] priorityPtr = new int[1];
        priorityPtr[0] = ptr[0];
        SBUtils.swapUInt16(((short)(0xFFFF & FPriority)), priorityData, priorityPtr);
        data[0] = priorityData[0];
        ptr[0] = priorityPtr[0];
        byte[][] weightData = new byte[1][];
        system.fpc_initialize_array_dynarr(weightData, 0);
        weightData[0] = data[0];
        int[] weightPtr = new int[1];
        weightPtr[0] = ptr[0];
        SBUtils.swapUInt16(((short)(0xFFFF & FWeight)), weightData, weightPtr);
        data[0] = weightData[0];
        ptr[0] = weightPtr[0];
        byte[][] portData = new byte[1][];
        system.fpc_initialize_array_dynarr(portData, 0);
        portData[0] = data[0];
        int[] portPtr = new int[1];
        portPtr[0] = ptr[0];
        SBUtils.swapUInt16(((short)(0xFFFF & FPort)), portData, portPtr);
        data[0] = portData[0];
        ptr[0] = portPtr[0];
        String target = FTarget;
        byte[][] targetData = new byte[1][];
        system.fpc_initialize_array_dynarr(targetData, 0);
        targetData[0] = data[0];
        int[] targetPtr = new int[1];
        targetPtr[0] = ptr[0];
        String name = target;
        SBDNSSECUtils.writeDomainName(name, targetData, targetPtr);
        data[0] = targetData[0];
        ptr[0] = targetPtr[0];
    }
    
    /**
     * Builds a procedure variable naming create__fpcvirtualclassmethod__ on Cls, copies it into
     * vcm and invokes it with no arguments.
     */
    public static TElDNSServiceLocationRecord create(Class<? extends TElDNSResourceRecord> Cls) {
    		VirtualClassMethodProcVar vcm = new VirtualClassMethodProcVar();
    		FpcBaseProcVarType cm_pv = new VirtualClassMethodProcVar(Cls, "create__fpcvirtualclassmethod__", new Class[]{ Class.class });
    		((VirtualClassMethodProcVar) cm_pv).fpcDeepCopy(vcm);
    		return vcm.invoke();
    }
    
    private static final class VirtualClassMethodProcVar extends FpcBaseProcVarType {
        public VirtualClassMethodProcVar() {
        	super();
        }
        public VirtualClassMethodProcVar(Object Self, String MethodName, Class[] MethodArgTypes) {
        	super(Self, MethodName, MethodArgTypes);
        }
        public VirtualClassMethodProcVar(TMethod TheMethod) {
        	super(TheMethod);
        }
        public final TElDNSServiceLocationRecord invoke() {
        	return (TElDNSServiceLocationRecord) invokeObjectFunc(new Object[]{ });
        }
    }
    
    /**
     * Ignores Self and builds this class; the constructor has already set the resource type.
     */
    public static TElDNSServiceLocationRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> Self) {
    		return new TElDNSServiceLocationRecord();
    }
    
    public static void  fpc_init_typed_consts_helper() {
    }
    
    /**
     * Returns the domain name.
     */
    public String getDomain() {
        return this.FDomain;
    }
    
    /**
     * Returns the port number.
     */
    public short getPort() {
        // The mask keeps the same 16 bits, so ports above 32767 come back negative: 50000 returns
        // -15536, and getPort() & 0xFFFF recovers 50000.
        return (short)(0xFFFF & this.FPort);
    }
    
    /**
     * Returns the priority of this service.
     */
    public short getPriority() {
        return (short)(0xFFFF & this.FPriority);
    }
    
    /**
     * Returns the protocol name.
     */
    public String getProtocol() {
        return this.FProtocol;
    }
    
    /**
     * Returns the service name.
     */
    public String getService() {
        return this.FService;
    }
    
    /**
     * Returns the target domain name.
     */
    public String getTarget() {
        return this.FTarget;
    }
    
    /**
     * Returns the weight of this service.
     */
    public short getWeight() {
        return (short)(0xFFFF & this.FWeight);
    }
    
    public void  setDomain(String value) {
        FDomain = value;
    }
    
    public void  setPort(short value) {
        this.FPort = (short)(0xFFFF & value);
    }
    
    public void  setPriority(short value) {
        this.FPriority = (short)(0xFFFF & value);
    }
    
    public void  setProtocol(String value) {
        this.FProtocol = value;
    }
    
    public void  setService(String value) {
        this.FService = value;
    }
    
    /**
     * The target feeds both calcRData and saveRData, so it must be set before prepare for the
     * reserved length to match what is written.
     */
    public void  setTarget(String value) {
        this.FTarget = value;
    }
    
    /**
     * Sets the weight of this service.
     */
    public void  setWeight(short value) {
        this.FWeight = (short)(0xFFFF & value);
    }
}
