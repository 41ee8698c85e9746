/*
 * Holds a text value together with the ASN.1 string type used to encode it. encode writes the
 * value as one primitive whose tag is chosen by FEncoding. decode reads a simple value, converts
 * its bytes according to the tag and records the matching encoding, so a value read with one of
 * the five supported tags is written back with that same tag. The tag-based decode serializes the
 * tag to bytes and reuses the byte-array decode.
 */
package obnorix.PKI;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import obnorix.Base.SBASN1;
import obnorix.Base.SBASN1Tree;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElASN1SimpleTag;

// represent an ASN1 DirectoryString
public class TElASN1DirectoryString extends TObject  {


  protected String FValue;

  /**
   * PrintableString is used until setEncoding or decode changes it.
   */
  protected TSBASN1DirectoryStringEncoding FEncoding = TSBASN1DirectoryStringEncoding.dsePrintableString;


  protected final byte[]  encode   (  ) 
{ 
  byte[] tmpResult = new byte[0];
  byte[] data = new byte[0];
  // Ordinals 0 to 4 map to the five encodings; any other ordinal leaves the result empty.
  switch (FEncoding.fpcOrdinal()) {
    case    0/* dseTeletexString */ :
      // The Teletex and Printable cases use bytesOfString, UTF8 uses strToUTF8, and the Universal
      // and BMP cases both use UTF-16 bytes.
      tmpResult = SBUtils.bytesOfString(FValue);
      tmpResult = SBASN1.writePrimitive((byte) 20 /* TeletexString */, tmpResult);
    break;
    
    case    1/* dsePrintableString */ :
      tmpResult = SBUtils.bytesOfString(FValue);
      tmpResult = SBASN1.writePrimitive((byte) 19 /* PrintableString */, tmpResult);
    break;
    
    case    2/* dseUniversalString */ :
      tmpResult = SBUtils.getBytesUTF16Str(FValue);
      tmpResult = SBASN1.writePrimitive((byte) 28 /* UniversalString */, tmpResult);
    break;
    
    case    3/* dseUTF8String */ :
      data = SBStrUtils.strToUTF8(FValue);
      tmpResult = SBASN1.writePrimitive((byte) 12 /* UTF8String */, data);
    break;
    
    case    4/* dseBMPString */ :
      tmpResult = SBUtils.getBytesUTF16Str(FValue);
      tmpResult = SBASN1.writePrimitive((byte) 30 /* BMPString */, tmpResult);
    break;
  }
  return tmpResult;
}


protected final void  decode   (byte[] ASrc ) 
{
  int tag;
  byte[] data = new byte[0];
  try {
    int[] tagRef = new int[]{ 0 };
    data = SBASN1Tree.asn1ReadSimpleValue(ASrc, tagRef);
    tag = tagRef[0];
    // Tags 19 and 20, and any tag other than 12, 28 and 30, are converted through stringOfBytes.
    switch (tag) {
      case 12 /* UTF8String */:
        FValue = SBStrUtils.utf8ToStr(data);
      break;
      case 30 /* BMPString */: case 28 /* UniversalString */:
        FValue = SBUtils.getStringUTF16(data, 0, data != null ? data.length : 0);
      break;
      
      default:
        FValue = SBUtils.stringOfBytes(data);
      break;
    }
    switch (tag) {
      case 12 /* UTF8String */:FEncoding = TSBASN1DirectoryStringEncoding.dseUTF8String;
      break;
      
      case 20 /* TeletexString */:FEncoding = TSBASN1DirectoryStringEncoding.dseTeletexString;
      break;
      
      case 28 /* UniversalString */:FEncoding = TSBASN1DirectoryStringEncoding.dseUniversalString;
      break;
      
      case 30 /* BMPString */:FEncoding = TSBASN1DirectoryStringEncoding.dseBMPString;
      break;
      
      // An unlisted tag such as 22 is recorded as PrintableString, so encoding it again writes tag
      // 19 rather than 22.
      default:FEncoding = TSBASN1DirectoryStringEncoding.dsePrintableString;
      break;
    }
  } finally {
    // Runs even when asn1ReadSimpleValue throws, so the decoded buffer is released in every case.
    SBUtils.releaseArray(new byte[][]{ data }); 
  }
}


	final protected void decode(TElASN1SimpleTag pTag ) {
      byte[][] bVal = new byte[][]{ new byte[0] };
	  int[] nSize = new int[]{ 0 };

      // first call only reports the required buffer size
      pTag.saveToBuffer(bVal, nSize); 
	  // The second call fills a buffer of the reported size.
	  bVal[0] = new byte[nSize[0]];
      pTag.saveToBuffer(bVal, nSize); 
      // The array is cut to the byte count reported by the second call before it is decoded.
      bVal[0] = (byte[]) system.fpc_setlength_dynarr_generic(bVal[0], new byte[nSize[0]], false, true);
	  decode(bVal[0]);
	  SBUtils.releaseArray(bVal);
	}

	public TSBASN1DirectoryStringEncoding getEncoding() {
        TSBASN1DirectoryStringEncoding dseTeletexString = TSBASN1DirectoryStringEncoding.dseTeletexString;
		return FEncoding;
	}

	public void setEncoding(TSBASN1DirectoryStringEncoding value) {
		FEncoding = value;
	}

	public  String  getValue() {
		return  FValue;
	}


	public void setValue(String value) {
		FValue = value;
	}


}
