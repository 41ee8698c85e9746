package obnorix.Base;

import org.freepascal.rtl.FpcPointerThreadVar;
import org.freepascal.rtl.system;

public final class SBMath
{
  public static final short MAXDIGIT = 768;

  static final String SMathOperationCanceled = "Mathematical operation canceled";

  static final short SmallPrimesCount = 2048;

  public static final String sDivisionByZero = "Division by zero";

  public static final String sNumberTooLarge = "Number too large";

  public static final byte RandKeyLength = 2;

  static int[] SmallPrimes = new int[2048];

  static byte[] HexSyms = new byte[16];

  static FpcPointerThreadVar Q1 = new FpcPointerThreadVar();

  static FpcPointerThreadVar R1 = new FpcPointerThreadVar();

  static FpcPointerThreadVar R2 = new FpcPointerThreadVar();

  static
  {
    system.fpc_tcon_cardinal_array_from_string("", SmallPrimes, 0, 2048);
    system.fpc_tcon_byte_array_from_string("", HexSyms, 0, 16);
  }
}
