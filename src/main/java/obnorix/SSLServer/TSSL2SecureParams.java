/*
 * Holds one connection's byte-array handshake and key values in public fields, plus a nested
 * TSSLCipherSuite record. fpcInitializeRec replaces every byte-array field with a fresh empty
 * array. cleanup passes each byte-array field through SBUtils.releaseArray and stores back
 * whatever reference that call leaves. clone and fpcDeepCopy copy the record: the byte arrays are
 * shared by reference, but the destination gets its own field-by-field copy of the cipher suite.
 */
package obnorix.SSLServer;

import org.freepascal.rtl.FpcBaseRecordType;
import org.freepascal.rtl.system;

import obnorix.Base.SBUtils;

final public class TSSL2SecureParams extends FpcBaseRecordType
{
  /**
   * The array fields are null until fpcInitializeRec runs, since their declarations give no
   * initial array.
   */
  public byte[] SessionID;
  public byte[] Challenge;
  public byte[] ConnectionID;
  /**
   * This is the only field created at construction. fpcInitializeRec and cleanup leave it as it
   * is, and the copy methods write into the destination's existing instance rather than replacing
   * it.
   */
  public TSSLCipherSuite CipherSuite = new TSSLCipherSuite();
  public byte[] MasterKey;
  public byte[] ClientWriteMACSecret;
  public byte[] ServerWriteMACSecret;
  public byte[] ClientWriteKey;
  public byte[] ServerWriteKey;
  public byte[] ClientWriteIV;
  public byte[] ServerWriteIV;
  public byte[] CertificateChallenge;
  
  /**
   * Runs the same steps for each of the eleven byte-array fields and leaves CipherSuite untouched.
   * Each field is placed in a one-slot holder so releaseArray can act on the slot. The field is
   * then reassigned from slot 0, so whatever reference releaseArray leaves there, including a
   * different array or null, becomes the field's new value.
   */
  public void cleanup() {
	    { 
	    	byte[][] _tmp_array = new byte[1][];
	    	// The runtime helper sets up the holder first. The next line then overwrites slot 0
	    	// with the field, so the field's own reference is what releaseArray receives.
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = SessionID;
	    	SBUtils.releaseArray(_tmp_array);
	    	// Without this write-back, the field would keep its old reference even if releaseArray
	    	// replaced the slot.
	    	SessionID = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = Challenge;
	    	SBUtils.releaseArray(_tmp_array);
	    	Challenge = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = ConnectionID;
	    	SBUtils.releaseArray(_tmp_array);
	    	ConnectionID = _tmp_array[0];
	    	}
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = MasterKey;
	    	SBUtils.releaseArray(_tmp_array);
	    	MasterKey = _tmp_array[0];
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
	    	{ 
	    	byte[][] _tmp_array = new byte[1][];
	    	system.fpc_initialize_array_dynarr(_tmp_array,0);
	    	_tmp_array[0] = CertificateChallenge;
	    	SBUtils.releaseArray(_tmp_array);
	    	CertificateChallenge = _tmp_array[0];
	    	}
  
  }
  
  /**
   * Builds a fresh record. The array fields are copied as references, so the clone and this record
   * share the same arrays and a change to bytes in one shows in the other. The cipher suite is
   * copied field by field into the clone's own instance, so suite edits stay separate.
   */
  public Object clone() { TSSL2SecureParams _result = new TSSL2SecureParams();
  
  _result.SessionID = SessionID;
  _result.Challenge = Challenge;
  _result.ConnectionID = ConnectionID;
  CipherSuite.fpcDeepCopy(_result.CipherSuite);
  _result.MasterKey = MasterKey;
  _result.ClientWriteMACSecret = ClientWriteMACSecret;
  _result.ServerWriteMACSecret = ServerWriteMACSecret;
  _result.ClientWriteKey = ClientWriteKey;
  _result.ServerWriteKey = ServerWriteKey;
  _result.ClientWriteIV = ClientWriteIV;
  _result.ServerWriteIV = ServerWriteIV;
  _result.CertificateChallenge = CertificateChallenge;
  
  return _result;
  }
  
  public void fpcDeepCopy(FpcBaseRecordType __Dest) { 
  // A destination of another type throws ClassCastException, and a null destination throws
  // NullPointerException on the first write. The sharing is the same as in clone: arrays by
  // reference, suite by value. The destination's CipherSuite must be non-null.
  TSSL2SecureParams _result = ((TSSL2SecureParams)__Dest);
  
  _result.SessionID = SessionID;
  _result.Challenge = Challenge;
  _result.ConnectionID = ConnectionID;
  CipherSuite.fpcDeepCopy(_result.CipherSuite);
  _result.MasterKey = MasterKey;
  _result.ClientWriteMACSecret = ClientWriteMACSecret;
  _result.ServerWriteMACSecret = ServerWriteMACSecret;
  _result.ClientWriteKey = ClientWriteKey;
  _result.ServerWriteKey = ServerWriteKey;
  _result.ClientWriteIV = ClientWriteIV;
  _result.ServerWriteIV = ServerWriteIV;
  _result.CertificateChallenge = CertificateChallenge;
  
  }
  
  public void fpcInitializeRec() 
  {
  
  // Uses empty arrays rather than null, so code reading lengths right after initialization sees 0
  // instead of failing.
  SessionID = new byte[0];
  Challenge = new byte[0];
  ConnectionID = new byte[0];
  
  MasterKey = new byte[0];
  
  ClientWriteMACSecret = new byte[0];
  
  ServerWriteMACSecret = new byte[0];
  
  ClientWriteKey = new byte[0];
  
  ServerWriteKey = new byte[0];
  
  ClientWriteIV = new byte[0];
  
  ServerWriteIV = new byte[0];
  
  CertificateChallenge = new byte[0];
  
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  
  }
  /**
   * Runs once when the class is first initialized. The helper it calls has an empty body.
   */
  static
  {
	  fpc_init_typed_consts_helper();
  
  };
}
