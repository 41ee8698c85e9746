/*
 * Holds five integer arrays as public fields, allocated in the constructor to fixed lengths;
 * nothing in this class reads or writes them afterwards.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

class TElLenEnc extends TObject {
   public int[] choice      
;
   public int[] choice2      
;
   public int[] low      
;
   public int[] mid      
;
   public int[] high      
;

  static 
  {
    fpc_init_typed_consts_helper();
  }

   public  TElLenEnc () {
      
      super();
// Sizes choice and choice2 to one entry, low and mid to 128, and high to 256.
this.choice      =(int[])system.fpc_setlength_dynarr_generic(this.choice                 ,new int[1],false,true)      
;
       this.choice2      =(int[])system.fpc_setlength_dynarr_generic(this.choice2                 ,new int[1],false,true)      
;
       this.low      =(int[])system.fpc_setlength_dynarr_generic(this.low                 ,new int[128],false,true)      
;
       this.mid      =(int[])system.fpc_setlength_dynarr_generic(this.mid                 ,new int[128],false,true)      
;
       this.high      =(int[])system.fpc_setlength_dynarr_generic(this.high                 ,new int[256],false,true)      
;
    }

  public static void fpc_init_typed_consts_helper() {
  }
}
