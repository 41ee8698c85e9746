/*
 * Holds one DNS MX record as a 16-bit preference plus an exchange host name. read lets the base
 * class parse the record, then, if any record data was found, reads the preference and a domain
 * name from the raw buffer. saveRData writes the same two values in the same order, and calcRData
 * gives the size used for them. assign copies both fields from another MX record.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

/**
 * TElDNSMailExchangeRecord class implements reading and writing MX resource
 * records of DNS protocol.
 * <p>
 * Mail exchange (MX) record is used to specify the hostname of
 * mail server.
 */
public class TElDNSMailExchangeRecord extends TElDNSResourceRecord {
   /**
    * Exchange host name as text; null counts as length 0 in calcRData.
    */
   protected String
         FExchange;
   protected short
         FPreference;
    
   public void assign(TElDNSResourceRecord ASrc) {
      super.assign(ASrc);
    
      if (ASrc instanceof TElDNSMailExchangeRecord) {
         FExchange = ((TElDNSMailExchangeRecord) ASrc).FExchange;
         FPreference = ((TElDNSMailExchangeRecord) ASrc).FPreference;
      }
   }
    
   protected int calcRData() {
      int ret;
      // Size is the name length plus 4: a 16-character exchange gives 20, and a null or empty one
      // gives 4.
      ret = ((FExchange == null) ? 0 : FExchange.length()) + 4;
    
      return ret;
   }
    
   public TElDNSMailExchangeRecord() {
      FExchange = SBStrUtils.EmptyString;
      FPreference = (short) 0;
      setResourceType(TSBDNSResourceType.dnsMailExchange);
   }
    
   public void read(byte[] Buffer, short[] Offset) {
      short StartOffs;
      // StartOffs keeps the offset passed in, apart from whatever super.read does to Offset[0],
      // and the preference is read 2 bytes past it.
      StartOffs = Offset[0];
      super.read(Buffer, Offset);
      StartOffs += 2;
    
      // Data len
      if (((FData == null) ? 0 : FData.length) > 0) {
         SBDNSSECUtils.checkBufferBounds(Buffer, StartOffs);
         // StartOffs & 0xFFFF turns the short offset into an unsigned int, so a stored -32768 is
         // read as position 32768 rather than a negative index.
         FPreference = SBUtils.swapUInt16(Buffer, StartOffs & 0xFFFF);
         StartOffs += 2 /* Preference */;
    
         SBDNSSECUtils.checkBufferBounds(Buffer, StartOffs);
         // readDomainName moves the offset through an array cell, which is copied back into
         // StartOffs afterwards.
         short[] refTempOffs = new short[1]; refTempOffs[0] = StartOffs;
         FExchange = SBDNSSECUtils.readDomainName(Buffer, refTempOffs);
         StartOffs = refTempOffs[0];
      }
   }
    
   protected void saveRData(byte[][] Buffer, int[] Offset) {
      {
         short __tmp_0_psv = FPreference;
         // Each writer gets its own offset cell, and the moved value is copied back, so the domain
         // name starts right after the 2 preference bytes.
         int[] refTempOffs = new int[1]; refTempOffs[0] = Offset[0];
         SBUtils.swapUInt16(__tmp_0_psv, Buffer, refTempOffs);
         Offset[0] = refTempOffs[0];
      }
    
      {
         String __tmp_0_psv = FExchange;
         int[] refTempOffs = new int[1]; refTempOffs[0] = Offset[0];
         SBDNSSECUtils.writeDomainName(__tmp_0_psv, Buffer, refTempOffs);
         Offset[0] = refTempOffs[0];
      }
   }
    
   /**
    * Retrieves the host name of the mail server.
    */
   
   public String getExchange() {
      return FExchange;
   }
    
   /**
    * Retrieves the priority of the record.
    */
   
   public short getPreference() {
      return FPreference;
   }
    
   /**
    * Sets the host name of the mail server.
    */
   public void setExchange(String value) {
      FExchange = value;
   }
    
   /**
    * Sets the priority of the record.
    */
   public void setPreference(short value) {
      FPreference = value;
   }
    
   // --- static part ---
    
   public static TElDNSMailExchangeRecord create(Class<? extends TElDNSResourceRecord> AClass) {
      VirtualClassMethodProc m = new VirtualClassMethodProc();
      new VirtualClassMethodProc(AClass, "create__fpcvirtualclassmethod__", new Class[]{Class.class}).fpcDeepCopy(m);
      return m.invoke();
   }
    
   public static TElDNSMailExchangeRecord create__fpcvirtualclassmethod__(Class<? extends TElDNSResourceRecord> AClass) {
      return new TElDNSMailExchangeRecord();
   }
    
   static {
      fpc_init_typed_consts_helper();
   }
    
   public static void fpc_init_typed_consts_helper() {
   }
    
   private static final class VirtualClassMethodProc extends FpcBaseProcVarType {
      public VirtualClassMethodProc() {
         super();
      }
    
      public VirtualClassMethodProc(Object object, String method, Class[] args) {
         super(object, method, args);
      }
    
      public VirtualClassMethodProc(TMethod tMethod) {
         super(tMethod);
      }
    
      public final TElDNSMailExchangeRecord invoke() {
         return (TElDNSMailExchangeRecord) invokeObjectFunc(new Object[] {});
      }
   }
}
