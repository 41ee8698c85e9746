package obnorix.KMIPClient;
import org.freepascal.rtl.system;

import obnorix.Base.EElCryptoKeyError;
import obnorix.Base.EElSymmetricCryptoError;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBCryptoProv;
import obnorix.Base.SBCryptoProvUtils;
import obnorix.Base.SBDSA;
import obnorix.Base.SBRSA;
import obnorix.Base.SBSHA2;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1CustomTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElCPParameters;
import obnorix.Base.TElCustomCryptoKey;

/**
 * Key object whose export writes DSA, RSA or EC key material into a caller-supplied buffer, using
 * the size-query convention: a bufSize of 0 asks only for the needed length.
 */
class TElKMIPCryptoKey extends TElCustomCryptoKey 
{
	protected int FAlgorithm;
	protected byte[] FDSAG, FDSAP, FDSAQ, FDSAX, FDSAY;
	protected byte[] FIV;
	protected byte[] FRSAC, FRSAE, FRSAEP, FRSAEQ, FRSAM, FRSAP, FRSAPE, FRSAQ;
	
	protected boolean FRawPublicKey;
	
	@Override
	public void exportPublic(byte[][] buffer, int startIndex, int[] bufSize, TElCPParameters parameters){
		byte[] pk = SBUtils.emptyArray(); //EC public point
		byte[] pkBits = SBUtils.emptyArray(); //the native public key data encoded according to the algorithm
		int i; //Intermediate data sizes
		boolean res;  //intermediate operation results
		switch(FAlgorithm){
			case 29698: //DSA
			{
				TElASN1SimpleTag publicKeyTag = TElASN1SimpleTag.createInstance();
				try {
					publicKeyTag.setTagId((byte) 2);
					publicKeyTag.setContent(FDSAY);
					
					// first pass only measures the encoded size
					byte[][] byteHolder = new byte[1][];
					system.fpc_initialize_array_dynarr(byteHolder,0);
					byteHolder[0] = pkBits;
					int[] intHolder = new int[1];
					intHolder[0] = 0;
					publicKeyTag.saveToBuffer(byteHolder, intHolder);
					pkBits = byteHolder[0];
					i = intHolder[0];
					
					// When the caller's size is too small, bufSize 0 is treated as a size query,
					// and any other value throws.
					if (bufSize[0] < i) {
						if (bufSize[0] != 0)
							throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
						bufSize[0] = i;
					}
					else {
						// The second pass encodes into a buffer of exactly the measured length,
						// capped by the caller's bufSize.
						pkBits = (byte[]) system.fpc_setlength_dynarr_generic(pkBits,new byte[i],false, true);
						byteHolder = new byte[1][];
						system.fpc_initialize_array_dynarr(byteHolder,0);
						byteHolder[0] = pkBits;
						intHolder = new int[1];
						intHolder[0] = bufSize[0];
						publicKeyTag.saveToBuffer(byteHolder, intHolder);
						pkBits = byteHolder[0];
						bufSize[0] = intHolder[0];
						SBBufferUtils.sbMove(pkBits, 0, buffer[0], startIndex, bufSize[0]);
					}
				} finally {
					{ Object[] tempInHolder = new Object[] {publicKeyTag }; SBUtils.freeAndNil(tempInHolder); publicKeyTag = (TElASN1SimpleTag)tempInHolder[0]; tempInHolder = null; }
				}
				return;
			}
			case 29697: //RSA
			{
				// first pass only measures the encoded size
				byte[][] byteHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(byteHolder,0);
				byteHolder[0] = pkBits;
				int[] intHolder = new int[1];
				intHolder[0] = 0;
				SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
					byteHolder, intHolder, false);
				pkBits = byteHolder[0];
				pkBits = (byte[]) system.fpc_setlength_dynarr_generic(pkBits,new byte[intHolder[0]],false, true);
				
				byteHolder = new byte[1][];
				system.fpc_initialize_array_dynarr(byteHolder,0);
				byteHolder[0] = pkBits;
				// Only the second pass honours FRawPublicKey. The length measured in the first
				// pass is a capacity, and the final length is trimmed afterwards from intHolder.
				res = SBRSA.encodePublicKey(FRSAM, FRSAE, TByteArrayConst.assign(SBConstants.SB_OID_RSAENCRYPTION), 
					byteHolder, intHolder, FRawPublicKey);
				pkBits = byteHolder[0];
				if (!res)
					throw new EElCryptoKeyError(88094,"Primitive operation failed");				
				pkBits = (byte[]) system.fpc_setlength_dynarr_generic(pkBits,new byte[intHolder[0]],false, true);
				
				// Copying happens only when both a size and a real buffer are supplied. Otherwise
				// the call is treated as a size query.
				if ((bufSize[0] != 0) && ((buffer[0] != null ? buffer[0].length : 0) != 0)) {
					if ((pkBits != null ? pkBits.length : 0) > bufSize[0]) 
						throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
					bufSize[0] = pkBits != null ? pkBits.length : 0;
					SBBufferUtils.sbMove(pkBits, 0, buffer[0], startIndex, bufSize[0]);
				}
				else
					bufSize[0] = pkBits != null ? pkBits.length : 0;
				return;
			}

			// Both EC algorithm codes fall through to the shared EC handling after the switch. Any
			// unlisted algorithm returns with bufSize unchanged.
			case 29701:
			case 29702: //EC
				break;

			default:
				return;
		}
		
		if (SBCryptoProvUtils.getBoolParameter(parameters, 
				TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {
			//Standard format			
			pkBits = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);

			// With bufSize 0, only an estimate is returned. The estimate is an upper bound, and
			// the real length is written back by saveToBuffer.
			if (bufSize[0] != 0) {
				byte[]  SpecifiedDomainParams = saveECParameters();

			    TElASN1ConstrainedTag ECKeySeq = new TElASN1ConstrainedTag();
			    try
			    {
			      ECKeySeq.setTagId((byte) 48);
			      
			      TElASN1SimpleTag SpecifiedDomainParamsTag = (TElASN1SimpleTag) (ECKeySeq.getField(ECKeySeq.addField(false)));
			      SpecifiedDomainParamsTag.setContent(SpecifiedDomainParams);
			      // The domain parameters are already DER-encoded, so they are embedded without a
			      // second header.
			      SpecifiedDomainParamsTag.setWriteHeader(false);
			      
			      TElASN1SimpleTag PublicKeyTag = (TElASN1SimpleTag) (ECKeySeq.getField(ECKeySeq.addField(false)));		      
			      PublicKeyTag.setTagId((byte) 4);
			      PublicKeyTag.setContent(pkBits);
			      
			      byte[][] intHolder0 = new byte[1][];
				  system.fpc_initialize_array_dynarr(intHolder0,0);
				  intHolder0[0] = buffer[0];
				  int[] intHolder1 = new int[1];
				  intHolder1[0] =bufSize[0];
				  // This writes at the start of buffer[0], not at startIndex, unlike the other
				  // branches.
				  res = ECKeySeq.saveToBuffer(intHolder0,intHolder1); 
				  buffer[0] = intHolder0[0];
				  bufSize[0] = intHolder1[0]; 
			      if (res == false)
						throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
				} finally {
					{ Object[] tempInHolder = new Object[] {ECKeySeq }; SBUtils.freeAndNil(tempInHolder); ECKeySeq = (TElASN1ConstrainedTag)tempInHolder[0]; tempInHolder = null; }
			    }
			}
			else {
				// size estimate: domain parameters, public point and ASN.1 overhead
				bufSize[0] = estimateECParametersSize();
				bufSize[0] = bufSize[0] + (pkBits != null ? pkBits.length : 0);
				// The 32 extra bytes allow for the SEQUENCE and OCTET STRING headers.
				bufSize[0] = bufSize[0] + 32;
			}
		}
		else {//raw EC point
	        pk = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
	        
	        // A raw point that does not fit only reports its length. No exception is thrown, even
	        // for a non-zero bufSize.
	        if ((pk != null ? pk.length : 0) <= bufSize[0]) {
	          bufSize[0] = pk != null ? pk.length : 0;
	          SBBufferUtils.sbMove(pk, 0, buffer[0], startIndex, bufSize[0]);
	        }
	        else
	          bufSize[0] = pk != null ? pk.length : 0;			

		}
	}

	@Override
	public void exportSecret(byte[][] buffer, int startIndex, int[] bufSize, TElCPParameters parameters){
		byte[] wrapperKey = SBUtils.emptyArray(); //initial buffer for the EC public key bit string
	    byte[] keysData = SBUtils.emptyArray(); //unencrypted secret data
	    byte[] checksum = SBUtils.emptyArray(); // checksum

	    int i; //Intermediate data sizes
	    boolean res;  //intermediate operation results 

	    // A non-exportable key reports a size of 0 and writes nothing.
	    if (!this.getIsExportable())
	        bufSize[0] = 0;
	    else if (SBConstants.isSymmetricKeyAlgorithm(this.FAlgorithm)) {
	      try {
	        byte[] ivArr = this.getIV();
	        // 38 is the fixed overhead of the layout: three 2-byte fields plus the 32-byte
	        // checksum. Both length fields are 2 bytes, so a value or IV longer than 65535 bytes
	        // would have its length truncated.
	        i  = 38 + (ivArr != null ? ivArr.length : 0);
	        byte[] valueArr = this.getValue();
	        i += valueArr != null ? valueArr.length : 0;

	        // A non-zero bufSize smaller than the total is an error. Zero is a size query that
	        // returns the total without writing anything.
	        if ((bufSize[0] < i)) {
	          if (bufSize[0] != 0)
	        	  throw new EElSymmetricCryptoError(88080,"Buffer too small");

	          ivArr = this.getIV();
	          valueArr = this.getValue();
	          bufSize[0] = 38 + (ivArr != null ? ivArr.length : 0) + (valueArr != null ? valueArr.length : 0);
	          return;
	        }

	        ivArr = this.getIV();
	        valueArr = this.getValue();
	        bufSize[0] =  38 + (ivArr != null ? ivArr.length : 0) + (valueArr != null ? valueArr.length : 0);

	        int size, iva;
	        valueArr = this.getValue();
	        size = valueArr != null ? valueArr.length : 0;
	        ivArr = this.getIV();
	        iva = ivArr != null ? ivArr.length : 0;
	        
	        // layout: algorithm (2), value length (2), value, IV length (2), IV, SHA-256 checksum (32)
	        int tempVar = this.FAlgorithm;
			byte tempIn1 = (byte)(tempVar >>> 8 & 0xff);
			buffer[0][startIndex] = tempIn1;
			byte tempIn2 = (byte)(tempVar & 0xff);
			buffer[0][startIndex + 1] = tempIn2;
			
			tempVar = size;
			byte tempIn3 = (byte)(tempVar >>> 8 & 0xff);
			buffer[0][startIndex + 2] = tempIn3;
			byte tempIn4 = (byte)(tempVar & 0xff);
			buffer[0][startIndex + 3] = tempIn4;
			
			byte[] bufArr = this.getValue();
			byte[] tmpBufArr = buffer[0];
			SBBufferUtils.sbMove(bufArr, 0, tmpBufArr, startIndex + 4, size);
			buffer[0] = tmpBufArr;
			tmpBufArr = null;			
			
			tempVar = iva;
			byte tempIn5 = (byte)(tempVar >>> 8 & 0xff);
			buffer[0][startIndex + size + 4] = tempIn5;
			byte tempIn6 = (byte)(tempVar & 0xff);
			buffer[0][startIndex + 5 + size] = tempIn6;
			// The IV bytes are read from FIV, while their length comes from getIV(). The two must
			// agree, or the copy reads the wrong number of bytes.
			bufArr = FIV;
			tmpBufArr = buffer[0];
			SBBufferUtils.sbMove(bufArr, 0, tmpBufArr, startIndex + size+ 6, iva);
			buffer[0] = tmpBufArr;
			tmpBufArr = null;
	        
	        // The hash covers everything from startIndex up to the checksum itself. That is why
	        // bufSize must already hold the full total, not the bytes written so far.
	        checksum = SBBufferUtils.digestToByteArray256(SBSHA2.hashSHA256(buffer[0], startIndex, bufSize[0] - 32));
	        tmpBufArr = buffer[0];
	        bufArr = checksum;
	        // The checksum offset is the sum of the same field lengths, so it lands right after
	        // the IV bytes.
	        SBBufferUtils.sbMove(bufArr, 0, tmpBufArr, startIndex + iva + size + 6, 32);
	        buffer[0] = tmpBufArr;
	        tmpBufArr = null;
	        bufArr = null;
	    
	      } finally {
	      	
	      	byte[][] relHolder = new byte[1][];
		   	system.fpc_initialize_array_dynarr(relHolder,0);
			relHolder[0] = checksum;
			SBUtils.releaseArray(relHolder);
			checksum = relHolder[0];
	      }
	    } else {
	      //encoding for asymmetric key
	      switch (this.FAlgorithm) {
	      case 29697: //RSA
	        {
	          // first pass only measures the encoded size
	          byte[][] intHolder0 = new byte[1][];
		   	  system.fpc_initialize_array_dynarr(intHolder0,0);
			  intHolder0[0] = keysData;
			  int[] intHolder1 = new int[1];
			  intHolder1[0] =0;
	          SBRSA.encodePrivateKey(FRSAM, FRSAE, FRSAPE, FRSAP, FRSAQ, FRSAEP, FRSAEQ, FRSAC, 
	              intHolder0,intHolder1);
	          keysData = intHolder0[0];
	          int size = intHolder1[0]; 
	          keysData = (byte[]) system.fpc_setlength_dynarr_generic(keysData,new byte[size],false, true);         
	          intHolder0 = new byte[1][];
		   	  system.fpc_initialize_array_dynarr(intHolder0,0);
			  intHolder0[0] = keysData;
	          res = SBRSA.encodePrivateKey(FRSAM, FRSAE, FRSAPE, FRSAP, FRSAQ, FRSAEP, FRSAEQ, FRSAC, 
	              intHolder0, intHolder1);
	          keysData = intHolder0[0];
	          size = intHolder1[0]; 
	          if (!res)
	            throw new EElCryptoKeyError(88094,"Primitive operation failed");
	          keysData = (byte[]) system.fpc_setlength_dynarr_generic(keysData,new byte[size],false, true);
	        }
	        break;
	      case 29698: //DSA
	        {
	          // first pass only measures the encoded size
	          byte[][] intHolder0 = new byte[1][];
		   	  system.fpc_initialize_array_dynarr(intHolder0,0);
			  intHolder0[0] = keysData;
			  int[] intHolder1 = new int[1];
			  intHolder1[0] =0;
	          SBDSA.encodePrivateKey(FDSAP, FDSAQ, FDSAG, FDSAY, FDSAX, 
	              intHolder0,intHolder1);
	          keysData = intHolder0[0];
	          int size = intHolder1[0]; 
	          keysData = (byte[]) system.fpc_setlength_dynarr_generic(keysData,new byte[size],false, true);         
	          intHolder0 = new byte[1][];
		   	  system.fpc_initialize_array_dynarr(intHolder0,0);
			  intHolder0[0] = keysData;
	          res = SBDSA.encodePrivateKey(FDSAP, FDSAQ, FDSAG, FDSAY, FDSAX, 
	              intHolder0, intHolder1);
	          keysData = intHolder0[0];
	          size = intHolder1[0]; 
	          if (!res)
	            throw new EElCryptoKeyError(88094,"Primitive operation failed");
	          keysData = (byte[]) system.fpc_setlength_dynarr_generic(keysData,new byte[size],false, true);
	        }
	        break;
	      case 29701:
	      case 29702: //EC
	        {
	          byte[] key, keyQ; //key is released in the finally block
	          
	          byte[] tempB0 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_D), null);
	          key = tempB0;
	          tempB0 = null;
	          byte[] tempB1 = getKeyProp(TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_EC_Q), null);
	          keyQ = tempB1;
	          tempB1 = null;

	          // The leading zero byte is the unused-bits count required in front of the point
	          // inside the BIT STRING.
	          byte[] pkBits = (byte[]) system.fpc_setlength_dynarr_generic(wrapperKey,new byte[1 + (keyQ != null ? keyQ.length : 0)],false, true);
	          pkBits[0] = 0;
	          SBBufferUtils.sbMove(keyQ, 0, pkBits, 1, keyQ != null ? keyQ.length : 0);	     
	   
	          TElASN1ConstrainedTag ECKey = TElASN1ConstrainedTag.createInstance();
	          try {
	        	  // The structure built here is SEQUENCE { INTEGER 1, OCTET STRING d, [1] { BIT
	        	  // STRING Q } }, with the [1] tag written as 0xA1.
	        	  ECKey.addField(true);
	        	  TElASN1ConstrainedTag tmpECKey = (TElASN1ConstrainedTag)(ECKey.getField(0));
	        	  tmpECKey.setTagId((byte) 48);
	        	  tmpECKey.addField(false);
	        	  {
	        		  TElASN1SimpleTag tmpTmpECKey = (TElASN1SimpleTag)tmpECKey.getField(0); 
	        		  SBASN1Tree.asn1WriteInteger(tmpTmpECKey,1);
	        		  tmpTmpECKey = null;
	        	  }
	        	  tmpECKey.addField(false);
	        	  tmpECKey.getField(1).setTagId((byte) 4);
	        	  TElASN1SimpleTag tmpTmpECKey = ((TElASN1SimpleTag)tmpECKey.getField(1));
	        	  // A copy of d is stored in the tree, so releasing key in the finally block does
	        	  // not change the encoded tree.
	        	  tmpTmpECKey.setContent(SBBufferUtils.cloneArray(key));
	        	  tmpTmpECKey = null;
	        	  tmpECKey.addField(true);
	        	  tmpECKey.getField(2).setTagId((byte) -95);
	        	  tmpECKey = (TElASN1ConstrainedTag)tmpECKey.getField(2);
	        	  tmpECKey.addField(false);
	        	  
	        	  tmpECKey.getField(0).setTagId((byte) 3);
	        	  tmpTmpECKey = ((TElASN1SimpleTag)tmpECKey.getField(0));
	        	  tmpTmpECKey.setContent(pkBits);	        	  
	        	  
	        	  if (!SBCryptoProvUtils.getBoolParameter(parameters, 
	        			  TByteArrayConst.assign(SBCryptoProv.SB_KEYPROP_STD_FORMAT), false)) {	        		  	
	        		  // The scratch array is sized to the caller's bufSize. With bufSize 0,
	        		  // saveToBuffer fails and only the needed length is reported back.
	        		  byte[] tempByte0 = (byte[]) system.fpc_setlength_dynarr_generic(keyQ,new byte[bufSize[0]],false, true);
	        		  TElASN1CustomTag tAsn1 = ECKey.getField(0);
	        		  byte[][] byteHolder = new byte[1][];
	        		  system.fpc_initialize_array_dynarr(byteHolder,0); 
	        		  byteHolder[0] = tempByte0;
	        		  int[] intHolder = new int[1];
	        		  intHolder[0] = bufSize[0];
	        		  res = tAsn1.saveToBuffer(byteHolder,intHolder); 
	        		  tempByte0 = byteHolder[0];
	        		  bufSize[0] = intHolder[0] ; 
	        		  if(res){
	        			  SBBufferUtils.sbMove(tempByte0, 0, buffer[0], startIndex, bufSize[0]);
	        		  }
	        		  else
	        			  if ((buffer[0] != null ? buffer[0].length : 0) != 0)
	        				  throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
	        	  }
	        	  else {	  
			          // first pass only measures the encoded size
			          TElASN1CustomTag tAsn1 = ECKey.getField(0);
			          byte[][] byteHolder = new byte[1][];
		        	  system.fpc_initialize_array_dynarr(byteHolder,0); 
		        	  byteHolder[0] = keyQ;
		        	  int[] intHolder = new int[1];
		        	  intHolder[0] = 0;
	        		  tAsn1.saveToBuffer(byteHolder,intHolder); 
	        		  int size = intHolder[0];
			          byte[] tempByte0 = (byte[]) system.fpc_setlength_dynarr_generic(byteHolder[0],new byte[size],false, true);
			          
			          tAsn1 = ECKey.getField(0);
			          byteHolder = new byte[1][];
		        	  system.fpc_initialize_array_dynarr(byteHolder,0); 
		        	  byteHolder[0] = tempByte0;
		        	  intHolder = new int[1];
		        	  intHolder[0] = size;
	        		  tAsn1.saveToBuffer(byteHolder,intHolder); 
	        		  // The encoded private structure is trimmed to its real length and reused as
	        		  // the OCTET STRING content of the outer wrapper.
	        		  keyQ = (byte[]) system.fpc_setlength_dynarr_generic(byteHolder[0],new byte[intHolder[0]],false, true);
	        		  tAsn1 = null;
			          
			          // In the standard format a zero bufSize returns an estimate and skips
			          // building the wrapper.
			          if (bufSize[0] == 0) {
			            // size estimate: domain parameters, private key structure and ASN.1 overhead
			            bufSize[0] = estimateECParametersSize();
			            bufSize[0] = bufSize[0] + (keyQ != null ? keyQ.length : 0);
			            bufSize[0] = bufSize[0] + 32;
			            return;
			          }
			          
			          byte[]  SpecifiedDomainParams = saveECParameters();
			          TElASN1ConstrainedTag tempECKey = new TElASN1ConstrainedTag();
			          try
			          {
			        	  tempECKey.setTagId((byte) 48);
				          TElASN1SimpleTag tmpTempECKey = (TElASN1SimpleTag) (tempECKey.getField(tempECKey.addField(false)));
				          tmpTempECKey.setContent(SpecifiedDomainParams);
				          tmpTempECKey.setWriteHeader(false);
					      tmpTempECKey = (TElASN1SimpleTag) (tempECKey.getField(tempECKey.addField(false)));		      
					      tmpTempECKey.setTagId((byte) 4);
					      tmpTempECKey.setContent(keyQ);	      
					      byteHolder = new byte[1][];
		        		  system.fpc_initialize_array_dynarr(byteHolder,0); 
		        		  byteHolder[0] = buffer[0];
		        		  intHolder = new int[1];
		        		  intHolder[0] = bufSize[0];
	        			  // As in the public export, the wrapper is written at the start of
	        			  // buffer[0] and ignores startIndex.
	        			  res = tempECKey.saveToBuffer(byteHolder,intHolder);
	        			  buffer[0] = byteHolder[0];
	        			  bufSize[0] = intHolder[0] ; 
					      if (res == false)
								throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
			          }
			          finally {
							{ Object[] tempInHolder = new Object[] {tempECKey }; SBUtils.freeAndNil(tempInHolder); tempECKey = (TElASN1ConstrainedTag)tempInHolder[0]; tempInHolder = null; }
					    }
	        	  }
	          } finally {
				{ Object[] tempInHolder = new Object[] {ECKey }; SBUtils.freeAndNil(tempInHolder); ECKey = (TElASN1ConstrainedTag)tempInHolder[0]; tempInHolder = null; }

	        	byte[][] relHolder = new byte[1][];
			   	system.fpc_initialize_array_dynarr(relHolder,0);
				relHolder[0] = pkBits;
				SBUtils.releaseArray(relHolder);
				pkBits = relHolder[0];
				
				relHolder = new byte[1][];
			   	system.fpc_initialize_array_dynarr(relHolder,0);
				relHolder[0] = key;
				SBUtils.releaseArray(relHolder);
				key = relHolder[0];
	          }
	        }
	        // The EC branch returns here because its output is already written. It must not fall
	        // through to the keysData copy below.
	        return;
	      default:
	        // Algorithms without an asymmetric encoding export nothing, so the result size is 0.
	        keysData = SBUtils.emptyArray();
	      }

	      // RSA and DSA share this copy-out step: an oversize result throws only when a real
	      // buffer was supplied, and otherwise just reports the length.
	      if ((bufSize[0] != 0) && ((buffer[0] != null ? buffer[0].length : 0) != 0)) {
	        if ((keysData != null ? keysData.length : 0) > bufSize[0])
	          throw new EElKMIPCryptoProviderError(88080,"Buffer too small");
	        bufSize[0] = keysData != null ? keysData.length : 0;
	  	  	SBBufferUtils.sbMove(keysData, 0, buffer[0], startIndex, bufSize[0]);
	      }
	      else
	        bufSize[0] = keysData != null ? keysData.length : 0;
	    }
	  
	}
}
