/*
 * Defines a base class whose static check for hardware crypto returns false for whatever class it
 * is given.
 */
package obnorix.Base;

import org.freepascal.rtl.TObject;

public class TElImportedHWCrypto extends TObject 
{





  public static boolean isHWCryptoAvailable(Class<? extends TElImportedHWCrypto> cls) { return false; }


	static {  
    fpc_init_typed_consts_helper();
  }  


  public static void fpc_init_typed_consts_helper() {
      	
  }



}
