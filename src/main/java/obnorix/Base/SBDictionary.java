package obnorix.Base;

import org.freepascal.rtl.system;

public final class SBDictionary
{
  final static String SInvalidParameter = "Invalid parameter";

  final static int[] SmallPrimes = new int[72];

  static {
    system.fpc_tcon_longint_array_from_string("", SmallPrimes, 0, 72);
  }

}
