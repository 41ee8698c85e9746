package obnorix.PDF;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElPDFFile extends TObject {
    protected boolean FPromptReassemble;
    protected int fVersion;

    // mode 2 reads dictionary entries (name, then value); any other mode appends to the array
    public static final void addObj(ReadObjsState o, TElPDFObject obj) {
      // Setting value to false makes the next object read be treated as a key again.
      if (o.mode != 2) {
        o.a.add(obj);
      } else {
        obj.setBetween(o.di_sp);
        ((TElPDFDictionary)o.a).add(SBUtils.bytesOfString(o.di), obj);
        o.value = false;
      }
    }

    // Flushes integers held back while waiting for a possible reference or indirect object
    public static final void cleanUpNums(ReadObjsState o) {
      if (o.n != 2) {
        if (o.n == 1) {
          addObj(o, o.n1);
        }
      } else {
        // Two loose integers cannot both be the value of one dictionary key.
        if (o.mode == 2) {
          throw new EElPDFParseError(720909, "Bad object");
        } else {
          o.a.add(o.n1);
          o.a.add(o.n2);
        }
      }
      o.n = 0;
    }

    protected final void readObjs(TElStream f, TElPDFArray a, int mode) {
      ReadObjsState o = new ReadObjsState();
      o.hiddenDi = "";
      o.hiddenDiSp = new byte[0];
      o.hiddenN1 = null;
      o.hiddenN2 = null;
      o.hiddenN = 0;
      o.hiddenValue = false;
      o.a = a;
      o.mode = mode;
      o.n = 0;
      o.value = false;
      try {
        // The loop ends only when read1Obj returns null or an end marker is met, since this
        // size-versus-position check stays true at the end of the stream.
        while (SBStreams.streamSize(f) >= f.getPosition()) {
          TElPDFObject obj = read1Obj(f);
          if (obj == null) {
            break;
          }
          if (obj instanceof TElPDFComment) {
            continue;
          }
          if (obj instanceof TPDFEndA) {
            if (o.mode != 1) {
              throw new EElPDFParseError(720909, "Bad object");
            }
            break;
          }
          if (obj instanceof TPDFEndD) {
            if (o.mode != 2) {
              throw new EElPDFParseError(720909, "Bad object");
            }
            break;
          }
          // Integers, indirect-object markers and references must not flush the held-back numbers,
          // because they may be the two numbers in front of an "R" or "obj" keyword.
          if (obj instanceof TElPDFReal && (((TElPDFReal)obj).getIsInt()) ||
                obj instanceof TElPDFIndirect ||
                obj instanceof TElPDFRef) { } else {
            cleanUpNums(o);
          }
          // In dictionary mode a key name must come before each value; anything else here is a
          // parse error.
          if (o.mode == 2 && !o.value) {
            if (obj instanceof TElPDFName) {
              cleanUpNums(o);
              o.di = ((TElPDFName)obj).getName();
              o.di_sp = obj.getAfter();
              o.value = true;
            } else {
              throw new EElPDFParseError(720909, "Bad object");
            }
            continue;
          }
          // Up to two integers are kept back, as they may be the numbers of a reference or indirect object
          if (obj instanceof TElPDFReal &&
                (((TElPDFReal)obj).getIsInt())) {
            if (o.n == 0) {
              o.n1 = (TElPDFReal)obj;
              o.n++;
            } else if (o.n == 1) {
              o.n2 = (TElPDFReal)obj;
              o.n++;
            } else if (o.n == 2) {
              addObj(o, o.n1);
              o.n1 = o.n2;
              o.n2 = (TElPDFReal)obj;
            }
            continue;
          }
          if (obj instanceof TElPDFIndirect) {
            // An indirect object needs exactly two preceding integers, the object number and then
            // the generation number.
            if (o.n != 2) {
              throw new EElPDFParseError(720902, "Invalid indirect object");
            }
            ((TElPDFIndirect)obj).setObjNumber((int)(o.n1.getIntValue()));
            ((TElPDFIndirect)obj).setGenNumber((int)(o.n2.getIntValue()));
            o.n = 0;
            addObj(o, obj);
            continue;
          }
          if (obj instanceof TElPDFRef) {
            if (o.n != 2) {
              throw new EElPDFParseError(720900, "Invalid reference");
            }
            ((TElPDFRef)obj).setNumbers((int)(o.n1.getIntValue()), (int)(o.n2.getIntValue()));
            // The two numbers now belong to the reference, so they must not be emitted again as
            // plain values.
            o.n = 0;
          } else {
            cleanUpNums(o);
          }
          addObj(o, obj);
        }
        // Integers still held back when the input ends are emitted as ordinary values.
        cleanUpNums(o);
      } finally {
        // The finally block releases the key name and its trailing bytes even when parsing throws.
        String[] disWrapperOut1 = new String[1];system.fpc_initialize_array_unicodestring(disWrapperOut1,0);disWrapperOut1[0] = o.di;SBUtils.releaseString(disWrapperOut1);o.di = disWrapperOut1[0];
        byte[][] di_spWrapperOut1 = new byte[1][];system.fpc_initialize_array_dynarr(di_spWrapperOut1,0);di_spWrapperOut1[0] = o.di_sp;SBUtils.releaseArray(di_spWrapperOut1);o.di_sp = di_spWrapperOut1[0];
      }
    }

    protected final void readDocumentVersion(TElStream f) {
      String s = "";
      f.setPosition(0);
      fVersion = 0;
      // The first object must be the header comment, such as "%PDF-1.7".
      TElPDFObject obj = read1Obj(f);
      try {
        if (!(obj instanceof TElPDFComment)) {
          FPromptReassemble = true;
        } else {
          s = SBStrUtils.stringTrim(SBUtils.stringOfBytes(((TElPDFComment)obj).getComment()));
          // Not a PDF file header
          if (!SBStrUtils.stringStartsWith(s, "PDF-")) {
            FPromptReassemble = true;
          } else {
            // This takes the text after "PDF-", for example "1.7".
            s = SBStrUtils.stringSubstring(s, 5);
            int pt = SBStrUtils.stringIndexOf(s, (char)46);
            if (pt >= 1) {
              try {
                if ((s == null ? 0 : s.length()) > pt) {
                  // The minor part is scaled to two digits and the major part adds hundreds, so
                  // "1.7" gives 170, "1.10" gives 110, and "2" with no dot gives 200.
                  fVersion = SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, pt + 1));
                }
                if (fVersion < 10) {
                  fVersion = fVersion * 10;
                }
                int fv1 = SBStrUtils.strToInt(SBStrUtils.stringSubstring(s, 1, pt - 1)) * 100;
                fVersion += fv1;
              }
              catch
              (
              	Exception e) {
                // If the handler returns true, the error is rethrown; otherwise the version is
                // reset to 0 and reassembly is flagged.
                if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                  throw e;
                }
                fVersion = 0;
                FPromptReassemble = true;
              }
            } else {
              fVersion = SBStrUtils.strToIntDef(s, 0) * 100;
            }
            TElPDFObject obj2 = null;
            try {
              obj2 = read1Obj(f);
            }
            catch
            (
            	Exception e) {
              if (SBBaseClasses.defaultExceptionHandler(e, "")) {
                throw e;
              }
              FPromptReassemble = true;
              obj2 = null;
            }
            // The second line must be a comment of at least four bytes, all of them 128 or higher
            // apart from CR and LF; otherwise reassembly is flagged.
            if (!(obj2 instanceof TElPDFComment)) {
              FPromptReassemble = true;
            } else {
              byte[] b = ((TElPDFComment)obj2).getComment();
              if (b == null || (b == null ? 0 : b.length) < 4) {
                FPromptReassemble = true;
              }
              // check for the high characters
              for (int i = (b == null ? 0 : b.length)-1; i>= 0; i--) {
                if ((((b[i]) & 0xFF) < 128) && (((b[i]) & 0xFF) != 10) && (((b[i]) & 0xFF) != 13)) {
                  FPromptReassemble = true;
                  break;
                }
              }
              byte[][] bWrapperOut1 = new byte[1][];system.fpc_initialize_array_dynarr(bWrapperOut1,0);bWrapperOut1[0] = b;SBUtils.releaseArray(bWrapperOut1);b = bWrapperOut1[0];
            }
          }
        }
      } finally {
        String[] sWrapperOut1 = new String[1];system.fpc_initialize_array_unicodestring(sWrapperOut1,0);sWrapperOut1[0] = s;SBUtils.releaseString(sWrapperOut1);s = sWrapperOut1[0];
      }
    }

}
