/*
 * Keeps the protocol names of an ALPN extension in FProtocolList and converts between that list
 * and the extension body. setExtensionData parses a body and appends each name to the list, and
 * getExtensionData rebuilds a body from the list using the same layout.
 */
package obnorix.SSLCommon;

import java.util.EnumSet;

import org.freepascal.rtl.system;

import obnorix.Base.EConvertError;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TElByteArrayList;

public  class TElAppLayerProtocolNegotiationSSLExtension extends TElCustomSSLExtension {

protected TElByteArrayList FProtocolList = new TElByteArrayList();

static {
  fpc_init_typed_consts_helper();
}

public static void fpc_init_typed_consts_helper() {
}

@Override
public  void Destroy() {
  // freeAndNil works on a one-element reference array
  Object[] refs = {FProtocolList};
  SBUtils.freeAndNil(refs);
  FProtocolList = (TElByteArrayList) refs[0];
  super.Destroy();
}

@Override
public  void clear(){
  super.clear();
  FProtocolList.clear();
}


@Override
public  void assign(
    TElCustomSSLExtension anExtension) throws EConvertError{
  // The type check runs before super.assign, so a rejected argument leaves this object unchanged.
  if (!(anExtension instanceof TElAppLayerProtocolNegotiationSSLExtension)) {
    throw new EConvertError("Invalid object type");
  }

  super.assign(anExtension);
  FProtocolList.clear();
  FProtocolList.assign(((TElAppLayerProtocolNegotiationSSLExtension) anExtension).getProtocolList());
}

// data: 2-byte big-endian total length, then length-prefixed protocol names
@Override
public  void setExtensionData(
    byte[] data) {
  byte[] protocol;
  int i;
  int len;
  int pos;


  super.setExtensionData(data);
  // When the data is too short for the length prefix, the list keeps its current entries.
  if (data == null || data.length < 2) {
	  return;
  }

  i = (data[0] & 0xff) << (byte) 8 | (data[1] & 0xff);
  // The prefix must equal the length of the rest of the data exactly: for bytes 0x00 0x0C the data
  // must be 14 bytes long, or nothing is added.
  if (i + 2 != (data != null ? data.length : 0)) {
	return;
  }

  pos = 2;
  while (pos < (data != null ? data.length : 0)) {
    len = data[pos++] & 0xff;
    // A name running past the end stops parsing, but names read before it stay in the list.
    if (pos + len > (data != null ? data.length : 0)) {
      return;
    }

    // For the body 02 'h' '2' 08 'http/1.1', the first pass copies bytes 3 to 4 and sets pos to 5;
    // the second pass copies bytes 6 to 13 and ends at 14.
    protocol = SBBufferUtils.cloneArray(
        data, pos, len);
    pos = pos + len;
    FProtocolList.add(protocol);
  }

}

@Override
public  byte[] getExtensionData() {
  byte[] item;
  int i;
  int len;
  byte[] result = new byte[0];


  int lastIndex = FProtocolList.getCount() - 1;
  i = -1;
  // With an empty list the loop is skipped and the result is just the prefix 0x00 0x00.
  if (lastIndex >= 0)
  do {
    i++;
    item = FProtocolList.getItem(i);
    result = SBBufferUtils.sbConcatArrays(result,SBBufferUtils.sbConcatArrays((byte) ((item != null ? item.length : 0) & 0xff), FProtocolList.getItem(i)));
  }
  while (!(i == lastIndex));

  len = (result != null ? result.length : 0);
  // The body length goes first, high byte then low; a 12-byte body yields 0x00 0x0C and 14 bytes
  // in all.
  return SBBufferUtils.sbConcatArrays((byte) (len >>> 8 & 0xff),(byte) (len & 0xff), result);
}

@Override
public  TSBSSLExtensionDisposition getTLS13Disposition() {
  return TSBSSLExtensionDisposition.tedClientHello;
}

@Override
protected  EnumSet getTLS13SupportedDispositions() {
  EnumSet set = EnumSet.noneOf(TSBSSLExtensionDisposition.class);
  system.fpc_enumset_copy(system.fpc_enumset_from_string(TSBSSLExtensionDisposition.tedClientHello, "\ua000"), set);
  return set;
}

// ALPN extension type
@Override
public  int getExtensionType() {
	return 16;
}

// the extension type is fixed
@Override
public  void setExtensionType(int value) {
}


@Override
public  boolean getSupportedByTLS10() {
	return true;
}


@Override
public  boolean getSupportedByTLS13() {
	return true;
}

/**
 * Returns the live list rather than a copy, so a caller's edits show up in the next
 * getExtensionData.
 */
public  TElByteArrayList getProtocolList() {
	return FProtocolList;
}


@Override
protected  boolean getTLS13AllowedInHelloRetryRequest() {
	return false;
}

}
