package obnorix.Base;

import org.freepascal.rtl.TObject;

/**
 * Stream state with separate index fields, because a Java array cannot point into the middle of a
 * buffer.
 */
public class TZStreamRec extends TObject
{
    /* next input byte */
    public byte[] next_in;
    /**
     * actual position in the next_in buffer
     */
    public int next_in_index;
    /* number of bytes available at next_in */
    public int avail_in;
    /* total nb of input bytes read so far */
    public int total_in;
    /* next output byte should be put there */
    public byte[] next_out;
    /**
     * Index in next_out where the next output byte goes.
     */
    public int next_out_index;
    /* remaining free space at next_out */
    public int avail_out;
    /* total nb of bytes output so far */
    public int total_out;
    /**
     * last error message, null if no error
     */
    public String msg;
    /**
     * not visible by applications
     */
    public TObject internal;
    /**
     * best guess about the data type: ascii or binary
     */
    public int data_type;
    /**
     * adler32 value of the uncompressed data
     */
    public int adler;
    /**
     * reserved for future use
     */
    public int reserved;
    /**
     * if true, then use 64kb window
     */
    public boolean deflate64;

	static
	{
		fpc_init_typed_consts_helper();
	}

	public static void fpc_init_typed_consts_helper()
	{
	}
}
