/*
 * Reads XML source one character at a time from the document's codec, keeps the current character
 * in fLast and its stream position in fLastPos, and lets callers match, collect or skip text from
 * there. Strings given to pushData are read ahead of the stream, newest live entry first, until
 * each is used up. checkFor, checkForMulti and untilString look ahead and then rewind when needed,
 * restoring the stream through setSPos and the pushed entries through their StoredPos copies. The
 * collecting scanners build their results in a shared 10240-char buffer through bufInit,
 * bufAddChar and bufFlush. Output goes to fOEnc when one is set, otherwise to the input codec.
 * initStream must run before any reading, because it selects the codec and makes the first
 * character current.
 */
package obnorix.XML;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBRandom;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;

public class TElXMLParser extends TObject 
{

  
  /**
   * Document whose fEnc codec initStream frees and replaces with the detected one.
   */
  protected TElXMLDOMDocument fDoc;
  //output codec; when null, writes go to fDocEnc
  protected TElXMLCodec fOEnc;
  /**
   * Input codec; every stream position used here comes from its getSPos.
   */
  protected TElXMLCodec fDocEnc;
  /**
   * When true, nextChar turns a CR or a CR LF pair from the stream into one LF.
   */
  protected boolean FNormalizeNEL;
  /**
   * Chunk buffer for the collecting scanners; fBufPtr counts the filled chars, and bufFlush
   * appends fBuf[0..fBufPtr) to the target string.
   */
  protected char[] fBuf;
  protected int fBufPtr;
  
  /**
   * Stream position before fLast was read, so setSPos(fLastPos) followed by nextChar reads fLast
   * again; characters taken from pushed data leave it unchanged.
   */
  protected long fLastPos;
  protected char fLast;
  /**
   * Set when a scan keeps fLast while the stream is at its end, since no later char replaces it; a
   * stream read in nextChar clears it.
   */
  protected boolean FLastCharUsed;
  /**
   * Stack of TPushedData, created by the first pushData call and read before the stream.
   */
  protected ArrayList FPushedList;
  
  static
  {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Fills the character property table when needed before any getWhile or getUntil lookup, then
   * takes the document's current codec as input.
   */
  public TElXMLParser(TElXMLDOMDocument doc, boolean AutoInitStream, String AStream, boolean NormalizeNEL)
  {
    if (!SBXMLCore.XMLCharPropsInitialized)
    {
      SBXMLCore.initializeXMLCharProps();
    }
    SBRandom.sbRndSeed(SBUtils.emptyArray());
    fDoc = doc;
    fOEnc = null;
    fDocEnc = fDoc.fEnc;    
    FNormalizeNEL = NormalizeNEL;
    //work buffer used by bufAddChar and bufFlush
    fBuf = new char[0];
    fBufPtr = 0;
    		
    fLastPos = 0; 
    
    FLastCharUsed = false;
    FPushedList = null;
    // When AutoInitStream is false, fLast stays unread until the caller runs initStream.
    if (AutoInitStream)
    {
      initStream(AStream);
    }
  }
  
  
  
  /**
   * Frees every pushed entry and then the list, releases the buffer and drops the references; the
   * codecs are not freed here.
   */
  @Override
  public void Destroy() 
  {
    if (FPushedList != null)
    {
      clearPushedList();
	    // freeAndNil takes a one-element array so it can set the reference to nil, which is then
	    // copied back into the field.
	    Object[] temp = new Object[1];
	    temp[0] = FPushedList;
	    SBUtils.freeAndNil(temp);
	    FPushedList = (ArrayList)temp[0];
	  }
	
    char[][]  p;
    p = new char[1][];
    system.fpc_initialize_array_dynarr(p,0);
    p[0] = fBuf;
	  SBUtils.releaseArray(p);
	  fBuf = p[0];
    fDoc = null;
    fOEnc = null;
    fDocEnc = null;
	  super.Destroy();
	}
	
  /**
   * Frees entries from first to last, nulls each slot, then empties the list; FPushedList must not
   * be null.
   */
  protected final void clearPushedList()
  {
    int i = FPushedList.getCount() - 1;
    if (i >= 0)
    {
      int myCounter = -1;
      do
      {
        myCounter++;
        ((TPushedData)FPushedList.getItem(myCounter)).Free();
        FPushedList.setItem(myCounter,null);
      }
      while (i > myCounter);
    }
    FPushedList.clear();
	  return;
	}
	
  /**
   * detect picks a codec for the stream, the old codec moves its state to it through migrateTo and
   * is then freed through fDoc.fEnc, and the new one is installed in the document and the parser.
   * nextChar then makes the first character current.
   */
  public final void initStream(String Stream)
  {
    TElXMLCodec Enc = fDocEnc.detect(Stream);
    Enc.setStream(null);
    fDocEnc.migrateTo(Enc);
    // Right after construction fDocEnc and fDoc.fEnc are the same object, so the field is cleared
    // before that object is freed.
    fDocEnc = null;
    Object[] temp = new Object[1];
    temp[0] = fDoc.fEnc;
    SBUtils.freeAndNil(temp);
    TElXMLCodec o = (TElXMLCodec)temp[0];
    fDoc.fEnc = o;
    fDocEnc = Enc;
    fDoc.fEnc = fDocEnc;
    nextChar();
  }
  
  /**
   * Always throws EXMLDOMSyntax with code 725042 and the int stream position as context; the
   * message gives that position in decimal and in hex, followed by msg.
   */
  public final void raiseExc(String msg)
  {
    int fCtx = (int)fDocEnc.getSPos();
    String[] temp = new String[1];
    system.fpc_initialize_array_unicodestring(temp,0);
    temp[0] = "";
    String o1 = "XML parse error at position ";
    String p2 = SBStrUtils.intToStr(fDocEnc.getSPos());
    String o3 = " (0x";
    String p4 = SBUtils.intToHex((int)fDocEnc.getSPos(),0);
    String o5 = "): ";
    String o6 = msg;
    
    temp[0] = o1+p2+o3+p4+o5+o6;
	  throw new EXMLDOMSyntax(725042, fCtx, temp[0]);
	}
	
  /**
   * Reports only the end of the stream; unread pushed data is not taken into account.
   */
  public final boolean seof()
  {
	  return fDocEnc.getSEOF();
	}
  
  /**
   * The newest pushed entry with unread data supplies fLast; fLastPos and FLastCharUsed are then
   * left unchanged. The codec is read only after every pushed entry is used up.
   */
  public final void nextChar()
  {
    if (FPushedList != null)
    {
      int i = FPushedList.getCount() - 1;
      if (i >= 0)
      {
        //take the next char from the most recent pushed data that is not exhausted
        do
        {
          TPushedData pd = (TPushedData)FPushedList.getItem(i);
          // LastPos is set on each entry visited, used up or not, so checkFor and checkForMulti
          // can save it as StoredPos and rewind to it later.
          pd.LastPos = pd.Pos;
          int d_len = 0;
          if (pd.Data != null)
          {
        	  d_len = pd.Data.length();
          }
          if (d_len > pd.Pos)
          {
        	  {
        		  fLast = pd.Data.charAt(pd.Pos);
        		  pd.Pos = pd.Pos + 1;
        	  };
            return;
          }
        }
        while (--i >= 0);
      }
    }
    // The position is taken before the read, so it names the place of the new fLast.
    fLastPos = fDocEnc.getSPos();
    fLast = fDocEnc.nextChar();
    FLastCharUsed = false;
    // For CR LF both chars are consumed; for CR followed by X the stream is set back to X. Either
    // way fLast becomes LF, and a CR at the end of the stream also becomes LF.
    if (FNormalizeNEL && fLast == (char) 13 /*CR*/)
    {
      if (!seof())
      {
        long Pos = getSPos();
        //Handle case when CR is followed by LF
        fLast = fDocEnc.nextChar();
        if (fLast != (char) 10 /*LF*/)
        {
          setSPos(Pos);
        }
      }
      fLast = (char) 10 /*LF*/;
    }
    return;
  }
  
  
  /**
   * Pushes without a marker, which skips the duplicate check; the result is dropped.
   */
  public final void pushData(String AData)
  {
    pushData(AData,"");
  }

  
  /**
   * Returns false and pushes nothing when Marker is non-empty and equals the marker of an entry
   * before the first used-up trailing entry. Otherwise the text becomes the next source of
   * characters.
   */
  public final boolean pushData(String AData, String Marker)
  {
    if (FPushedList == null)
    {
      FPushedList = new ArrayList();
    }
    //skip trailing entries whose data has been fully read
    int count = FPushedList.getCount();
    // On exit count is the number of entries up to and including the last one with unread data;
    // every entry from count onward is used up.
    while (count > 0)
    {
      int i = count - 1;
      int d_len = 0;
      if (((TPushedData)FPushedList.getItem(i)).Data != null)
      {
        d_len = ((TPushedData)FPushedList.getItem(i)).Data.length();
      }
      if (d_len > ((TPushedData)FPushedList.getItem(i)).Pos)
      {
        break;
      }
      count = i;
    }
    
    int d_mlen = 0;
    if (Marker != null)
    {
      d_mlen = Marker.length();
    }
    if (d_mlen > 0)
    {
      int i = count - 1;
      if (i >= 0)
      {
        int myCounter = -1;
        do
        {
          myCounter++;
          //this marker is already pushed
          if (system.fpc_unicodestr_compare_equal(
        		  ((TPushedData)FPushedList.getItem(myCounter)).Marker,
        		  Marker) == 0)
          {
            return false;
          }
        }
        while (i > myCounter);
      }
    }
    // Used-up trailing entries exist: all of them but the first are freed, and that one is reused.
    // For example, with five entries and count 2, entries 4 and 3 are removed and entry 2 takes
    // the new data.
    if (FPushedList.getCount() != count)
    {
      while (FPushedList.getCount() - 1 > count)
      {
    	  {
    		  ((TPushedData)FPushedList.getItem(FPushedList.getCount() - 1)).Free();
    		  FPushedList.removeAt(FPushedList.getCount() - 1);
    	  };
      }
      //take last data, fill it, do not create
      TPushedData pd = (TPushedData)FPushedList.getItem(FPushedList.getCount() - 1);
      pd.Data = AData;
      pd.Marker = Marker;
      pd.Pos = 0;
      pd.LastPos = 0;
      pd.StoredPos = 0;
    }
    else
    {
      TPushedData pd = new TPushedData();
      pd.Data = AData;
      pd.Marker = Marker;
      pd.Pos = 0;
      FPushedList.add_2(pd);
    }
    // When fLast came from the stream, this rewinds to it so that it is read again after the
    // pushed text is used up; nextChar makes the first pushed char current.
    setSPos(getLastPos());
    nextChar();
    return true;
  }
  
  /**
   * Reads the codec's position only; pushed entries keep their own Pos.
   */
  public long getSPos()
	{
		return fDocEnc.getSPos();
	}
  
  
	public void setSPos(long value)
	{
		fDocEnc.setSPos(value);
	}
  
  
  
  /**
   * The first char must pass isXMLnmtok1; getWhile(128) then adds the following chars whose
   * property flags include bit 128. On false, nm and the position stay as they were.
   */
  public final boolean getNMtok(String[] nm)
  {
    boolean result = false;
    if (SBXMLCore.isXMLnmtok1(fLast))
    {
      nm[0] = system.fpc_uchar_to_unicodestr(fLast);
      nextChar();
      String[] temp = new String[1];
      system.fpc_initialize_array_unicodestring(temp,0);
      temp[0] = nm[0];
      temp[0] = temp[0] + getWhile(128);
      nm[0] = temp[0];
      result = true;
    }
    return result;
  }
  
  /**
   * Returns true if at least one blank was passed. At the end of the stream the last blank stays
   * current.
   */
  public final boolean skipBlank()
  {
    boolean result = false;
    while (SBXMLCore.isXMLblank(fLast) && !seof())
    {
      nextChar();
      result = true;
    }
    return result;
  }
  
  
  public final void expectBlank()
  {
    if (!skipBlank())
    {
      raiseExc("blanks expected");
    }
  }
  
  
  /**
   * On success checkFor has consumed S; on failure it has already rewound before the exception is
   * raised.
   */
  public final void expectString(String S)
  {
    if (!checkFor(S, false))
    {
      String[] temp = new String[1];
      system.fpc_initialize_array_unicodestring(temp,0);
      temp[0] = "";
      String o1 = "got unexpected string instead of '";
      String o2 = S;
      String o3 = "'";
      temp[0] = o1+o2+o3; 
      raiseExc(temp[0]);
    }
  }
  
  /**
   * Matches several entries of SBXMLCore.ExpectationsArray at once, one char per round, and
   * returns the index of the last one completed (the longest), or -1. The mask holds one bit per
   * entry of A, so A must have fewer than 32 entries. For example, with entries "ab" and "abcd"
   * and input "abce", "ab" completes at 'b', "abcd" fails at 'e', and the stream is set back so
   * 'c' is current.
   */
  public final int checkForMulti(int[] A, boolean AutoReset)
  {
    int len = 0;
    if (A != null)
    {
      len = A.length;
    }
    //one bit per expectation that is still a candidate
    int StackVal = (1 << len) - 1;
    long lastPos = getLastPos();
    if (FPushedList != null)
    {
      int i = FPushedList.getCount() - 1;
      if (i >= 0)
      {
        int myCounter = -1;
        do
        {
          myCounter++;
          //remember pushed data positions so they can be restored
          ((TPushedData)FPushedList.getItem(myCounter)).StoredPos = ((TPushedData)FPushedList.getItem(myCounter)).LastPos;
        }
        while (i > myCounter);
      }
    }
    int res = -1;
    long resPos = 0;
    int matchLen = 1;
    // fStop stays true when no remaining candidate matched the current char, which ends the scan.
    while (StackVal > 0)
    {
      boolean fStop = true;
      for (int i = 0; i < len; i++)
      {
        int bit2check = 1 << i;
        if ((StackVal & bit2check) > 0)
        {
          // & 0xFF reads the stored length as an unsigned byte.
          if ((SBXMLCore.ExpectationLengthArray[A[i]] & 0xFF) >= matchLen &&
            SBXMLCore.ExpectationsArray[A[i]].charAt(matchLen - 1) == fLast)
          {
            fStop = false;
            //check if match is completed
            if ((SBXMLCore.ExpectationLengthArray[A[i]] & 0xFF) == matchLen)
            {
              StackVal = StackVal &~(bit2check);
              resPos = getSPos();
              res = A[i];
            }
          }
          else
          {
            StackVal = StackVal &~(bit2check);
          }
        }
      }
      if (fStop || seof())
      {
        break;
      }
      matchLen++;
      nextChar();
    }
    // The stream goes back to lastPos and each pushed entry back to StoredPos, so nextChar makes
    // the char that was current on entry current again.
    if (AutoReset || (res == -1))
    {
      setSPos(lastPos);
      if (FPushedList != null)
      {
        int i = FPushedList.getCount() - 1;
        if (i >= 0)
        {
          int myCounter = -1;
          do
          {
            myCounter++;
            ((TPushedData)FPushedList.getItem(myCounter)).Pos = ((TPushedData)FPushedList.getItem(myCounter)).StoredPos;
          }
          while (i > myCounter);
        }
      }
      nextChar();
    }
    else
    {
      // A char past the match may have been read; setting the stream to resPos leaves the char
      // right after the matched text current.
      if (res >= 0)
      {
        if (getLastPos() > resPos)
        {
          setSPos(resPos);
          nextChar();
        }
      }
    }
    return res;
  }
  
  
  /**
   * Compares Expectation with the chars from fLast on. A match consumes it unless AutoReset is
   * set; a mismatch always restores the stream and the pushed positions. A null or empty
   * Expectation returns false and rewinds.
   */
  public final boolean checkFor(String Expectation, boolean AutoReset)
  {
    long lastPos = getLastPos();
    int i = 0;
    if (FPushedList != null)
    {
      i = FPushedList.getCount() - 1;
      if (i >= 0)
      {
        int myCounter = -1;
        do
        {
          myCounter++;
          //remember pushed data positions so they can be restored
          ((TPushedData)FPushedList.getItem(myCounter)).StoredPos = ((TPushedData)FPushedList.getItem(myCounter)).LastPos;
        }
        while (i > myCounter);
      }
    }

    
    boolean result = false;
    int i2 = 0;
    if (Expectation != null)
    {
      i2 = Expectation.length();
    }
    i = 0;
    if (i2 >= 1)
    {
      int myCounter = -1;
      do
      {
        myCounter++;
        if (Expectation.charAt(myCounter) != fLast)
        {
          break;
        }
        // At the end of the stream a match counts only when this was the last char of Expectation,
        // and that char is then marked as used.
        if (!seof())
        {
          nextChar();
        }
        else
        {
          int d_len = 0;
          if (Expectation != null)
          {
            d_len = Expectation.length();
          }
          if (d_len == (i + 1))
          {
            FLastCharUsed = true;
          }
          else
          {
            break;
          }
        }
        i++;
      }
      while (!(i2 <= i));
      if (i2 <= i)
      {
        result = true;
      }
    }
    
    if (AutoReset || !result)
    {
      setSPos(lastPos);
      if (FPushedList != null)
      {
        i = FPushedList.getCount() - 1;
        if (i >= 0)
        {
          int myCounter = -1;
          do
          {
            myCounter++;
            ((TPushedData)FPushedList.getItem(myCounter)).Pos = ((TPushedData)FPushedList.getItem(myCounter)).StoredPos;
          }
          while (i > myCounter);
        }
      }
      nextChar();
    }
    return result;
  }
  
  
  
  /**
   * Sizes the buffer to 10240 chars and sets fBufPtr and tgt to empty. Each collecting scanner
   * calls it first, and bufAddChar needs a non-empty buffer.
   */
  public final void bufInit(String[] tgt)
  {
    fBuf = (char[])system.fpc_setlength_dynarr_generic(fBuf, new char[10240], false, true);
    fBufPtr = 0;
    tgt[0] = "";
    return;
  }

  
  /**
   * When the buffer is full, its contents are first appended to tgt, so a result of any length
   * grows in 10240-char steps.
   */
  public final void bufAddChar(String[] tgt, char C)
  {
    int blen = 0;
    if (fBuf != null)
    {
      blen = fBuf.length;
    }
    if (blen <= fBufPtr)
    {
      String[] temp = new String[1];
      system.fpc_initialize_array_unicodestring(temp,0);
      temp[0] = tgt[0];
      bufFlush(temp);
      tgt[0] = temp[0];
    }
    fBuf[fBufPtr] = C;
    fBufPtr = fBufPtr + 1;
    return;
  }
  
  
  public final void bufFlush(String[] tgt)
  {
    String[] temp = new String[1];
    system.fpc_initialize_array_unicodestring(temp,0);
    temp[0] = tgt[0];
    temp[0] = temp[0] + new String(fBuf, 0, fBufPtr);
    tgt[0] = temp[0];
    fBufPtr = 0;
    return;
  }
  
  
  /**
   * Leaves a zero-length buffer, so bufInit must run before bufAddChar is used again.
   */
  public final void bufFree()
  {
    fBuf = new char[0];
    fBufPtr = 0;
    return;
  }
  
  
  
  
  /**
   * Collects every char read until Expectation, which must be non-empty, has been matched. For
   * "]]>" and input "a]]>b" it returns "a" with 'b' current, or with AutoReset ']' current. If the
   * stream ends first, the stream is set back to StartPos and the collected text is still
   * returned.
   */
  public final String untilString(String Expectation, boolean AutoReset)
  {
    String[] tgt = new String[1];
    system.fpc_initialize_array_unicodestring(tgt,0);
    String matched = "";
    tgt[0] = "";
    bufInit(tgt);
    String temp1 = tgt[0];
    int StartPos = (int)getLastPos();
    int N = 0;
    int nextPos = -1;
    do
    {
      if (Expectation.charAt(N) != fLast)
      {
        if ((matched == null ? 0 : matched.length()) > 0)
        {
          //shorten the partial match until it is a prefix of Expectation again
          String[] temp = new String[1];
          system.fpc_initialize_array_unicodestring(temp,0);
          temp[0] = matched;
          system.fpc_unicodestr_concat(temp, matched, system.fpc_uchar_to_unicodestr(fLast));
          matched = temp[0];

          while ((matched == null ? 0 : matched.length()) > 0)
          {
            matched = SBStrUtils.stringSubstring(matched,2);
            if (SBStrUtils.stringStartsWith(Expectation, matched))
            {
              break;
            }
            N = N - 1;
          }
          if (N < 0)
          {
            N = 0; 
          }
        }
        else
        {
          N = 0;
        }
      }
      else
      {
        if (N == 0)
        {
          // Records where the current match attempt began, which AutoReset uses to leave
          // Expectation unread.
          nextPos = (int)getLastPos();
        }
        String[] temp = new String[1];
        system.fpc_initialize_array_unicodestring(temp,0);
        temp[0] = matched;
        system.fpc_unicodestr_concat(temp, matched, system.fpc_uchar_to_unicodestr(fLast));
        matched = temp[0];
        N = N + 1;
      }
      String[] temp = new String[1];
      system.fpc_initialize_array_unicodestring(temp,0);
      temp[0] = temp1;
      bufAddChar(temp, fLast);
      temp1 = temp[0];
      if (seof())
      {
        FLastCharUsed = true;
        break;
      }
      nextChar();
    }
    while ((Expectation == null ? 0 : Expectation.length()) > N);
    String[] temp = new String[1];
    system.fpc_initialize_array_unicodestring(temp,0);
    temp[0] = temp1;
    bufFlush(temp);
    temp1 = temp[0];
    if ((Expectation == null ? 0 : Expectation.length()) <= N)
    {
      //found: cut the expectation off the collected text
      String[] temp2 = new String[1];
      system.fpc_initialize_array_unicodestring(temp2,0);
      temp2[0] = temp1;
      int e_len = Expectation == null ? 0 : Expectation.length();
      // Cuts Expectation's length off the end of the collected text, leaving only what came before
      // it.
      system.fpc_unicodestr_setlength(temp2, (temp1 == null ? 0 : temp1.length()) - e_len);
      temp1 = temp2[0];
      if (AutoReset && (nextPos > -1))
      {
        setSPos(nextPos);
        nextChar();
      }
    }
    else
    {
      setSPos(StartPos);
      nextChar();
    }
    return temp1;
  }
  
  
  /**
   * Same search as untilString but nothing is collected. When found, the char after Expectation is
   * current; when the stream ends first, the stream is set back to StartPos.
   */
  public final void untilStringSkip(String Expectation)
  {
    int StartPos = (int)getLastPos();
    int N = 0;
    String T = "";
    do
    {
      if (Expectation.charAt(N) != fLast)
      {
        if ((T == null ? 0 : T.length()) > 0)
        {
          //shorten the partial match until it is a prefix of Expectation again
          String[] temp = new String[1];
          system.fpc_initialize_array_unicodestring(temp,0);
          temp[0] = T;
          system.fpc_unicodestr_concat(temp, T, system.fpc_uchar_to_unicodestr(fLast));
          T = temp[0];
          while ((T == null ? 0 : T.length()) > 0)
          {
            T = SBStrUtils.stringSubstring(T,2);
            if (SBStrUtils.stringStartsWith(Expectation, T))
            {
              break;
            }
            N = N - 1;
          }
          if (N < 0)
          {
            N = 0; 
          }
        }
        else
        {
          N = 0;
        }
      }
      // Rechecks the current char against the reduced N, so a char that broke one partial match
      // can begin the next, as the third ']' in "]]]>" does.
      if (Expectation.charAt(N) == fLast)
      {
        String[] temp = new String[1];
        system.fpc_initialize_array_unicodestring(temp,0);
        temp[0] = T;
        system.fpc_unicodestr_concat(temp, T, system.fpc_uchar_to_unicodestr(fLast));
        T = temp[0];
        N = N + 1;
      }
      if (seof())
      {
        FLastCharUsed = true;
        break;
      }
      nextChar();
    }
    while ((Expectation == null ? 0 : Expectation.length()) > N);
    if ((Expectation == null ? 0 : Expectation.length()) > N)
    {
      setSPos(StartPos);
      nextChar();
    }
    
    return;
  } 
  
  
  /**
   * Collects chars while VF accepts them and stops with the first rejected char current. At the
   * end of the stream the last char is kept and marked as used.
   */
  public final String getWhile(TElXMLValidationFunc VF)
  {
    String[] tgt = new String[1];;
    system.fpc_initialize_array_unicodestring(tgt,0);
    tgt[0] = ""; 
    bufInit(tgt);
    boolean p = VF.invoke(fLast);
    while (p)
    {
      String[] temp = new String[1];
      system.fpc_initialize_array_unicodestring(temp,0);
      temp[0] = tgt[0];
      bufAddChar(temp, fLast);
      tgt[0] = temp[0];
      if (seof())
      {
        FLastCharUsed = true;
        break;
      }
      nextChar();
      p = VF.invoke(fLast);
    }
    String[] temp = new String[1];
    system.fpc_initialize_array_unicodestring(temp,0);
    temp[0] = tgt[0];
    bufFlush(temp);
    tgt[0] = temp[0];
    return tgt[0];
  }
  
  
  
  /**
   * A char passes when any bit of VF is set in its entry of XMLCharProps, which is indexed by the
   * char code.
   */
  public final String getWhile(int VF)
  {
    String[] tgt = new String[1];
    system.fpc_initialize_array_unicodestring(tgt,0);
    tgt[0] = ""; 
    bufInit(tgt);
    boolean p = ((SBXMLCore.XMLCharProps[fLast]&(VF)) > 0);
    while (p)
    {
      String[] temp = new String[1];
      system.fpc_initialize_array_unicodestring(temp,0);
      temp[0] = tgt[0];
      bufAddChar(temp, fLast);
      tgt[0] = temp[0];
      if (seof())
      {
        FLastCharUsed = true;
        break;
      }
      nextChar();
      p = ((SBXMLCore.XMLCharProps[fLast]&(VF)) > 0);
    }
    String[] temp = new String[1];
    system.fpc_initialize_array_unicodestring(temp,0);
    temp[0] = tgt[0];
    bufFlush(temp);
    tgt[0] = temp[0];
    return tgt[0];
  }
  
  
  /**
   * Inverse of getWhile: collects chars until VF accepts one, which stays current.
   */
  public final String getUntil(TElXMLValidationFunc VF)
  {
    String[] tgt = new String[1];
    system.fpc_initialize_array_unicodestring(tgt,0);
    tgt[0] = "";
    
    bufInit(tgt);
    boolean p = !VF.invoke(fLast);
    while (p)
    {
      String[] temp = new String[1];
      system.fpc_initialize_array_unicodestring(temp,0);
      temp[0] = tgt[0];
      bufAddChar(temp, fLast);
      tgt[0] = temp[0];
      if (seof())
      {
        FLastCharUsed = true;
        break;
      }
      nextChar();
      p = !VF.invoke(fLast);
    }
    String[] temp = new String[1];
    system.fpc_initialize_array_unicodestring(temp,0);
    temp[0] = tgt[0];
    bufFlush(temp);
    tgt[0] = temp[0];
    return tgt[0];
  }
  
  
  /**
   * Collects until a char has any bit of VF set in XMLCharProps.
   */
  public final String getUntil( int VF)
  {
    String[] tgt = new String[1];
    system.fpc_initialize_array_unicodestring(tgt,0);
    tgt[0] = ""; 
    bufInit(tgt);
    boolean p = ((SBXMLCore.XMLCharProps[fLast]&(VF)) == 0);
    while (p)
    {
      String[] temp = new String[1];
      system.fpc_initialize_array_unicodestring(temp,0);
      temp[0] = tgt[0];
      bufAddChar(temp, fLast);
      tgt[0] = temp[0];
      if (seof())
      {
        FLastCharUsed = true;
        break;
      }
      nextChar();
      p = ((SBXMLCore.XMLCharProps[fLast]&(VF)) == 0);
    }
    String[] temp = new String[1];
    system.fpc_initialize_array_unicodestring(temp,0);
    temp[0] = tgt[0];
    bufFlush(temp);
    tgt[0] = temp[0];
    return tgt[0];
  }
  
  
  
  /**
   * Advances without collecting until VF accepts the current char or the stream ends.
   */
  public final void getUntilSkip(TElXMLValidationFunc VF)
  {
    boolean p = !VF.invoke(fLast);
    while (p)
    {
      if (seof())
      {
        FLastCharUsed = true;
        break;
      }
      nextChar();
      p = !VF.invoke(fLast);
    }
    
  }
  
  /**
   * Advances until the current char has any bit of VF set, or the stream ends.
   */
  public final void getUntilSkip(int VF)
  {
    boolean p = (((SBXMLCore.XMLCharProps[fLast])&VF) == 0);
    while (p)
    {
      if (seof())
      {
          FLastCharUsed = true;
          break;
      }
      nextChar();
      p = (((SBXMLCore.XMLCharProps[fLast])&VF) == 0);
    }
    
  }
  
  
  
  
  /**
   * Sends each char to fOEnc when it is set, otherwise to the input codec; null or empty Data
   * writes nothing.
   */
  public final void write(String Data)
  {
    int i = 0;
    if (Data == null)
    {
      i = 0;
    }
    else
    {
      i = Data.length();
    }
    if (i < 1)
    {
      return;
    }
    int myCounter = -1;
    do
    {
      myCounter++;
      if (fOEnc == null)
      {
        fDocEnc.writeChar(Data.charAt(myCounter));
      }
      else
      {
        fOEnc.writeChar(Data.charAt(myCounter));
      }
    }
    while (i > myCounter + 1);
  }
  
  
  public final void write(char Char)
  {
    if (fOEnc == null)
    {
      fDocEnc.writeChar(Char);
    }
    else
    {
      fOEnc.writeChar(Char);
    }
    return;
  }
    
 
  public final void writeTextElement(String Text)
  {
    if (fOEnc == null)
    {
      fDocEnc.writeTextElement(Text);
    }
    else
    {
      fOEnc.writeTextElement(Text);
    }
  }
  
  /**
   * Leaves every field at its Java default, without a document, codec or buffer.
   */
  public TElXMLParser()
  {
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  
  /**
   * The char that every matching and collecting method tests next.
   */
  public char getLast()
	{
		return fLast;
	}
  
  
  public long getLastPos()
	{
		return fLastPos;
	}
  
  public boolean getNormalizeNEL()
	{
		return FNormalizeNEL;
	}
  
  
  /**
   * Affects only chars read from the stream afterwards.
   */
  public void setNormalizeNEL(boolean value)
	{
	  FNormalizeNEL = value;
	}
  
  
  public TElXMLCodec getOEnc()
	{
		return fOEnc;
	}
  
  
  /**
   * A non-null codec redirects every write method to it; null sends output back to the input
   * codec.
   */
  public void setOEnc(TElXMLCodec value)
	{
    fOEnc = value;
	}
  
  
}
