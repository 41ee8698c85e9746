package obnorix.Base;

import org.freepascal.rtl.system;

// Sets up the AES buffer size and the lookup tables used by the cipher, filling each table at class load time.
public final class SBAES
{
  public static final byte TAESBufferSize = 16;
  
  static int[] Rcon;
  static int[] LastForwardTable;
  static int[] F0;
  static int[] FInv0;
  static int[] F1;
  static int[] FInv1;
  static int[] F2;
  static int[] FInv2;
  static int[] F3;
  static int[] FInv3;
  static int[] LF;
  static int[] LFInv;
  
  static
  {
    Rcon = new int[30];
    LastForwardTable = new int[256];
    F0 = new int[256];
    FInv0 = new int[256];
    F1 = new int[256];
    FInv1 = new int[256];
    F2 = new int[256];
    FInv2 = new int[256];
    F3 = new int[256];
    FInv3 = new int[256];
    LF = new int[256];
    LFInv = new int[256];
    system.fpc_tcon_cardinal_array_from_string("",Rcon, 0, 30);
    system.fpc_tcon_cardinal_array_from_string("",LastForwardTable, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",F0, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",FInv0, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",F1, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",FInv1, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",F2, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",FInv2, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",F3, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",FInv3, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",LF, 0, 256);
    system.fpc_tcon_cardinal_array_from_string("",LFInv, 0, 256);
  }
}
