/*
 * Holds a PDF name object as raw bytes in the inherited FData, written as '/' followed by the
 * encoded name text. getName decodes those bytes on every call, turning '#' escapes back into
 * single bytes, and records in ftypeerr whether decoding reached the end cleanly. setName formats
 * the text and prepends '/'. setData runs the same decoder, so ftypeerr always matches the bytes
 * most recently stored.
 */
package obnorix.PDF;

import org.freepascal.rtl.system;

import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElPDFName extends TElPDFObject
{
  
  /**
   * Decodes FData into the name text and sets ftypeerr as it goes. Whenever decoding stops early
   * it returns "" and leaves ftypeerr true, even if some bytes were already collected.
   */
  protected final String rName() {
    String Result = "";
    byte[] n = new byte[0];
    // The flag is raised before any check, so every early exit below leaves it set.
    ftypeerr = true;
    // At least '/' plus one byte is needed, so empty data or a lone "/" counts as an error.
    if ((FData == null? 0 : FData.length) >= 2) {
      if (((int)(FData[0]) & 255) == 47 /* # 47 = '/' */) {
        n = (byte[])system.fpc_setlength_dynarr_generic(n, new byte[16], false, true);
        int  len = 0;
        try {
          int  i = 1;
          while (true) {
            // Running off the end of the data is the only way to succeed. normB receives the
            // buffer together with its used length len.
            if ((FData == null? 0 : FData.length) <= i) {
              // the whole name has been decoded
              {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b,0); b[0] = n; byte[] t0 = SBPDFCore.normB(b, len); n = b[0]; Result = SBUtils.stringOfBytes(t0); }
              ftypeerr = false;
              break;
            }
            // A byte whose PDFCharProps entry has either of the two low bits set ends the name as
            // an error.
            if ((((short)(((short)(SBPDFCore.PDFCharProps[((int)(FData[i]) & 255)]) & 255) & (short)(3))) > 0)) {
              break;
            }
            // addB takes the buffer and the count through one-element arrays so it can swap the
            // buffer and advance len. Copying them back keeps n and len current.
            if (((int)(FData[i]) & 255) != 35 /* # 35 = '#' */) {
              {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b,0); b[0] = n; int[] t1 = new int[]{len}; SBPDFCore.addB(b, t1, (byte)(((int)(FData[i]) & 255))); n = b[0]; len = t1[0]; }
            }
            else {
              // A '#' needs two more bytes after it. For example, with length 5, a '#' at index 3
              // fails because 2 + 3 >= 5.
              if (2 + i >= (FData == null? 0 : FData.length)) {
                break;
              }
              String[] s = new String[1];
              system.fpc_initialize_array_unicodestring(s,0);
              s[0] = "";
              // The two bytes after '#' get a '$' prefix and go to strToIntDef, which returns -1
              // when they do not parse. For example, '#41' gives 65, while '#G1' stops decoding.
              system.fpc_unicodestr_concat(s, "$", SBUtils.stringOfBytes(FData, 1 + i, 2));
              int  c = SBStrUtils.strToIntDef(s[0], -1);
              if (c < 0) {
                break;
              }
              {byte[][] b = new byte[1][]; system.fpc_initialize_array_dynarr(b,0); b[0] = n; int[] t1 = new int[]{len}; SBPDFCore.addB(b, t1, (byte)(c)); n = b[0]; len = t1[0]; }
              // Skips the two digits; the i++ below then moves past the whole three-byte escape.
              i += 2;
            }
            i++;
          }
        } finally
        {{byte[][] a=new byte[1][];system.fpc_initialize_array_dynarr(a,0);
        a[0]=n;
        // Runs on every exit, including an exception thrown from addB or normB.
        try{SBUtils.releaseArray(a);} finally {
        n = a[0];}}
        }
      }
    }
    return Result;
  }

  
  /**
   * Overwrites FData with '/' plus formatName(v). ftypeerr keeps its old value until the next
   * decode.
   */
  protected final void wName(String v) {
    String a[] = new String[1]; system.fpc_initialize_array_unicodestring(a,0); a[0]="";
    system.fpc_unicodestr_concat(a, "/", SBPDFCore.formatName(v));
    FData = SBUtils.bytesOfString(a[0]);
  }
  
  /**
   * Decodes only to refresh ftypeerr for the new bytes; the decoded string is dropped.
   */
  public void setData(byte[] Value) {
    super.setData(Value);
    rName();
  }
  
  public TElPDFObject createCopy() {
    TElPDFObject Result = new TElPDFName(FFile);
    copyBaseProps(Result);
    ((TElPDFName)(Result)).setName(getName());
    return Result;
  }
  
  public TElPDFName() {
    super();
  }
  
  public TElPDFName(TElPDFFile aFile) {
    super(aFile);
  }
  
  public static void fpc_init_typed_consts_helper() {}
  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Decodes afresh on each call, which also rewrites ftypeerr.
   */
  public final String getName() {
    return rName();
  }
  
  public final void setName(String Value) {
    wName(Value);
  }
  
}
