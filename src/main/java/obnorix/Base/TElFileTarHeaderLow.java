/*
 * Record of one tar entry's header fields: Name, Size, MTime, Link and LinkName. fpcDeepCopy
 * copies each field into another instance of this record, and fpcInitializeRec resets only the two
 * strings to empty.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseRecordType;

public final class TElFileTarHeaderLow extends FpcBaseRecordType {
   public String Name;
   public long Size;
   public Date MTime;
   public byte Link;
   public String LinkName;

   static {
      fpc_init_typed_consts_helper();
   }

   public static void fpc_init_typed_consts_helper() {
   }

   @Override
   public final void fpcDeepCopy(FpcBaseRecordType dst) {
      // dst must be a TElFileTarHeaderLow or the cast throws ClassCastException.
      TElFileTarHeaderLow dstCls = (TElFileTarHeaderLow)dst;
      dstCls.Name = this.Name;
      dstCls.Size = this.Size;
      // MTime is copied by reference, so both records share one mutable Date object.
      dstCls.MTime = this.MTime;
      dstCls.Link = (byte)(this.Link & 255);
      dstCls.LinkName = this.LinkName;
   }

   public final void fpcInitializeRec() {
      this.Name = "";
      this.LinkName = "";
   }
}
