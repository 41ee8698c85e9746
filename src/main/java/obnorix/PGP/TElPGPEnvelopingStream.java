/*
 * Wraps input bytes in a PGP literal packet, surrounds it with the stored signature packets, and
 * pushes every produced byte to the output. initialize builds the literal entity and wires its
 * read, write, finish and temporary-stream events back to this object. It then writes either full
 * signatures or one-pass headers ahead of the data. dataAvailable is a small state machine: state
 * 0 starts the literal save, state 1 feeds input chunks through FBuffer to the literal, and state
 * 255 marks completion. Filename, timestamp, text mode and signatures must be set before
 * initialize, which copies them and writes signatures at once.
 */
package obnorix.PGP;

import java.util.Date;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.ArrayList;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElMemoryStream;
import obnorix.Base.TNotifyEvent;
import obnorix.Base.TSBBoolean;

public class TElPGPEnvelopingStream extends TElPGPStream
{
  /**
   * Name put into the literal packet; initialize replaces an empty or null value with _CONSOLE.
   */
  protected String FFilename;
  protected Date FTimestamp;
  protected TElPGPLiteral FLiteral = null;
  /**
   * Owned copies of the signatures added through addSignature; removeSignature, clearSignatures
   * and Destroy free them.
   */
  protected ArrayList FSignatures = new ArrayList();
  /**
   * When false, full signature packets are written before the literal; when true, one-pass headers
   * go before it and full signatures after it in nFinalize.
   */
  protected boolean FUseOnePassSignatures = false;
  protected boolean FTextMode = false;
  
  @Override
  public void Destroy() {
    // Frees the literal entity, each stored signature and then the list, and releases the filename
    // before the base class is torn down.
    Object[] literalRef = new Object[] { FLiteral };
    SBUtils.freeAndNil(literalRef);
    FLiteral = (TElPGPLiteral )literalRef[0];
    this.clearSignatures();
    Object[] signaturesRef = new Object[] { FSignatures };
    SBUtils.freeAndNil(signaturesRef);
    FSignatures = (ArrayList )signaturesRef[0];
    String[] filenameRef = new String[1];
    system.fpc_initialize_array_unicodestring(filenameRef,0);
    filenameRef[0] = FFilename;
    SBUtils.releaseString(filenameRef);FFilename = filenameRef[0];
    super.Destroy();
  }
  
  protected void initialize() throws ClassNotFoundException {
    // Any literal from an earlier run is freed first, so a repeated initialize starts with a fresh
    // entity.
    Object[] literalRef = new Object[] { FLiteral };
    SBUtils.freeAndNil(literalRef);
    FLiteral = (TElPGPLiteral )literalRef[0];
    FLiteral = new TElPGPLiteral();
    FLiteral.setOldPacket(FUseOldPackets);
    // The literal pulls its payload through onEntityRead and pushes encoded bytes through
    // onEntityWrite; each parameter class list must match its handler's signature for the event to
    // bind.
    TSBPGPReadEvent readEvent;
    readEvent = new TSBPGPReadEvent(this,"onEntityRead",new Class[]{ TObject.class, TObject.class, 
      Class.forName("[[B"), Integer.TYPE, 
      Class.forName("[I"), 
      TSBBoolean.class });
    FLiteral.setOnRead(readEvent);
    TSBPGPWriteEvent writeEvent;
    writeEvent = new TSBPGPWriteEvent(this,"onEntityWrite",new Class[]{ TObject.class, TObject.class, 
      Class.forName("[B"), Integer.TYPE, 
      Integer.TYPE });
    FLiteral.setOnWrite(writeEvent);
    TNotifyEvent finishEvent;
    // Fired by the literal after its last bytes; onEntityFinish then completes the envelope.
    finishEvent = new TNotifyEvent(this,"onEntityFinish",new Class[]{ TObject.class });
    FLiteral.setOnFinish(finishEvent);
    TSBPGPTemporaryStreamEvent tempStreamEvent;
    tempStreamEvent = new TSBPGPTemporaryStreamEvent(this,"onEntityTempStream",new Class[]{ TObject.class, 
      TElPGPCreateStreamEventParams.class });
    FLiteral.setOnTemporaryStream(tempStreamEvent);
    if (0 == (FFilename==null?0:FFilename.length())) {
      FFilename = "_CONSOLE";
    }
    FLiteral.setFilename(FFilename);
    FLiteral.setTimestamp(FTimestamp);
    FLiteral.setTextMode(FTextMode);
    FLiteral.setAsyncMode(true);
    FLiteral.setOldPacket(this.getUseOldPackets());
    FLiteral.setWriteFixedLength(this.getUseOldPackets());
    // State 0 makes the next dataAvailable start the literal save, so the signature packets
    // written just below precede the literal in the output.
    FState = 0;
    if (!FUseOnePassSignatures) {
      this.flushSignaturePackets();
    }
    else {
      this.flushOnePassSignaturePackets();
    }
  }
  
  protected void processBlock(byte[]  data, int offset, int size) {
    // Each call to the literal's dataAvailable drains part of FBuffer through onEntityRead, so the
    // loop runs until every appended byte has been passed on.
    this.writeToInternalBuffer(data, offset, size);
    while ((FBuffer!=null?FBuffer.length:0) > 0) {
      FLiteral.dataAvailable();
    }
  }
  
  protected void nFinalize() {
    // In one-pass mode the full signature packets belong after the literal, so they are written
    // only here, after the literal is freed.
    Object[] literalRef = new Object[] { FLiteral };
    SBUtils.freeAndNil(literalRef);
    FLiteral = (TElPGPLiteral )literalRef[0];
    if (FUseOnePassSignatures) {
      this.flushSignaturePackets();
    }
  }
  
  public void dataAvailable() {
    TSBBoolean lastChunk;
    
    lastChunk = new TSBBoolean();
    int read;
    byte[]  chunk = new byte[0];
    byte[][] chunkRef = new byte[][] {null};
    try {
      // Reset before every read so a stale end-of-input flag from an earlier call cannot reach
      // FLastChunk.
      TSBBoolean.assign(false).fpcDeepCopy(lastChunk);
      switch (FState) {
        case 0  : 
          // The first call only starts the literal save with no stream arguments; input is read
          // from the next call on.
          FLiteral.save(null, null);
          FState = 1;
          break;
        case 1  : 
          // At most 65536 bytes per call; read holds the count actually filled.
          chunk = (byte[] )system.fpc_setlength_dynarr_generic(chunk, new byte[65536], false, true);
          chunkRef[0] = chunk;
          read = this.readFromInput(chunkRef, 65536, lastChunk);
          chunk = chunkRef[0];
          FLastChunk = TSBBoolean.assign(lastChunk);
          // With input ended and nothing new, one more literal pass sees FBuffer empty with last
          // set; finish is forced only if the literal's finish event has not already set FState to
          // 255.
          if (FLastChunk && (read == 0)) {
            FLiteral.dataAvailable();
            if (FState != 255) {
              this.onEntityFinish(FLiteral);
            }
          }
          this.processBlock(chunk, 0, read);
          break;
        default: 
          break;
      }
    }
    finally {
      byte[][] releaseRef = new byte[][] { chunk };
      SBUtils.releaseArray(releaseRef);
    }
  }
  
  protected final void onEntityRead(TObject sender, TObject source, byte[][]  buffer, int maxSize, int[]  copied, TSBBoolean last) {
    // Hands the literal at most maxSize bytes from the front of FBuffer and shifts the rest down,
    // e.g. 100 buffered bytes with maxSize 64 give copied 64 and leave 36.
    copied[0] = (int)(SBUtils.min((long)(FBuffer!=null?FBuffer.length:0), (long)maxSize));
    buffer[0] = (byte[] )system.fpc_setlength_dynarr_generic(buffer[0], new byte[copied[0]], false, true);
    SBBufferUtils.sbMove(FBuffer, 0, buffer[0], 0, copied[0]);
    SBBufferUtils.sbMove(FBuffer, copied[0], FBuffer, 0, (FBuffer!=null?FBuffer.length:0) - copied[0]);
    FBuffer = (byte[] )system.fpc_setlength_dynarr_generic(FBuffer, new byte[(FBuffer!=null?FBuffer.length:0) - copied[0]], false, true);
    // last is true only once FBuffer is empty and the input has reported its final chunk, so the
    // literal does not close while data remains.
    if ((FBuffer!=null?FBuffer.length:0) != 0) {
      TSBBoolean.assign(false).fpcDeepCopy(last);
    }
    else {
      TSBBoolean.assign(FLastChunk).fpcDeepCopy(last);
    }
  }
  
  protected final void onEntityWrite(TObject sender, TObject source, byte[]  data, int offset, int size) {
    this.writeToOutput(data, offset, size);
  }
  
  protected final void onEntityFinish(TObject sender) {
    // Setting 255 first keeps dataAvailable from finishing a second time and makes later
    // dataAvailable calls do nothing.
    FState = 255;
    this.nFinalize();
    if (FOnFinish.method.code != null) {
      FOnFinish.invoke(this);
    }
    // A chained stream is notified only after the trailing signatures and the finish handler have
    // run.
    if (FPassTo!=null) {
      FPassTo.dataAvailable();
    }
  }
  
  /**
   * Stores a new signature filled from the argument by assign, so the caller keeps its own object;
   * returns the result of add_2.
   */
  public final int addSignature(TElPGPSignature signature) {
    int result;
    
    TElPGPSignature s;
    s = new TElPGPSignature();
    s.assign(signature);
    result = FSignatures.add_2(s);
    return result;
  }
  
  public final void removeSignature(int index) {
    // Any out-of-range index, including every index on an empty list, raises EElPGPException; a
    // valid entry is freed before removal.
    if ((index >= 0) && (FSignatures.getCount() > index)) {
      ((TElPGPSignature )FSignatures.getItem(index)).Free();
      FSignatures.removeAt(index);
    }
    else {
      throw new EElPGPException("Index out of bounds");
    }
  }
  
  public final void clearSignatures() {
    int last;
    int i;
    last = FSignatures.getCount() - 1;
    i = 0;
    if (last >= i) {
      do {
        ((TElPGPSignature )FSignatures.getItem(i)).Free();
        i++;
      } while (!(last == i - 1));
    }
    FSignatures.clear();
  }
  
  public final TElPGPSignature getSignature(int index) {
    TElPGPSignature result;
    
    // Returns the stored object itself, still owned and freed by this stream.
    if ((index >= 0) && (FSignatures.getCount() > index)) {
      result = (TElPGPSignature )FSignatures.getItem(index);
    }
    else {
      throw new EElPGPException("Index out of bounds");
    }
    return result;
  }
  
  public final int getSignatureCount() {
    int result;
    
    result = FSignatures.getCount();
    return result;
  }
  
  protected final void flushSignaturePackets() {
    byte[]  data = new byte[0];
    TElMemoryStream str;
    str = new TElMemoryStream();
    try {
      {
        int last;
        int i;
        last = FSignatures.getCount() - 1;
        i = 0;
        // Signatures are saved in list order into one memory stream and written in a single
        // writeToOutput call; an empty list writes zero bytes.
        if (last >= i) {
          do {
            ((TElPGPSignature )FSignatures.getItem(i)).saveToStream(str);
            i++;
          } while (!(last == i - 1));
        }
      }
      data = (byte[] )system.fpc_setlength_dynarr_generic(data, new byte[(int)(str.getLength())], false, true);
      str.setPosition((long)0);
      str.read(data, 0, (data!=null?data.length:0));
      this.writeToOutput(data, 0, (data!=null?data.length:0));
    }
    finally {
      Object[] streamRef = new Object[] { str };
      SBUtils.freeAndNil(streamRef);
      str = (TElMemoryStream )streamRef[0];
      byte[][] dataRef = new byte[][] { data };
      SBUtils.releaseArray(dataRef);
    }
  }
  
  protected final void flushOnePassSignaturePackets() throws ClassNotFoundException {
    byte[]  data = new byte[0];
    TElMemoryStream str;
    str = new TElMemoryStream();
    try {
      {
        int index;
        boolean hasMore;
        index = FSignatures.getCount() - 1;
        if (index >= 0) {
          // written from the last signature down to the first; only the first is flagged as final
          do {
            // E.g. three signatures are written at indices 2, 1, 0 with hasMore true, true, false.
            hasMore = index != 0;
            ((TElPGPSignature )FSignatures.getItem(index)).saveOnePassToStream(str, hasMore);
            index--;
          } while (index >= 0);
        }
      }
      data = (byte[] )system.fpc_setlength_dynarr_generic(data, new byte[(int)(str.getLength())], false, true);
      str.setPosition((long)0);
      str.read(data, 0, (data!=null?data.length:0));
      this.writeToOutput(data, 0, (data!=null?data.length:0));
    }
    finally {
      Object[] streamRef = new Object[] { str };
      SBUtils.freeAndNil(streamRef);
      str = (TElMemoryStream )streamRef[0];
      byte[][] dataRef = new byte[][] { data };
      SBUtils.releaseArray(dataRef);
    }
  }
  static {
    fpc_init_typed_consts_helper();
  }
  public static void fpc_init_typed_consts_helper() {
  }
  
  public String getFilename() {
    return FFilename;
  }
  
  public boolean getTextMode() {
    return FTextMode;
  }
  
  public Date getTimestamp() {
    return FTimestamp;
  }
  
  public boolean getUseOnePassSignatures() {
    return FUseOnePassSignatures;
  }
  
  public void setFilename(String value) {
    FFilename = value;
  }
  
  public void setTextMode(boolean value) {
    FTextMode = value;
  }
  
  public void setTimestamp(Date value) {
    FTimestamp = value;
  }
  
  public void setUseOnePassSignatures(boolean value) {
    FUseOnePassSignatures = value;
  }
}
