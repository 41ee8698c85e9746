package obnorix.PDF;

import java.math.BigInteger;
import java.util.Collections;

import org.freepascal.rtl.AnsistringClass;
import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBStreams;
import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElPDFFile extends TObject
{
    protected TElPDFDictionary fTrailer;
    protected TElPDFObject FXRefStreamObj;
    protected String FNewLine;

    /**
     * Writes a classic cross-reference table ("xref", subsections, "trailer", trailer dictionary)
     * to f. The entries in ar are sorted in place, and when byObject is true duplicates are
     * removed from ar too, so the caller's list changes.
     */
    protected final void writeXrefTable(TElStream f, ArrayList ar, boolean byObject, boolean omitStartXref)
    {
        XrefWriteState state = new XrefWriteState();
        int offs = 0;
        long entriesStart = 0;
        byte[] buf = null;
        TXrefSortByGen sort1c = null;
        TXrefSortByObj sort2c = null;
        

        state.f = f;
        state.ar = ar;
        // Offset of the "xref" keyword; this is the value later written after "startxref".
        offs = (int)state.f.getPosition();
        buf = SBUtils.bytesOfString("xref\r\n");
        SBStreams.streamWrite(state.f, buf);
        // Marks where entry output begins, so an empty table can be detected afterwards.
        entriesStart = state.f.getPosition();
        if (!byObject)
        {
            buf = null;
            // Sorts with TXrefSortByGen, then splits the list into runs of consecutive object
            // numbers, one subsection each. For example, objects 3, 4, 5, 9 give two subsections,
            // 3..5 and 9.
            sort1c = new TXrefSortByGen();
            Collections.sort(state.ar, sort1c);
            int k = 1;
            int i = 0;
            int s = 1;
            // k is a 1-based list position, s is the 1-based start of the current run, and i is
            // the last object number in the run, with 0 meaning no run is open.
            while (state.ar.getCount() >= k)
            {
                if (i != 0)
                {
                    int e = k - 1;
                    // A gap in numbering closes the run ending at position k-2 (0-based). k is not
                    // advanced, so the same entry then opens the next run.
                    if (i + 1 != ((TElPDFXrefEntry)(state.ar.getItem(e))).ObjN)
                    {
                        writeSubsection(state, s - 1, k - 2);
                        i = 0;
                    }
                    else
                    {
                        i++;
                        k++;
                    }
                }
                else
                {
                    // Opens a new run at this entry. An entry whose ObjN is 0 leaves i at 0, so it
                    // is handled as if no run were open.
                    TElPDFXrefEntry ent = (TElPDFXrefEntry)((state.ar.getItem(k - 1)));
                    i = ent.ObjN;
                    s = k;
                    k++;
                }
            }
            // Flushes the last open run, because the loop only closes a run when it meets a gap.
            if (i != 0)
                writeSubsection(state, s - 1, k - 2);
        }
        else
        {         
            TXrefSortByObj sort2c1 = new TXrefSortByObj();
            sort2c = sort2c1;
            Collections.sort(state.ar, sort2c);
            int i = 0;
            // The list is sorted by object number, so duplicates of one object sit next to each
            // other. i advances only when no entry was removed.
            while (state.ar.getCount() - 1 > i)
            {
            	TElPDFXrefEntry ent = (TElPDFXrefEntry)((state.ar.getItem(i)));
                TElPDFXrefEntry ent1 = (TElPDFXrefEntry)((state.ar.getItem(i + 1)));
                if (ent1.ObjN == ent.ObjN)
                {
                    // if entries for this object differ only in generation number, then leave the one with the bigger gen number
                    if (ent1.GenN > ent.GenN)
                        state.ar.removeAt(i);
                    else
                        state.ar.removeAt(i + 1);
                }
                else
                    i++;
            }
            // Once duplicates are gone, every entry is written in a single section.
            writeAllAsASingleSection(state);
            TElPDFObject obj = getTrailer().getItemByName("XRefStm");
            // A hybrid-reference trailer key is updated to the offset of the xref stream object,
            // or dropped when there is no such stream. This keeps the trailer from pointing at a
            // stale offset.
            if (obj != null && (obj instanceof TElPDFReal))
            {
                if (FXRefStreamObj == null)
                    getTrailer().removeItemByName("XRefStm");
                else
                    ((TElPDFReal)obj).setIntValue(FXRefStreamObj.FOffset);
            }
        }

        // nothing was written after the "xref" header: emit an empty subsection
        if (state.f.getPosition() == entriesStart)
        {
            buf = null;
            buf = SBUtils.bytesOfString("0 0\r\n");
            SBStreams.streamWrite(state.f, buf);
            buf = null;
        }

        buf = null;
        buf = SBUtils.bytesOfString("trailer\r\n");
        SBStreams.streamWrite(state.f, buf);
        buf = null;

        // The trailer is serialized after all subsections, so any change made to it above has to
        // happen before this line.
        SBStreams.streamWrite(state.f, getTrailer().getData());
        if (!omitStartXref)
        {
            buf = null;
            buf = SBUtils.bytesOfString("\r\nstartxref\r\n");
            SBStreams.streamWrite(state.f, buf);
            buf = null;
            String s = "\r\nstartxref\r\n";
            buf = null;
            buf = SBUtils.bytesOfString(SBStrUtils.intToStr(offs));
            SBStreams.streamWrite(state.f, buf);
            buf = null;
            buf = null;
            buf = SBUtils.bytesOfString("\r\n%%EOF");
            SBStreams.streamWrite(state.f, buf);
            buf = null;
        }
        SBStreams.streamWrite(state.f, SBConstants.CRLFByteArray);
    }
    
    /**
     * Writes the entries as a cross-reference stream object and returns its object number, which
     * is one more than the highest object number known from the list or the trailer's Size.
     */
    protected final int writeXrefStream(TElStream stream, ArrayList list, boolean omitStartXref)
    {
        int result = 0;
        byte[] buf = new byte[0];
        TElPDFStream xrefstrm = null;
        TElPDFArray arr = null;
        String oldnewline = "";
        int offs = 0;
        int midx = 0;
        TElPDFArray wa = null;
        byte[] str = null;
        String objn = "";

        xrefstrm = new TElPDFStream(this);
        xrefstrm.fDict = new TElPDFDictionary(this);
        xrefstrm.fDict.FParent = xrefstrm;
        arr = new TElPDFArray(this);
        arr.setBetween(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(" ", (short) 0)));
        oldnewline = FNewLine;
        // FNewLine is cleared while array items are built, so the Index and W arrays come out as a
        // single line.
        FNewLine = "";
        offs = (int)stream.getPosition();
        // Each entry takes 6 bytes, matching W [1 4 1]: a type byte, a 4-byte big-endian field,
        // and a 1-byte field.
        buf = (byte[])system.fpc_setlength_dynarr_generic(buf, new byte[6], false, true);
        str = new byte[]{};

        Collections.sort(list, new TXrefSortByObj());
        try
        {
            // max obj num in the section
            int s = 0;
            for (int i = 0, stop = list.getCount() - 1; i <= stop; i++)
            {
                if (((TElPDFXrefEntry)list.getItem(i)).ObjN > s)
                    s = ((TElPDFXrefEntry)list.getItem(i)).ObjN;

                // Every entry gets its own Index pair "ObjN 1", so each one is a subsection of
                // length 1 and the numbers do not have to be contiguous.
                SBPDFCore.addIntObjectToArray(arr, ((TElPDFXrefEntry)list.getItem(i)).ObjN);
                SBPDFCore.addIntObjectToArray(arr, 1);

                switch (((TElPDFXrefEntry)list.getItem(i)).FEntryType.fpcOrdinal())
                {
                    case 0:
                    {
                        int ofs = (int)((TElPDFXrefEntry)list.getItem(i)).Ofs;
                        // Type 1 entry for an uncompressed object. For example, offset 0x01020304
                        // is stored as 01 01 02 03 04 00.
                        buf[0] = 1;
                        buf[1] = (byte)((BigInteger.valueOf(ofs).shiftRight(24)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[2] = (byte)((BigInteger.valueOf(ofs).shiftRight(16)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[3] = (byte)((BigInteger.valueOf(ofs).shiftRight(8)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[4] = (byte)((BigInteger.valueOf(ofs)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[5] = 0;
                        break;
                    }
                    case 1:
                    {
                        int strmobj = ((TElPDFXrefEntry)list.getItem(i)).FStreamObj;
                        // Type 2 entry for an object inside an object stream: the stream's object
                        // number, then the index masked to one byte, so any index above 255 wraps.
                        buf[0] = 2;
                        buf[1] = (byte)((BigInteger.valueOf(strmobj).shiftRight(24)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[2] = (byte)((BigInteger.valueOf(strmobj).shiftRight(16)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[3] = (byte)((BigInteger.valueOf(strmobj).shiftRight(8)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[4] = (byte)((BigInteger.valueOf(strmobj)).and(BigInteger.valueOf(0xFF)).intValue());
                        buf[5] = (byte)((((TElPDFXrefEntry)list.getItem(i)).FStreamIndex) & 0xFF);
                        break;
                    }
                }
                str = SBBufferUtils.sbConcatArrays(str, buf);
            }

            FNewLine = oldnewline;
            xrefstrm.setCR2(SBUtils.bytesOfString(oldnewline));


            // other trailer stuff
            for (int i = 0, stop = (int)(this.fTrailer.getCount() - 1); i <= stop; i++)
                if (SBStrUtils.compareStr(this.fTrailer.getNames(i), "Size") == 0 && (this.fTrailer.getItems(i) instanceof TElPDFReal))
                {
                    // Raises s so the new stream number does not collide with numbers implied by
                    // the existing trailer Size. For example, Size 10 means s is at least 9, which
                    // makes the stream number 10.
                    if (s < ((TElPDFReal)this.fTrailer.getItems(i)).getIntValue() - 1)
                        s = (int)((TElPDFReal)this.fTrailer.getItems(i)).getIntValue() - 1;
                }                
                else if ((SBStrUtils.compareStr(this.fTrailer.getNames(i), "Index") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "W") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "Length") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "DecodeParms") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "Filter") != 0) && (SBStrUtils.compareStr(this.fTrailer.getNames(i), "Type") != 0))
                    xrefstrm.getDict().add(this.fTrailer.getNames(i), this.fTrailer.getItems(i));

            midx = s + 1;
            
            // The xref stream also lists itself as object midx, at offset offs, using generation
            // 0.
            SBPDFCore.addIntObjectToArray(arr, midx);
            SBPDFCore.addIntObjectToArray(arr, 1);
            buf[0] = 1;
            buf[1] = (byte)((BigInteger.valueOf(offs).shiftRight(24)).and(BigInteger.valueOf(0xFF)).intValue());
            buf[2] = (byte)((BigInteger.valueOf(offs).shiftRight(16)).and(BigInteger.valueOf(0xFF)).intValue());
            buf[3] = (byte)((BigInteger.valueOf(offs).shiftRight(8)).and(BigInteger.valueOf(0xFF)).intValue());
            buf[4] = (byte)((BigInteger.valueOf(offs)).and(BigInteger.valueOf(0xFF)).intValue());
            buf[5] = 0;
            str = SBBufferUtils.sbConcatArrays(str, buf);
            xrefstrm.setStream(SBBufferUtils.cloneArray(str));
            xrefstrm.getDict().add("Index", arr);
            wa = new TElPDFArray(this);
            wa.setBetween(SBUtils.bytesOfString(AnsistringClass.CreateFromLiteralStringBytes(" ", (short)0)));
            FNewLine = "";
            SBPDFCore.addIntObjectToArray(wa, 1);
            SBPDFCore.addIntObjectToArray(wa, 4);
            SBPDFCore.addIntObjectToArray(wa, 1);
            FNewLine = oldnewline;
            xrefstrm.getDict().add("W", wa);
            SBPDFCore.addNameObjectToDictionary(xrefstrm.getDict(), "Type", "XRef");
            // Size is midx+1 because object numbers run from 0 through midx.
            SBPDFCore.addIntObjectToDictionary(xrefstrm.getDict(), "Size", midx + 1);
            xrefstrm.getDict().setRender(true);
            xrefstrm.refresh();


            // writing stuff
            objn = "";
            objn = SBStrUtils.intToStr(midx) + " 0 obj" + FNewLine;
            buf = SBUtils.bytesOfString(objn);
            SBStreams.streamWrite(stream, buf);
            buf = null;
            objn = "";
            xrefstrm.write(stream);
            String tmp3 = "endobj" + FNewLine;
            buf = SBUtils.bytesOfString(tmp3);
            SBStreams.streamWrite(stream, buf);
            buf = null;
            if (!omitStartXref)
            {
                tmp3 = "startxref" + FNewLine;
                buf = SBUtils.bytesOfString(tmp3);
                SBStreams.streamWrite(stream, buf);
                buf = null;
                String tmp4 = SBStrUtils.intToStr(offs) + FNewLine;
                buf = SBUtils.bytesOfString(tmp4);
                SBStreams.streamWrite(stream, buf);
                buf = null;
                tmp4 = "%%EOF";
                buf = SBUtils.bytesOfString(tmp4);
                SBStreams.streamWrite(stream, buf);
                buf = null;
                SBStreams.streamWrite(stream, SBConstants.CRLFByteArray);
            }

            // The object number is returned so the caller can refer to the xref stream object.
            result = midx;
        }
        finally
        {
            oldnewline = "";
            str = null;
            buf = null;
        }
        
        return result;
    }
    
}
