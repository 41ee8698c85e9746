package obnorix.PDF;

import java.util.Collections;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElPDFFile extends TObject {
    protected TElPDFXRefs FXrefs;
    protected TElPDFArray fRoot;
    protected TElPDFDictionary fTrailer;
    protected boolean FPromptReassemble;
    protected boolean FXRefRebuilded;
    protected boolean FXRefStreamsUsed;
    protected TElPDFObject FXRefStreamObj;
    protected boolean FSkipObjLoadingFromObjStream;

    /* Scans the stream backwards from "at" (not below "lowLimit") for a line starting with %%EOF or %%
       and returns the offset just past that line, or the stream size if none is found. */
    public final long searchForEOFOffset(TElStream stream, long at, long lowLimit) {
        byte[] tmp = new byte[0];
        long av = SBStreams.streamSize(stream);
        if (av > 1024L) {
          av = 1024L;
        }

        if (at - av < lowLimit) {
          av = at - lowLimit;
        }
        stream.setPosition(at - av);
        long cnt = stream.getPosition();
        long lim = SBStreams.streamSize(stream);
        byte[] line = new byte[0];
        tmp = (byte[]) system.fpc_setlength_dynarr_generic(tmp, new byte[(int) av], false, true);
        try {
        byte[][] tmpRef = new byte[1][];
        system.fpc_initialize_array_dynarr(tmpRef, 0);
        tmpRef[0] = tmp;
        SBStreams.streamRead(stream, tmpRef);
        tmp = tmpRef[0];
        long offs = av - 1L;
        do {
            tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = tmp;
            long[] offsRef = {offs};
            long i = SBPDFCore.findCrBack(tmpRef, offsRef);
            tmp = tmpRef[0];
            long nextOffs = offsRef[0];
            if (offs - i <= 2L) {
                tmpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef, 0);
                tmpRef[0] = tmp;
                offsRef = new long[] {nextOffs};
                i = SBPDFCore.findCrBack(tmpRef, offsRef);
                tmp = tmpRef[0];
                nextOffs = offsRef[0];
            }
            if (i >= 64L || lowLimit >= cnt) {
                long[] posRef = {i};
                SBPDFCore.skipUntil(tmp, posRef, new fcnd(SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
                long lineStart = posRef[0];
                posRef = new long[] {lineStart};
                SBPDFCore.skipWhile(tmp, posRef, new fcnd(SBPDFCore.class, "cndNeol", new Class[] { byte.class }));
                long lineLen = posRef[0] - lineStart;

                line = new byte[0];
                line = SBStrUtils.sbCopy(tmp, (int) lineStart, (int) lineLen);
                byte[][] lineRef = new byte[1][];
                system.fpc_initialize_array_dynarr(lineRef, 0);
                lineRef[0] = line;
                SBPDFUtils.trimArray(lineRef);
                line = lineRef[0];
                if (SBBufferUtils.compareMem(line, SBUtils.bytesOfString("%%EOF")) || SBBufferUtils.compareMem(line, SBUtils.bytesOfString("%%"))) {
                    return lineLen + (cnt + lineStart);
                }
                offs = nextOffs;
            } else {
                if (cnt <= 64L) {
                  return lim;
                }

                if (offs > 128L) {
                    if (i < 0L) {
                      offs = 0L;
                    }
                    else {
                      offs = i + 2L;
                    }
                }

                av = 1023L - offs;
                if (av >= cnt) {
                    av = cnt;
                }

                if (cnt - av < lowLimit) {
                    av = cnt - lowLimit;
                }
                cnt = cnt - av;
                stream.setPosition(cnt);
                tmpRef = new byte[1][];
                system.fpc_initialize_array_dynarr(tmpRef, 0);
                tmpRef[0] = tmp;
                SBStreams.streamRead(stream, tmpRef);
                tmp = tmpRef[0];
                offs = 1023L;
            }
        } while (offs > 0L);

        return lim;
        } finally {
            byte[][] tmpRef = new byte[1][];
            system.fpc_initialize_array_dynarr(tmpRef, 0);
            tmpRef[0] = tmp;
            SBUtils.releaseArray(tmpRef);
            byte[][] lineRef = new byte[1][];
            system.fpc_initialize_array_dynarr(lineRef, 0);
            lineRef[0] = line;
            SBUtils.releaseArray(lineRef);
        }
    }

    protected final void rebuildXRef(TElStream s) {
        rebuildXRef(s, SBStreams.streamSize(s));
    }

    /**
     * Rebuilds the cross-reference table by reading every top-level object from the start of the
     * stream up to the last EOF marker before limit. Returns false when no usable marker lies
     * within limit, or when a nested rebuild on a shorter range replaced this one.
     */
    protected final boolean rebuildXRef(TElStream s, long limit) {
        try {
        byte[] data = new byte[0];

        if (FXrefs.getCount() > 0) {
          clearXrefs();
        }

        // The object scan runs only up to the end of the last %%EOF line, so a trailing xref
        // stream can be found from the startxref keyword that follows it.
        long szs = searchForEOFOffset(s, limit, 0L);
        if (szs > limit) {
          return false;
        }

        /* start offsets of the current object and of the three objects read before it */
        long cofs = 0L;
        long prvOfs = 0L;
        long prv1Ofs = 0L;
        long prv2Ofs = 0L;
        TElPDFObject prv = null;
        TElPDFObject prv1 = null;

        s.setPosition(0L);
        try {
        while (szs > cofs) {
            TElPDFObject cur;
            try
            {
              cur = read1Obj(s);
            }
            catch (Exception e)
            {
              if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;

              // On a parse error the bytes from the failed object's start to one byte before the
              // current position are compared with startxref. This tells a cross-reference stream
              // that read1Obj cannot parse apart from genuine damage.
              data = (byte[]) system.fpc_setlength_dynarr_generic(data, new byte[(int) (s.getPosition() - cofs - 1L)], false, true);
              s.setPosition(cofs);
              byte[][] dataRef = new byte[1][];
              system.fpc_initialize_array_dynarr(dataRef, 0);
              dataRef[0] = data;
              SBStreams.streamRead(s, dataRef);
              data = dataRef[0];
              if (!SBBufferUtils.compareMem(data, SBPDFCore.PDF_CONST_ARR_STARTXREF)
                      || (!(prv instanceof TElPDFIndirect)) && (!(prv instanceof TElPDFComment)))
              {
                // Anything other than startxref after an indirect object or comment counts as
                // corruption. The rebuild then restarts with the limit cut back to the failed
                // object, so the search drops to an earlier EOF marker.
                if (!rebuildXRef(s, cofs))
                  throw e;
                return false;
              }

              // The last entry was added for the xref stream object read two steps earlier. It is
              // replaced here by reading that object again as a cross-reference stream from its
              // own start offset, prv2Ofs.
              FXrefs.removeXRef(FXrefs.getCount() - 1);
              FXRefStreamsUsed = true;
              TElPDFXRef xref = readCrossRefStream(s, (int)(prv2Ofs));
              cur = xref;
              FXRefStreamObj = cur;

              if (fTrailer == null)
              {
                // Only the first trailer found is kept, so the trailer of the earliest xref stream
                // in the file wins over later ones.
                fTrailer = xref.fTrailer;
              }
            }

            // An indirect object is recognised by the pattern "number number obj-body". The entry
            // uses the first number as the object number, the second as the generation and the
            // first number's offset as the position. For example, "12 0 obj" at byte 500 gives
            // entry 12/0 at offset 500.
            if ((prv1 instanceof TElPDFReal) && (prv instanceof TElPDFReal) && (cur instanceof TElPDFIndirect))
            {
              FXrefs.addXRef((int)(((TElPDFReal) prv1).getIntValue()), (int)(((TElPDFReal) prv).getIntValue()), prv1Ofs, false, true);
            }
            long position = s.getPosition();
            // The offsets shift by one each step, so prv2Ofs always holds the start of the object
            // two reads back. The xref stream recovery above depends on this.
            prv2Ofs = prv1Ofs;
            prv1Ofs = prvOfs;
            prvOfs = cofs;
            cofs = position;
            prv1 = prv;
            prv = cur;
        }
        } finally {
            byte[][] dataRef = new byte[1][];
            system.fpc_initialize_array_dynarr(dataRef, 0);
            dataRef[0] = data;
            SBUtils.releaseArray(dataRef);
        }

        // The trailer of a plain xref section found last is used only when no earlier trailer was
        // recorded.
        if (fTrailer == null && prv instanceof TElPDFXRef)
        {
          fTrailer = ((TElPDFXRef) prv).fTrailer;
        }

        /* objects after the EOF marker, up to the end of the stream */
        while (SBStreams.streamSize(s) > cofs) {
            TElPDFObject cur;
            try
            {
              cur = read1Obj(s);
              if ((prv1 instanceof TElPDFReal) && (prv instanceof TElPDFReal) && (cur instanceof TElPDFIndirect))
              {
                FXrefs.addXRef((int)(((TElPDFReal) prv1).getIntValue()), (int)(((TElPDFReal) prv).getIntValue()), prv1Ofs, false, true);
              }
            }
            catch (Exception e)
            {
              if (SBBaseClasses.defaultExceptionHandler(e, ""))
                throw e;
              break;
            }
            long position = s.getPosition();
            prv1 = prv;
            prv1Ofs = prvOfs;
            prv = cur;
            prvOfs = cofs;
            cofs = position;
        }

        FPromptReassemble = true;
        FXRefRebuilded = true;

        // Root objects read from the old table are thrown away and read again, so they point to
        // the rebuilt offsets.
        if (fRoot.getCount() > 0)
        {
          fRoot.clear();
          readRootObjs();
        }

        return true;
        } catch (Throwable thrown) {
            throw rethrow$(thrown);
        }
    }

    /**
     * Returns the indirect object with number ob and generation gn, or null when it is not listed
     * or its offset lies outside the stream. A parse error triggers one rebuild of the table
     * followed by one retry; FXRefRebuilded keeps this from looping.
     */
    protected final TElPDFIndirect loadObjByRef(TElStream s, int ob, int gn) {
        TElPDFIndirect result = null;
        TElPDFObject pobj = null;
        int objn = 0;
        int gen = 0;
        int xrind = 0;
        long ofs = 0L;
        long pos = 0L;

        try {
            xrind = FXrefs.find(ob, gn);
            result = null;
            if (xrind < 0)
            {
                return result;
            }

            // Entries of a nonzero type sit inside an object stream. When
            // FSkipObjLoadingFromObjStream is set they are left unloaded and the result is null.
            if (FXrefs.getXRefs(xrind).FEntryType.fpcOrdinal() != 0)
            { /* in-stream object, load it */
                if (!FSkipObjLoadingFromObjStream)
                {
                  result = loadObjFromObjStream(ob, FXrefs.getXRefs(xrind).FStreamObj, FXrefs.getXRefs(xrind).FStreamIndex);
                }
            }
            else
            { /* object kept plain */
                ofs = FXrefs.getXRefs(xrind).Ofs;
                if ((ofs <= 0) || (SBStreams.streamSize(s) <= ofs))
                {
                    return result;
                }

                pos = s.getPosition();
                s.setPosition(ofs);

                pobj = read1Obj(s);

                if ((!(pobj instanceof TElPDFReal)) || (!((TElPDFReal) pobj).getIsInt()))
                {
                    throw new EElPDFParseError(720908, "Indirect object expected");
                }
                objn = (int)(((TElPDFReal) pobj).getIntValue());

                pobj = read1Obj(s);

                if ((!(pobj instanceof TElPDFReal)) || (!((TElPDFReal) pobj).getIsInt()))
                {
                    throw new EElPDFParseError(720908, "Indirect object expected");
                }
                gen = (int)(((TElPDFReal) pobj).getIntValue());
                // The header at the recorded offset must name the same object. A mismatch throws a
                // parse error, and the catch block below turns that into a rebuild.
                if ((ob != objn) || (gn != gen))
                {
                  throw new EElPDFParseError(720918, "Possible error in Xref table: indirect expected %d:%d, got %d:%d", ob, gn, objn, gen);
                }

                pobj = read1Obj(s);

                if (!(pobj instanceof TElPDFIndirect))
                {
                    throw new EElPDFParseError(720908, "Indirect object expected");
                }

                result = (TElPDFIndirect)(pobj);
                result.fObjN = ob;
                result.fGenN = gn;
                // The loaded object is detached from any parent, and the stream position is
                // restored so the caller's reading position is kept.
                result.getObj().FParent = null;
                s.setPosition(pos);
            }

        } catch (Exception e) {
            // Only parse errors and silent errors lead to recovery. All other exceptions, and any
            // the default handler claims, are passed on.
            if (SBBaseClasses.defaultExceptionHandler(e, "")
                    || (!(e instanceof EElPDFParseError)) && (!(e instanceof EElPDFSilentError)))
              throw e;

            if (FXRefRebuilded)
            {
              throw e;
            }
            rebuildXRef(s);
            result = loadObjByRef(s, ob, gn);
        }
        return result;
    }

    /**
     * Looks for plain entries that share one file offset, which cannot all be right. It reads the
     * real object header at that offset and removes from the root list every entry whose number or
     * generation does not match.
     */
    protected final void verifyRefObjs(TElStream s) {
        ArrayList xrefs = null;
        TElPDFRef ref = null;
        long ofs = 0L;
        long lastOfs = 0L;
        long pos = 0L;
        TElPDFObject pobj = null;
        int genn = 0;
        int objn = 0;
        int t2 = 0;
        int t1 = 0;

        xrefs = new ArrayList(FXrefs.FEntries.getCount());
        try
        {
            for (int tmp = 0, stop = FXrefs.FEntries.getCount() - 1; tmp <= stop; tmp++)
            {
              if (FXrefs.getXRefs(tmp).FEntryType.fpcOrdinal() == 0)
                xrefs.add_2(FXrefs.FEntries.getItem(tmp));
            }
            // Sorting by offset places entries with the same offset next to each other, so
            // checking only the neighbours is enough.
            Collections.sort(xrefs, new TXrefSortByOfs());

            lastOfs = -1L;
            objn = 0;
            genn = 0;
            for (int tmp2 = 0, stop2 = xrefs.getCount() - 1; tmp2 <= stop2; tmp2++)
            {
              ofs = ((TElPDFXrefEntry) xrefs.getItem(tmp2)).Ofs;
              if ((ofs > 0) && (SBStreams.streamSize(s) > ofs))
              {
                /* only entries sharing their offset with a neighbouring entry are checked */
                if (((tmp2 <= 0) || (((TElPDFXrefEntry) xrefs.getItem(tmp2 - 1)).Ofs != ofs)) &&
                  (((xrefs.getCount() - 1 <= tmp2) || (((TElPDFXrefEntry) xrefs.getItem(tmp2 + 1)).Ofs != ofs))))
                {
                  continue;
                }
                // The header at a shared offset is read only once per group of entries; later
                // entries in the group reuse objn and genn.
                if (lastOfs != ofs)
                {
                  pos = s.getPosition();
                  s.setPosition(ofs);
                  pobj = read1Obj(s);
                  if ((!(pobj instanceof TElPDFReal)) || (!((TElPDFReal) pobj).getIsInt()))
                  {
                      throw new EElPDFParseError(720908, "Indirect object expected");
                  }
                  objn = (int)(((TElPDFReal) pobj).getIntValue());

                  pobj = read1Obj(s);
                  if ((!(pobj instanceof TElPDFReal)) || (!((TElPDFReal) pobj).getIsInt()))
                  {
                      throw new EElPDFParseError(720908, "Indirect object expected");
                  }
                  genn = (int)(((TElPDFReal) pobj).getIntValue());
                  s.setPosition(pos);
                  lastOfs = ofs;
                }
                t1 = ((TElPDFXrefEntry) xrefs.getItem(tmp2)).ObjN;
                t2 = ((TElPDFXrefEntry) xrefs.getItem(tmp2)).GenN;
                if ((t1 != objn) || (t2 != genn))
                {
                  ref = findObj(t1, t2);
                  if (ref != null)
                  {
                    fRoot.remove(ref);
                  }
                }
              }
            }
        }
        finally
        {
          Object[] xrefsRef = {xrefs};
          SBUtils.freeAndNil(xrefsRef);
        }
    }
}
