package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

/**
 * This is a base resource record. It has resource properties parsed, but not
 * any resource data.
 */
public
class TElDNSResourceRecord
    extends TSBBaseObject
{
    /**
     * This is a DNS "class" of the input data (0x0001 for Internet).
     */
    protected short FClass = (short)0;
    /**
     * RR raw data.
     */
    protected byte[] FData = new byte[0];
    /**
     * This is a domain name to which the record corresponds.
     */
    protected String FName = SBStrUtils.EmptyString;
    /**
     * This is a Time To Live property, i.e. the record's validity interval.
     */
    protected int FTimeToLive = 0;
    /**
     * This is a resource code, e.g. dnsA, dnsAAAA etc.
     */
    protected TSBDNSResourceType FType = TSBDNSResourceType.dnsUnknownResource;
    /**
     * This is a raw resource code value, corresponding to Type.
     */
    protected short FTypeCode = (short)0;
    
    static {
        fpc_init_typed_consts_helper();
    }
    
    /**
     * Assigns a base resource record's contents to this.
     */
    public void  assign(TElDNSResourceRecord record) {
        // Only the name, TTL, resource type and type code are copied; class and FData keep this
        // record's values.
        this.FName = record.FName;
        this.FTimeToLive = record.FTimeToLive;
        this.FType = record.FType;
        this.FTypeCode = record.FTypeCode;
    }
    
    /**
     * Calculates the RData length (overridden by descendants).
     */
    protected  int calcRData() {
        String[] errMsg = new String[1];
        system.fpc_initialize_array_unicodestring(errMsg, 0);
        errMsg[0] = "";
        
        // The message names the runtime class, so it shows which descendant lacks a calcRData
        // override.
        system.fpc_unicodestr_concat(errMsg, "\"CalcRData\" is not implemented in class ", this.getClass().getName());
        throw new EElNotImplementedError(errMsg[0]);
    }
    
    /**
     * Prepares an object to save by filling in FData.
     */
    public void  prepare(String name, int timeToLive) {
        // The RData length is taken from the descendant first, because it is needed to size the
        // buffer and is written into the header.
        int rdLen = this.calcRData();
        // The size is the RData length plus 12 plus the name length, so it leaves room for name,
        // type, class, TTL and rdlen. For example, a 15-character name with 20 bytes of RData
        // gives 47 bytes.
        this.FData = (byte[])system.fpc_setlength_dynarr_generic(this.FData, new byte[rdLen + 12 + ((name == null) ? 0 : name.length())], false, true);
        
        /* Fill in name, type, class, TTL and rdlen */
    		byte[][] pfData = new byte[1][];
        system.fpc_initialize_array_dynarr(pfData, 0);
        pfData[0] = this.FData;
        int[] p = new int[1];
        int[] p1 = new int[1];
        int[] p2 = new int[1];
        int[] p3 = new int[1];
        int[] p4 = new int[1];
        p4[0] = 0;
        // Writing starts at offset 0, so the name comes first. p4 holds the offset just past the
        // name when the call returns.
        SBDNSSECUtils.writeDomainName(name, pfData, p4);
    		this.FData = pfData[0];
        // Each field reads its start offset from the one before it, so the fields must be written
        // in this order: name, type, class, TTL, rdlen.
        p3[0] = p4[0];
        
        byte[][] pfData1 = new byte[1][];
        system.fpc_initialize_array_dynarr(pfData1, 0);
        pfData1[0] = this.FData;
        // The type code is masked to 16 bits before it is written, so a negative short is stored
        // as its unsigned value.
        SBUtils.swapUInt16(((short)(0xFFFF & this.FTypeCode)), pfData1, p3);
    		this.FData = pfData1[0];
        p2[0] = p3[0];
    		
        byte[][] pfData2 = new byte[1][];
        system.fpc_initialize_array_dynarr(pfData2, 0);
        pfData2[0] = this.FData;
        SBUtils.swapUInt16(((short)(0xFFFF & this.FClass)), pfData2, p2);
    		this.FData = pfData2[0];
        p1[0] = p2[0];
    		
        byte[][] pfData3 = new byte[1][];
        system.fpc_initialize_array_dynarr(pfData3, 0);
        pfData3[0] = this.FData;
        // The TTL comes from the argument, not from FTimeToLive, so the stored TTL property does
        // not affect what is written.
        SBUtils.swapUInt32(timeToLive, pfData3, p1);
    		this.FData = pfData3[0];
        p[0] = p1[0];
    		
        byte[][] pfData4 = new byte[1][];
        system.fpc_initialize_array_dynarr(pfData4, 0);
        pfData4[0] = this.FData;
        // Only the low 16 bits of rdLen are written; an RData length above 0xFFFF is truncated in
        // the header.
        SBUtils.swapUInt16(((short)(0xFFFF & rdLen)), pfData4, p);
    		this.FData = pfData4[0];
        
        /* Write the RR-specific data */
        byte[][] rrfData = new byte[1][];
        system.fpc_initialize_array_dynarr(rrfData, 0);
        rrfData[0] = this.FData;
        // The descendant writes its RData starting right after the rdlen field.
        this.saveRData(rrfData, p);
    		this.FData = rrfData[0];
        int pos = p[0];
    }
    
    /**
     * Reads the RData array, fills in FData.
     */
    public void  read(byte[] source, short[] ptr) {
        // FData is cleared first, so a record with zero RData length ends up with an empty array,
        // not its old data.
        this.FData = new byte[0];
        
        /* Read the RData */
        SBDNSSECUtils.checkBufferBounds(source, ((short)(0xFFFF & ptr[0])));
        // ptr is treated as unsigned 16-bit throughout, so offsets go up to 65535 and wrap past
        // that.
        short rdLen = SBUtils.swapUInt16(source, 0xFFFF & ptr[0]);
        ptr[0] = (short)(0xFFFF & (ptr[0] + 2));
        
        /* Extract the resource data */
        if ((0xFFFF & rdLen) > 0) {
            SBDNSSECUtils.checkBufferBounds(source, ((short)(0xFFFF & ptr[0])));
            
            this.FData = (byte[])system.fpc_setlength_dynarr_generic(this.FData, new byte[0xFFFF & rdLen], false, true);
            
            SBBufferUtils.sbMove(source, 0xFFFF & ptr[0], this.FData, 0, 0xFFFF & rdLen);
            // On return, ptr points just past the RData, ready for the next record in the source.
            ptr[0] = (short)(0xFFFF & (ptr[0] + (0xFFFF & rdLen)));
        }
    }
    
    /**
     * Writes FData to the stream.
     */
    public void  write(TElStream destination) {
        // An empty or null FData writes nothing to the stream.
        if ((this.FData == null ? 0 : this.FData.length) > 0) {
            destination.write(this.FData, 0, this.FData == null ? 0 : this.FData.length);
        }
    }
    
    /**
     * Saves RData (overridden by descendants).
     */
    protected  void  saveRData(byte[][] data, int[] ptr) {
        throw new EElNotImplementedError("Not implemented");
    }
    
    /**
     * Sets resource code.
     */
    protected final void  setCode(short value) {
        // If the code is unchanged, FType is not recomputed.
        if ((0xFFFF & this.FTypeCode) != (0xFFFF & value)) {
            this.FTypeCode = (short)(0xFFFF & value);
            this.FType = SBDNSSECUtils.resourceCodeToType(this.FTypeCode);
        }
    }
    
    /**
     * Sets resource type.
     */
    protected final void  setType(TSBDNSResourceType value) {
        if (value.fpcOrdinal() != this.FType.fpcOrdinal()) {
            this.FType = value;
            // Ordinal 0 is treated as the unknown type, which maps to code 0 without a lookup.
            if (value.fpcOrdinal() != 0) {
                this.FTypeCode = (short)(0xFFFF & SBDNSSECUtils.resourceTypeToCode(value));
            } else {
                this.FTypeCode = (short)0;
            }
        }
    }
    
    public static TElDNSResourceRecord create(Class<? extends TElDNSResourceRecord> Cls) {
    		VirtualClassMethodProcVar vcm = new VirtualClassMethodProcVar();
    		// The factory is resolved on the given class, so a subclass's
    		// create__fpcvirtualclassmethod__ builds the subclass instance.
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
        public final TElDNSResourceRecord invoke() {
        	return (TElDNSResourceRecord) invokeObjectFunc(new Object[]{ });
        }
    }
    
    public static TElDNSResourceRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> Self) {
    		return new TElDNSResourceRecord();
    }
    
    public static void  fpc_init_typed_consts_helper() {
    }
    
    /**
     * Returns the DNS "class" of the input data (0x0001 for Internet).
     */
    public short getResourceClass() {
        return (short)(0xFFFF & this.FClass);
    }
    
    /**
     * Returns a TBytes array containing the record data.
     */
    public byte[] getData() {
        return this.FData;
    }
    
    /**
     * Returns the domain name to which the record corresponds.
     */
    public String getName() {
        return this.FName;
    }
    
    /**
     * Returns the TTL value.
     */
    public int getTimeToLive() {
        return this.FTimeToLive;
    }
    
    /**
     * Returns the resource type.
     */
    public TSBDNSResourceType getResourceType() {
        return this.FType;
    }
    
    /**
     * Returns the raw resource type value.
     */
    public short getResourceCode() {
        return this.FTypeCode;
    }
    
    /**
     * Sets the domain name to which the record corresponds.
     */
    public void  setName(String value) {
        this.FName = value;
    }
    
    public void  setResourceClass(short value) {
        this.FClass = (short)(0xFFFF & value);
    }
    
    public final void  setResourceCode(short value) {
        this.setCode((short)(0xFFFF & value));
    }
    
    public final void  setResourceType(TSBDNSResourceType value) {
        this.setType(value);
    }
    
    public void  setTimeToLive(int value) {
        this.FTimeToLive = value;
    }
    
    public TElDNSResourceRecord() {
    		super();
        this.FClass = (short)0;
        this.FData = new byte[0];
        this.FName = SBStrUtils.EmptyString;
        this.FTimeToLive = 0;
        this.FType = TSBDNSResourceType.dnsUnknownResource;
        this.FTypeCode = (short)0;
    }
}
