/*
 * A bundle of short, int, array and EState fields. Every field except s has a hidden-prefixed
 * twin, and this class never keeps a field and its twin in step.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class Bzip2CommonScope300 extends FpcBaseRecordType {
  public short icv;
  public short hiddenicv;
  public short mtfv_i;
  public short hiddenmtfv_i;
  public TSBUInt16onUInt32Array mtfv;
  public TSBUInt16onUInt32Array hiddenmtfv;
  public int bt;
  public int hiddenbt;
  public int gs;
  public int hiddengs;
  public int cost01;
  public int hiddencost01;
  public int cost23;
  public int hiddencost23;
  public int cost45;
  public int hiddencost45;
  public TSBInt32Array s_code_sel_selCtr;
  public TSBInt32Array hiddens_code_sel_selCtr;
  public TSBByteArray s_len_sel_selCtr;
  public TSBByteArray hiddens_len_sel_selCtr;
  /**
   * The constructor leaves this null, so whoever fills the record must set it.
   */
  public EState s;

  public Bzip2CommonScope300() {
    super();
  }

}
