package obnorix;

/**
 * Working state of NeoOuterLayerEndpoint.EatAndDigest: the eight chaining words, the bytes eaten so
 * far, a 128-byte buffer for a partial block, and the message schedule that processBlock fills
 * (80 words for the rounds and 14 extra).
 */
class NeoOuterLayerEatingContext {
	long size;
	byte[] buffer = new byte[128];
	/**
	 * The number of leading buffer bytes that hold the partial block.
	 */
	int bufSize;
	long A;
	long B;
	long C;
	long D;
	long E;
	long F;
	long G;
	long H;
	long[] schedule = new long[94];
}
