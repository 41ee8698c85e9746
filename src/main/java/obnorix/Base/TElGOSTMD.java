/*
 * Computes a 32-byte digest from a GOST block cipher built on the inherited cipher and S-box.
 * update hands the input to the inherited process_Data, which calls hash_Block by name for each
 * full 32-byte block. hash_Block compresses the block into the running hash fH, adds it into the
 * checksum fSum and counts its bytes in fTotalLen. final__2 then handles the leftover bytes in
 * fTail (fTailLen of them), a block holding the bit length, and finally the checksum, and returns
 * fH. reset must run before the first update of a new message; calculate does reset, update and
 * final__2 in that order.
 */
package obnorix.Base;

public class TElGOSTMD extends TElGOSTBase
{
	/**
	 * Bytes hashed so far, counted per full block and then per tail; final__2 turns it into a bit
	 * count.
	 */
	protected long fTotalLen;
	/**
	 * Output of the per-block encryption of fH, then mixed with fM and fH; its final value becomes
	 * the new fH.
	 */
	protected byte[] fS;
	protected byte[] fH;
	protected byte[] fM;
	protected byte[] fU;
	protected byte[] fV;
	/**
	 * Holds fU xor fV, the input that transform_P turns into each cipher key.
	 */
	protected byte[] fW;
	protected byte[] fTmp;
	/**
	 * Running checksum of every hashed block, compressed last in final__2.
	 */
	protected byte[] fSum;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public TElGOSTMD() 
	{
		// Uses the S-box from the CryptoPro parameter set when no table is given.
		this(makeSubstBlock(TElGOSTMD.class, SBGOSTCommon.SB_GOSTR3411_94_CryptoProParamSet));
	}
	

	public TElGOSTMD(byte[][] aParamSet) 
	{
		super(aParamSet);
		
		// Sets up the shared table C that process_Block xors into fU during key generation.
		SBGOST341194.init_C();
		byte[][] sRef = new byte[1][];
		sRef[0] = fS;
		// Each working buffer is resized to 32 bytes through a one-element holder, because
		// setLength_BA hands back the array in the holder rather than returning it.
		setLength_BA(getClass(),sRef, 32);
		fS = sRef[0];
		byte[][] hRef = new byte[1][];
		hRef[0] = fH;
		setLength_BA(getClass(),hRef, 32);
		fH = hRef[0];
		byte[][] mRef = new byte[1][];
		mRef[0] = fM;
		setLength_BA(getClass(),mRef, 32);
		fM = mRef[0];
		byte[][] uRef = new byte[1][];
		uRef[0] = fU;
		setLength_BA(getClass(),uRef, 32);
		fU = uRef[0];
		byte[][] vRef = new byte[1][];
		vRef[0] = fV;
		setLength_BA(getClass(),vRef, 32);
		fV = vRef[0];
		byte[][] wRef = new byte[1][];
		wRef[0] = fW;
		setLength_BA(getClass(),wRef, 32);
		fW = wRef[0];
		byte[][] tmpRef = new byte[1][];
		tmpRef[0] = fTmp;
		setLength_BA(getClass(),tmpRef, 32);
		fTmp = tmpRef[0];
		byte[][] sumRef = new byte[1][];
		sumRef[0] = fSum;
		setLength_BA(getClass(),sumRef, 32);
		fSum = sumRef[0];
		// fTail belongs to the base class but is sized to 32 here so final__2 can pad it to a full
		// block.
		byte[][] tailRef = new byte[1][];
		tailRef[0] = fTail;
		setLength_BA(getClass(),tailRef, 32);
		fTail = tailRef[0];
	}


	public void Destroy()
	{
		byte[][] hashState1 = new byte[1][];
		hashState1[0] = fH;
		byte[][] cipherState1 = new byte[1][];
		cipherState1[0] = fS;
		byte[][] messageBlock1 = new byte[1][];
		messageBlock1[0] = fM;
		byte[][] keyU1 = new byte[1][];
		keyU1[0] = fU;
		byte[][] keyV1 = new byte[1][];
		keyV1[0] = fV;
		byte[][] keyMix1 = new byte[1][];
		keyMix1[0] = fW;
		byte[][] tempBlock1 = new byte[1][];
		tempBlock1[0] = fTmp;
		byte[][] checksum1 = new byte[1][];
		checksum1[0] = fSum;
		// Every buffer is passed in a holder, and the fields take back whatever the release leaves
		// in it.
		SBUtils.releaseArrays(hashState1, cipherState1, messageBlock1, keyU1, keyV1, keyMix1, tempBlock1, checksum1);
		fH = hashState1[0];
		fS = cipherState1[0];
		fM = messageBlock1[0];
		fU = keyU1[0];
		fV = keyV1[0];
		fW = keyMix1[0];
		fTmp = tempBlock1[0];
		fSum = checksum1[0];
		super.Destroy();
	}//Destroy()
	
	public void reset()
	{
	  super.reset();

	  // Only fH, fSum and the length must start cleared, because process_Block overwrites fM, fU,
	  // fV, fW, fTmp and all four 8-byte words of fS before it reads them.
	  byte[][] hashState1 = new byte[1][];
	  hashState1[0] = fH;
	  fillArray(getClass(),hashState1, (byte)0);
	  fH = hashState1[0];
	  byte[][] checksum1 = new byte[1][];
	  checksum1[0] = fSum;
	  fillArray(getClass(),checksum1, (byte)0);
	  fSum = checksum1[0];

	  fTotalLen = 0L;
	}//reset()

	public void clone(TElGOSTBase source)
	{
	  super.clone(source);

	  // A source of another class only gives its base-class state, and this class's buffers stay
	  // as they are.
	  if (source instanceof TElGOSTMD)
	  {
		fH = SBBufferUtils.cloneArray( ((TElGOSTMD)source).fH);
		fS = SBBufferUtils.cloneArray(((TElGOSTMD)source).fS);
		fM = SBBufferUtils.cloneArray(((TElGOSTMD)source).fM);
		fU = SBBufferUtils.cloneArray( ((TElGOSTMD)source).fU);
		fV = SBBufferUtils.cloneArray( ((TElGOSTMD)source).fV);
		fW = SBBufferUtils.cloneArray( ((TElGOSTMD)source).fW);
		fTmp = SBBufferUtils.cloneArray(((TElGOSTMD)source).fTmp);
		fSum = SBBufferUtils.cloneArray( ((TElGOSTMD)source).fSum);
		fTotalLen = ((TElGOSTMD)source).fTotalLen;
	  }
	}//clone()

	
	// A-transformation: shifts the block left by 8 bytes and appends the xor of its first two 8-byte words
	public static final void $process_Block$106$transform_A(final SBGOST341194NestedVars5 frame, byte[][] a_data, byte[] source)
	{

  int  i;
  byte[] saved = new byte[8];


  // Computes the new last word, word 0 xor word 1, before the copy below moves the data.
  for (i = 0; i <= 7; i++)
  {
    saved[i] = (byte)(
        ((source[i+8*1] & 0xFF) ^ (source[i] & 0xFF)) & 0xFF
    );
  }

  Class cls = null;
  int count = 24;
  int srcOfs = 8;
  cls = frame.$self.getClass();
  byte[][] dataRef = new byte[1][];
  dataRef[0] = a_data[0];
  arrayCopy(cls,source, srcOfs, dataRef, 0, count);
  a_data[0] = dataRef[0];

  for (i = 0; i <= 7; i++)
  {

    // For words y1 to y4 the result is y2, y3, y4, y1 xor y2.
    a_data[0][i+8*3] = (byte)( (saved[i] & 0xFF) & 0xFF);
  }
}//transform_A()

// P-transformation: byte permutation that builds the cipher key from a block
public static final void $process_Block$106$transform_P(final SBGOST341194NestedVars5 frame, byte[][] a_data, byte[] source)
{

  int i;

  // Output byte 4*i+k is source byte i+8*k, so output byte 5 is source byte 9. The source and the
  // target must be different arrays, or bytes would be read after being overwritten.
  for (i = 0; i <= 7; i++)
  {
    a_data[0][i*4] = (byte)(source[i] & 0xFF);
    a_data[0][i*4+1] = (byte)(source[i+8] & 0xFF);
    a_data[0][i*4+2] = (byte)(source[i+16] & 0xFF);
    a_data[0][i*4+3] = (byte)(source[i+24] & 0xFF);
  }
}//transform_P()

// Shifts the block by one 16-bit word, feeding back the xor of words 0, 1, 2, 3, 12 and 15
public static final void $process_Block$106$transform_F(final SBGOST341194NestedVars5 frame, byte[][] a_data)
{

  int mix = 0;
  // XORs the 16-bit words at byte offsets 0, 2, 4, 6, 24 and 30.
  int acc = ((SBGOST341194.get_Short(a_data[0],0) & 0xFFFF)) & 0xFFFF;
  acc = acc ^ ((SBGOST341194.get_Short(a_data[0],2) & 0xFFFF)) & 0xFFFF;
  acc = acc ^ ((SBGOST341194.get_Short(a_data[0],4) & 0xFFFF)) & 0xFFFF;
  acc = acc ^ ((SBGOST341194.get_Short(a_data[0],6) & 0xFFFF)) & 0xFFFF;
  acc = acc ^ ((SBGOST341194.get_Short(a_data[0],24) & 0xFFFF)) & 0xFFFF;
  acc = acc ^ ((SBGOST341194.get_Short(a_data[0],30) & 0xFFFF)) & 0xFFFF;
  mix = acc ;



  Class cls = null;
  // Moves bytes 2 to 31 down to 0 to 29 within the same array, leaving the last word free for the
  // feedback value.
  int count = 30;
  int srcOfs = 2;
  cls = frame.$self.getClass();
  byte[][] srcRef = new byte[1][];
  srcRef[0] = a_data[0];
  byte[][] dataRef = new byte[1][];
  dataRef[0] = a_data[0];
  arrayCopy(cls,srcRef[0], srcOfs, dataRef, 0, count);
  a_data[0] = dataRef[0];
  int dstOfs = 30;
  int value = mix ;
  byte[][] shortRef = new byte[1][];
  shortRef[0] = a_data[0];
  SBGOST341194.save_Short(shortRef,dstOfs, (short) value);
  a_data[0] = shortRef[0];
}//transform_F()

// Compresses one 32-byte block at aData[aOfs] into the hash state fH
protected final void process_Block(byte[] aData, int aOfs)
{

  // The frame only carries this instance, so the static transform helpers can reach the class for
  // arrayCopy.
  final SBGOST341194NestedVars5 frame = new SBGOST341194NestedVars5();
  int i = 0;
  frame.$self = this;

  Class messageCls = null;
  int messageLen = 32;
  int messageOfs = aOfs;
  messageCls = frame.$self.getClass();
  byte[][] messageRef = new byte[1][];
  messageRef[0] = frame.$self.fM;
  arrayCopy(messageCls,aData,messageOfs,messageRef, 0, messageLen);
  frame.$self.fM = messageRef[0];
  // Key generation starts with U as the current hash and V as the message block.
  Class uCls = null;
  int uLen = 32;
  int uSrcOfs = 0;
  uCls = frame.$self.getClass();
  byte[] hashSrc = frame.$self.fH;
  byte[][] uRef = new byte[1][];
  uRef[0] = frame.$self.fU;
  arrayCopy(uCls,hashSrc,uSrcOfs,uRef, 0, uLen);
  frame.$self.fU = uRef[0];
  Class vCls = null;
  int vLen = 32;
  int vSrcOfs = 0;
  vCls = frame.$self.getClass();
  byte[] messageSrc = frame.$self.fM;
  byte[][] vRef = new byte[1][];
  vRef[0] = frame.$self.fV;
  arrayCopy(vCls,messageSrc,vSrcOfs,vRef, 0, vLen);
  frame.$self.fV = vRef[0];
  byte[][] wRef = new byte[1][];
  wRef[0] = frame.$self.fW;
  SBGOST341194.xor_Blocks(wRef,frame.$self.fU,frame.$self.fV);
  frame.$self.fW = wRef[0];

  byte[][] tmpRef = new byte[1][];
  tmpRef[0] = frame.$self.fTmp;
  $process_Block$106$transform_P(frame, tmpRef,frame.$self.fW);
  frame.$self.fTmp = tmpRef[0];
  // The first key encrypts the 8-byte word of fH at offset 0 into the same offset of fS.
  frame.$self.int_SetKey(frame.$self.fTmp);
  byte[] encSrc = frame.$self.fH;
  int encDstOfs = 0;
  int encSrcOfs = 0;
  byte[][] sRef = new byte[1][];
  sRef[0] = frame.$self.fS;
  frame.$self.int_Encrypt(encSrc, encSrcOfs, sRef, encDstOfs);
  frame.$self.fS = sRef[0];

  // Three more rounds give keys 2 to 4, each made from the U and V of the previous round.
  i = 1;
  do {
    byte[][] shiftedURef = new byte[1][];
    shiftedURef[0] = frame.$self.fTmp;
    $process_Block$106$transform_A(frame, shiftedURef,frame.$self.fU);
    frame.$self.fTmp = shiftedURef[0];
    byte[][] nextURef = new byte[1][];
    nextURef[0] = frame.$self.fU;
    byte[][] C1 = SBGOST341194.C;
    // U moves one A step and is xored with C[0], C[1] and then C[2].
    SBGOST341194.xor_Blocks(nextURef,frame.$self.fTmp,C1[i-1]);
    frame.$self.fU = nextURef[0];

    byte[][] shiftedVRef = new byte[1][];
    shiftedVRef[0] = frame.$self.fTmp;
    // V gets two A steps per round, through fTmp.
    $process_Block$106$transform_A(frame, shiftedVRef,frame.$self.fV);
    frame.$self.fTmp = shiftedVRef[0];
    byte[][] nextVRef = new byte[1][];
    nextVRef[0] = frame.$self.fV;
    $process_Block$106$transform_A(frame, nextVRef,frame.$self.fTmp);
    frame.$self.fV = nextVRef[0];

    byte[][] keyMixRef = new byte[1][];
    keyMixRef[0] = frame.$self.fW;
    SBGOST341194.xor_Blocks(keyMixRef,frame.$self.fU,frame.$self.fV);
    frame.$self.fW = keyMixRef[0];

    byte[][] keyRef = new byte[1][];
    keyRef[0] = frame.$self.fTmp;
    $process_Block$106$transform_P(frame, keyRef,frame.$self.fW);
    frame.$self.fTmp = keyRef[0];
    frame.$self.int_SetKey(frame.$self.fTmp);
    byte[] hashBlock = frame.$self.fH;
    // Round i encrypts the word at offset 8*i, so all four 8-byte words of fS are filled after i =
    // 3.
    int dstOfs = 8*i;
    int srcOfs = 8*i;
    byte[][] cipherRef = new byte[1][];
    cipherRef[0] = frame.$self.fS;
    frame.$self.int_Encrypt(hashBlock, srcOfs, cipherRef, dstOfs);
    frame.$self.fS = cipherRef[0];
    i = i + 1;
  }
  while(i <= 3  );



  // The shuffle applies F 12 times, xors in M, applies F once, xors in H, and then applies F 61
  // times. That is 74 F steps, giving H = F^61(H xor F(M xor F^12(S))).
  i = 1;
  do {

    byte[][] stateRef = new byte[1][];
    stateRef[0] = frame.$self.fS;
    $process_Block$106$transform_F(frame, stateRef);
    frame.$self.fS = stateRef[0];
    i = i + 1;
  }
  while(i <= 12  );

  byte[][] xorMRef = new byte[1][];
  xorMRef[0] = frame.$self.fS;
  SBGOST341194.xor_Blocks(xorMRef,frame.$self.fS,frame.$self.fM);
  frame.$self.fS = xorMRef[0];

  byte[][] stepRef = new byte[1][];
  stepRef[0] = frame.$self.fS;
  $process_Block$106$transform_F(frame, stepRef);
  frame.$self.fS = stepRef[0];

  byte[][] xorHRef = new byte[1][];
  xorHRef[0] = frame.$self.fS;
  SBGOST341194.xor_Blocks(xorHRef,frame.$self.fS,frame.$self.fH);
  frame.$self.fS = xorHRef[0];



  i = 1;
  do {

    byte[][] stateRef = new byte[1][];
    stateRef[0] = frame.$self.fS;
    $process_Block$106$transform_F(frame, stateRef);
    frame.$self.fS = stateRef[0];
    i = i + 1;
  }
  while(i <= 61  );

  Class copyCls = null;
  int copyLen = 32;
  int copyOfs = 0;
  Class selfClass = frame.$self.getClass();
  copyCls = selfClass;
  byte[] cipherSrc = frame.$self.fS;
  byte[][] hashRef = new byte[1][];
  hashRef[0] = frame.$self.fH;
  // The mixed state becomes the new hash fH, which the next block reads.
  arrayCopy(copyCls,cipherSrc,copyOfs,hashRef, 0, copyLen);
  frame.$self.fH = hashRef[0];

}//process_Block


protected final void hash_Block(byte[] aData, int aOfs)
{
  // The block is compressed before being added to the checksum; neither step changes aData.
  process_Block(aData, aOfs);
  byte[][] sumRef = new byte[1][];
  sumRef[0] = fSum;
  SBGOST341194.sum_Blocks(sumRef, aData, aOfs);
  fSum = sumRef[0];
  // Full blocks always add 32 bytes; final__2 adds only the real tail size.
  fTotalLen =  fTotalLen + (long)(32);
}//hash_Block()


public final void update(byte[] data, int offset, int len)
{
  try {
    Class[] paramTypes = null;
    Class byteArrayClass = null;
    // "[B" is the class of byte[], matching hash_Block(byte[], int).
    byteArrayClass = Class.forName("[B");
    paramTypes = new Class[] {byteArrayClass, int.class};
    // hash_Block is looked up by its name and parameter types, so renaming it or changing its
    // signature breaks update.
    TElBlockProcess_proc hashBlockProc = new TElBlockProcess_proc(this, "hash_Block", paramTypes);
    process_Data(data, offset, len, hashBlockProc);
  } catch (Throwable ex) {
    // Reflection failures and checked exceptions go out unchanged, without being wrapped.
    throw rethrow(ex);
  }
}//update()




public final void final__2(byte[][] result)
{

  int i;
  result[0] = null;

  // A tail of 1 to 31 bytes is zero-padded to 32, compressed and added to the checksum like a full
  // block.
  if (fTailLen > 0)
  {
    for (i = fTailLen; i<=31 ; i++)
    {
      fTail[i] = 0;
    }

    process_Block(fTail, 0);
    byte[][] sumRef = new byte[1][];
    sumRef[0] = fSum;
    SBGOST341194.sum_Blocks(sumRef, fTail, 0);
    fSum = sumRef[0];
    fTotalLen = fTotalLen + (long)(fTailLen);
  };

  // total length in bits
  fTotalLen = fTotalLen << 3L;

  // The tail is cleared so the length block holds only the length bytes, with the rest zero.
  Class tailCls = null;
  Class selfClass = getClass();
  tailCls = selfClass;
  byte[][] tailRef = new byte[1][];
  tailRef[0] = fTail;
  fillArray(tailCls,tailRef, (byte)0);
  fTail = tailRef[0];



  i = 0;
  // Writes the bit count low byte first. For 40 bytes the count is 320 = 0x140, so fTail[0] = 0x40
  // and fTail[1] = 0x01. For empty input the loop does not run and the block stays all zero. The
  // loop also leaves fTotalLen at 0.
  while( fTotalLen > 0L )
  {
    fTail[i] = (byte)( (fTotalLen & 0xFF) & 0xFF);
    fTotalLen = fTotalLen >>> 8;
    i = i + 1;
  }

  // The length block and then the checksum are compressed, without adding them to fSum.
  process_Block(fTail, 0);
  process_Block(fSum, 0);

  Class resultCls = null;
  Class ownClass = getClass();
  resultCls = ownClass;
  byte[][] resultRef = new byte[1][];
  resultRef[0] = result[0];
  // The 32 bytes of fH go into result[0]; fH and fSum keep their values until the next reset.
  copy_BA(resultCls,fH,resultRef, 32);
  result[0] = resultRef[0];

}//final__2()




public final void calculate(byte[] data, int offset, int len, byte[][] result)
{
  result[0] = null;
  // Clears state from any earlier message so it cannot mix into this result.
  reset();
  update(data, offset, len);
  final__2(result);
}//calculate()







public static int digestSize(final Class<? extends TElGOSTMD> c)
{
  // The digest size is the same 32 bytes for every subclass.
  return 32;
}//digestSize()


public static void fpc_init_typed_consts_helper ()
{

}

protected static int getBlockSize(final Class<? extends TElGOSTBase> c)
{
  return TElGOSTBase.getBlockSize(c);
}

protected static int getBlockSize__fpcvirtualclassmethod__(final Class<? extends TElGOSTBase> c)
{
  // Compression always takes 32-byte blocks.
  return 32;
}

// Rethrows any throwable, checked or not, without declaring it
private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
{
  // The cast to T is unchecked and erased at run time, so the original throwable leaves as it is.
  // The RuntimeException return type only lets callers write throw rethrow(ex).
  throw (T) thrown;
}

}// TElGOSTMD
