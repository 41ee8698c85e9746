/*
 * Keeps twelve byte arrays of handshake and key material for one connection, together with two
 * TSSLCipherSuite records, PrevCipherSuite and CipherSuite. fpcInitializeRec sets all twelve
 * byte-array fields to empty arrays. cleanup hands each of them to SBUtils.releaseArray and keeps
 * whatever reference is left in the holder. clone and fpcDeepCopy produce a copy that shares the
 * arrays but holds separate copies of both cipher suites.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

final public class TSSL3SecureParams extends FpcBaseRecordType
{
  /**
   * Null until fpcInitializeRec runs, because the declarations give no initial array.
   */
  public byte[] ClientRandom;
  public byte[] ServerRandom;
  public byte[] SessionID;
  /**
   * Both suites are allocated here and never reassigned by this class. The copy methods fill the
   * destination's instances in place, so a destination whose suite field was set to null fails
   * with NullPointerException.
   */
  public TSSLCipherSuite PrevCipherSuite = new TSSLCipherSuite();
  public TSSLCipherSuite CipherSuite = new TSSLCipherSuite();
  public byte[] MasterSecret;
  public byte[] ClientWriteMACSecret;
  public byte[] ServerWriteMACSecret;
  /**
   * Every method here treats the Prev MAC arrays exactly like the current ones. Nothing in this
   * class moves current values into them.
   */
  public byte[] PrevClientWriteMACSecret;
  public byte[] PrevServerWriteMACSecret;
  public byte[] ClientWriteKey;
  public byte[] ServerWriteKey;
  public byte[] ClientWriteIV;
  public byte[] ServerWriteIV;
  
  /**
   * Releases the twelve byte-array fields one at a time in declaration order and skips both cipher
   * suites. Each block gives releaseArray a single-slot holder instead of the field itself, then
   * copies slot 0 back into the field. A replacement or null written into the slot therefore
   * becomes the field's value.
   */
  public void cleanup() {
	    { 
	    	byte[][] _tmp_array = new byte[1][];
	    	// Slot 0 is overwritten on the next line, so the helper's setup of the holder does not
	    	// decide which array is passed to releaseArray.
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = ClientRandom;
	    	SBUtils.releaseArray(_tmp_array);
	    	ClientRandom = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = ServerRandom;
	    	SBUtils.releaseArray(_tmp_array);
	    	ServerRandom = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = SessionID;
	    	SBUtils.releaseArray(_tmp_array);
	    	SessionID = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = MasterSecret;
	    	SBUtils.releaseArray(_tmp_array);
	    	MasterSecret = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = ClientWriteMACSecret;
	    	SBUtils.releaseArray(_tmp_array);
	    	ClientWriteMACSecret = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = ServerWriteMACSecret;
	    	SBUtils.releaseArray(_tmp_array);
	    	ServerWriteMACSecret = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = PrevClientWriteMACSecret;
	    	SBUtils.releaseArray(_tmp_array);
	    	PrevClientWriteMACSecret = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = PrevServerWriteMACSecret;
	    	SBUtils.releaseArray(_tmp_array);
	    	PrevServerWriteMACSecret = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = ClientWriteKey;
	    	SBUtils.releaseArray(_tmp_array);
	    	ClientWriteKey = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = ServerWriteKey;
	    	SBUtils.releaseArray(_tmp_array);
	    	ServerWriteKey = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = ClientWriteIV;
	    	SBUtils.releaseArray(_tmp_array);
	    	ClientWriteIV = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = ServerWriteIV;
	    	SBUtils.releaseArray(_tmp_array);
	    	ServerWriteIV = _tmp_array[0];
	    	}
  
  }
  
  /**
   * Returns a new record that shares all twelve arrays with this one, so later edits to their
   * bytes show through both. PrevCipherSuite and CipherSuite are copied field by field into the
   * new record's own instances, so changing a suite field in one record does not affect the other.
   */
  public Object clone() { TSSL3SecureParams _result = new TSSL3SecureParams();
  
  _result.ClientRandom = ClientRandom;
  _result.ServerRandom = ServerRandom;
  _result.SessionID = SessionID;
  // The previous suite is copied before the current one. The two copies touch separate instances,
  // so their order does not change the result.
  PrevCipherSuite.fpcDeepCopy(_result.PrevCipherSuite);
  CipherSuite.fpcDeepCopy(_result.CipherSuite);
  _result.MasterSecret = MasterSecret;
  _result.ClientWriteMACSecret = ClientWriteMACSecret;
  _result.ServerWriteMACSecret = ServerWriteMACSecret;
  _result.PrevClientWriteMACSecret = PrevClientWriteMACSecret;
  _result.PrevServerWriteMACSecret = PrevServerWriteMACSecret;
  _result.ClientWriteKey = ClientWriteKey;
  _result.ServerWriteKey = ServerWriteKey;
  _result.ClientWriteIV = ClientWriteIV;
  _result.ServerWriteIV = ServerWriteIV;
  
  return _result;
  }
  
  public void fpcDeepCopy(FpcBaseRecordType __Dest) { 
  // A record of another type gives ClassCastException here, and a null destination gives
  // NullPointerException on the next line, so in both cases no field is written.
  TSSL3SecureParams _result = ((TSSL3SecureParams)__Dest);
  
  _result.ClientRandom = ClientRandom;
  _result.ServerRandom = ServerRandom;
  _result.SessionID = SessionID;
  PrevCipherSuite.fpcDeepCopy(_result.PrevCipherSuite);
  CipherSuite.fpcDeepCopy(_result.CipherSuite);
  _result.MasterSecret = MasterSecret;
  _result.ClientWriteMACSecret = ClientWriteMACSecret;
  _result.ServerWriteMACSecret = ServerWriteMACSecret;
  _result.PrevClientWriteMACSecret = PrevClientWriteMACSecret;
  _result.PrevServerWriteMACSecret = PrevServerWriteMACSecret;
  _result.ClientWriteKey = ClientWriteKey;
  _result.ServerWriteKey = ServerWriteKey;
  _result.ClientWriteIV = ClientWriteIV;
  _result.ServerWriteIV = ServerWriteIV;
  
  }
  
  public void fpcInitializeRec() 
  {
  
  // Fresh zero-length arrays mean length checks see 0 right after initialization. The two cipher
  // suites keep their current contents.
  ClientRandom = new byte[0];
  ServerRandom = new byte[0];
  SessionID = new byte[0];
  
  MasterSecret = new byte[0];
  
  ClientWriteMACSecret = new byte[0];
  
  ServerWriteMACSecret = new byte[0];
  
  PrevClientWriteMACSecret = new byte[0];
  
  PrevServerWriteMACSecret = new byte[0];
  
  ClientWriteKey = new byte[0];
  
  ServerWriteKey = new byte[0];
  
  ClientWriteIV = new byte[0];
  
  ServerWriteIV = new byte[0];
  
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  
  }
  /**
   * Class initialization runs the empty helper exactly once.
   */
  static
  {
	  fpc_init_typed_consts_helper();
  
  };
}
