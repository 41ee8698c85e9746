/*
 * A mutable record of int counters, three TSBInt32Array references and a DState, used as a plain
 * field bundle with no behaviour. Every field except s has a hidden-prefixed twin of the same
 * type. This class never links a field to its twin, so each one must be set separately.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseRecordType;

final class Bzip2CommonScope2 extends FpcBaseRecordType {
  public int curr;
  public int hiddencurr;
  public int alphaSize;
  public int hiddenalphaSize;
  public int nGroups;
  public int hiddennGroups;
  public int nSelectors;
  public int hiddennSelectors;
  public int EOB;
  public int hiddenEOB;
  public int groupNo;
  public int hiddengroupNo;
  public int groupPos;
  public int hiddengroupPos;
  public int nextSym;
  public int hiddennextSym;
  public int nblockMAX;
  public int hiddennblockMAX;
  public int nblock;
  public int hiddennblock;
  public int es;
  public int hiddenes;
  public int N;
  public int hiddenN;
  public int zt;
  public int hiddenzt;
  public int zn;
  public int hiddenzn;
  public int zvec;
  public int hiddenzvec;
  public int zj;
  public int hiddenzj;
  public int gSel;
  public int hiddengSel;
  public int gMinlen;
  public int hiddengMinlen;
  public TSBInt32Array gLimit;
  public TSBInt32Array hiddengLimit;
  public TSBInt32Array gBase;
  public TSBInt32Array hiddengBase;
  public TSBInt32Array gPerm;
  public TSBInt32Array hiddengPerm;
  public int i;
  public int hiddeni;
  public int j;
  public int hiddenj;
  public int t;
  public int hiddent;
  /**
   * This starts null, like the array fields; only the int fields get a usable default, which is
   * zero.
   */
  public DState s;

  public Bzip2CommonScope2() {
    super();
  }

}
