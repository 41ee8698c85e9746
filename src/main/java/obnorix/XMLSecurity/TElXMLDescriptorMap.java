package obnorix.XMLSecurity;

import org.freepascal.rtl.TObject;
import org.freepascal.rtl.system;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.StandardCharsets;

import obnorix.Base.EObnoRixError;
import obnorix.Base.SBBaseClasses;
import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBConstants;
import obnorix.Base.SBMath;
import obnorix.Base.SBRDN;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.Base.TByteArrayConst;
import obnorix.Base.TElASN1ConstrainedTag;
import obnorix.Base.TElASN1SimpleTag;
import obnorix.Base.TElByteArrayList;
import obnorix.Base.TElRelativeDistinguishedName;
import obnorix.Base.TElStringList;
import obnorix.XML.EElXMLError;
import obnorix.XML.SBXMLDefs;

/*
The class implements a read-write mapping from OID to their known descriptors.

Remark(s):
The predefined mapping (comprising Common Name, Country, Organization, Organization Unit, etc) is provided upon the class instantiation.
*/
public class TElXMLDescriptorMap extends TObject {
  protected TElByteArrayList FOIDs = new TElByteArrayList();
  protected TElByteArrayList FOrders = new TElByteArrayList();
  protected TElStringList FDescriptors = new TElStringList();
  protected TElXMLRDNCompatibilityMode FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
  protected boolean FReverseOrder;
  protected String FSeparator;

  static {
    fpc_init_typed_consts_helper();
  }

  public static void fpc_init_typed_consts_helper() {
  }

  public final void add(byte[] AOID, String ADescriptor) {
    if ((AOID != null ? AOID.length : 0) == 0) return;
    FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
    FOIDs.add(SBBufferUtils.cloneArray(AOID));
    FDescriptors.add(ADescriptor);
  }

  public final void clearOID(byte[] AOID) {
    FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
    for (int i = FOIDs.getCount() - 1; i >= 0; i--) {
      if (SBBufferUtils.compareContent(FOIDs.getItem(i), AOID)) {
        removeAt(i);
      }
    }
  }

  public final void clearOIDs() {
    FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
    FOIDs.clear();
    FDescriptors.clear();
  }

  public final void clearOrders() {
    FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
    FOrders.clear();
  }

  public TElXMLDescriptorMap() {
    setCompatibilityMode(TElXMLRDNCompatibilityMode.RFC);
    FReverseOrder = true;
    FSeparator = ", ";
  }

  @Override
  public void Destroy() {
    Object[] holder;
    holder = new Object[] {FOIDs};
    SBUtils.freeAndNil(holder);
    FOIDs = (TElByteArrayList) holder[0];
    holder = new Object[] {FOrders};
    SBUtils.freeAndNil(holder);
    FOrders = (TElByteArrayList) holder[0];
    holder = new Object[] {FDescriptors};
    SBUtils.freeAndNil(holder);
    FDescriptors = (TElStringList) holder[0];
    String[] acc = new String[1];
    system.fpc_initialize_array_unicodestring(acc, 0);
    acc[0] = FSeparator;
    SBUtils.releaseString(acc);
    FSeparator = acc[0];
    super.Destroy();
  }

  public final String findDescriptor(byte[] AOID) {
    String Result = "";
    int i;
    i = FOIDs.indexOf(AOID);
    if (i < 0) Result = SBXMLDefs.EmptyXMLString;
    else Result = FDescriptors.getString(i);
    return Result;
  }

  public final byte[] findOID(String ADescriptor) {
    byte[] Result = new byte[0];
    int i;
    i = FDescriptors.indexOf(ADescriptor);
    if (i < 0) Result = SBUtils.emptyArray();
    else Result = FOIDs.getItem(i);
    return Result;
  }

  public final int getCount() {
    int Result = 0;
    Result = FOIDs.getCount();
    return Result;
  }

  public final byte[] getOID(int AIndex) {
    byte[] Result = new byte[0];
    if (AIndex < 0 || FOIDs.getCount() <= AIndex) throw new EElXMLError(
        724995,
        "Index out of bounds (%d).",
        AIndex);
    Result = FOIDs.getItem(AIndex);
    return Result;
  }

  public final int getOrder(byte[] AOID) {
    int Result = 0;
    Result = -1;
    int i;
    int stop;
    i = Result;
    stop = FOrders.getCount() - 1;
    if (stop >= 0)
      do {
        i++;
        if (SBBufferUtils.compareContent(FOrders.getItem(i), AOID)) {
          Result = i;
          break;
        }
      } while (!(stop <= i));
    else Result = i;
    return Result;
  }

  public final String getDescriptor(int AIndex) {
    String Result = "";
    if (AIndex < 0 || FDescriptors.getCount() <= AIndex) throw new EElXMLError(
        724995,
        "Index out of bounds (%d).",
        AIndex);
    Result = FDescriptors.getString(AIndex);
    return Result;
  }

  public final void removeAt(int AIndex) {
    if (AIndex < 0) return;
    FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
    FOIDs.delete(AIndex);
    FDescriptors.removeAt(AIndex);
  }

  public final void setCompatibilityMode(TElXMLRDNCompatibilityMode Value) {
    if (Value.fpcOrdinal() == FCompatibilityMode.fpcOrdinal()) return;
    clearOIDs();
    clearOrders();
    switch (Value.fpcOrdinal()) {
      case 0:
        {
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME),
              "CN");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY),
              "C");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION),
              "O");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT),
              "OU");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL),
              "E");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL),
              "EMAIL");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL),
              "EMAILADDRESS");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_LOCALITY),
              "L");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE),
              "ST");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE),
              "S");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_STREET_ADDRESS),
              "STREET");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_USER_ID),
              "UID");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT),
              "DC");
          break;
        }
      case 1:
        {
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME),
              "CN");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY),
              "C");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION),
              "O");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT),
              "OU");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL),
              "E");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL),
              "EMAIL");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL),
              "EMAILADDRESS");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_LOCALITY),
              "L");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE),
              "S");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE),
              "ST");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_STREET_ADDRESS),
              "STREET");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_USER_ID),
              "UID");
          add(
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_DOMAIN_COMPONENT),
              "DC");
          setOrder(0, TByteArrayConst.assign(SBConstants.SB_CERT_OID_EMAIL));
          setOrder(
              1,
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_COMMON_NAME));
          setOrder(
              2,
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION_UNIT));
          setOrder(
              3,
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_ORGANIZATION));
          setOrder(
              4,
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_LOCALITY));
          setOrder(
              5,
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_STATE_OR_PROVINCE));
          setOrder(
              6,
              TByteArrayConst.assign(SBConstants.SB_CERT_OID_COUNTRY));
          break;
        }
      default:
        break;
    }
    FCompatibilityMode = Value;
  }

  public final void setOrder(int AIndex, byte[] AOID) {
    if ((AOID != null ? AOID.length : 0) == 0) return;
    FCompatibilityMode = TElXMLRDNCompatibilityMode.Custom;
    if (AIndex >= 0) {
      if (FOrders.getCount() <= AIndex) {
        // gaps up to the requested position are padded with empty entries
        if (AIndex - FOrders.getCount() < 256) {
          int i;
          int stop;
          i = AIndex - FOrders.getCount() - 1;
          stop = -1;
          if (i >= 0)
            do {
              stop++;
              FOrders.add(SBUtils.emptyArray());
            } while (!(i <= stop));
        }
        FOrders.add(AOID);
      } else if (!(SBBufferUtils.compareContent(FOrders.getItem(AIndex), AOID)))
      if (!(SBBufferUtils.compareContent(
          FOrders.getItem(AIndex),
          SBUtils.emptyArray())))
        FOrders.insert(AIndex, AOID);
      else FOrders.setItem(AIndex, AOID);
    } else {
      FOrders.add(AOID);
      AIndex = FOrders.getCount() - 1;
    }
    // later duplicates of the same OID are dropped
    int i;
    int stop;
    i = AIndex + 1;
    stop = FOrders.getCount();
    if (i <= stop - 1)
      do {
        stop--;
        if (SBBufferUtils.compareContent(FOrders.getItem(stop), AOID))
          FOrders.delete(stop);
      } while (!(i >= stop));
  }

  public final String saveToDNString(TElRelativeDistinguishedName ARDN) {
    try {
      String s = "";
      String S = "";
      String Val = "";
      String Descriptor = "";
      TElASN1SimpleTag tag = null;
      byte[] buf = new byte[0];
      int ValueStart = 0;
      int ValueLen = 0;
      int sz = 0;
      int[] Orders = new int[0];
      int[] indices = new int[0];
      int OrderMax = 0;
      int OrderMin = 0;
      int i;
      char ch = '\u0000';
      int len = 0;
      int start = 0;
      int stop = 0;
      indices = (int[])
          system.fpc_setlength_dynarr_generic(indices, new int[ARDN.getCount()], false, true);
      Orders = (int[])
          system.fpc_setlength_dynarr_generic(Orders, new int[ARDN.getCount()], false, true);
      try {
        OrderMax = 0;
        OrderMin = Integer.MAX_VALUE;
        start = -1;
        stop = (indices != null ? indices.length : 0) - 1;
        if (stop >= 0)
          do {
            start++;
            Orders[start] = getOrder(ARDN.getOID(start));
            if (Orders[start] >= 0 && Orders[start] < OrderMin) OrderMin = Orders[start];
            if (Orders[start] > OrderMax) OrderMax = Orders[start];
          } while (!(stop <= start));
        // entries with a known order come first, sorted by that order
        sz = 0;
        i = OrderMin - 1;
        while (i < OrderMax) {
          i++;
          stop = (Orders != null ? Orders.length : 0) - 1;
          start = -1;
          if (stop >= 0)
            do {
              start++;
              if (Orders[start] == i) {
                indices[sz] = start;
                sz++;
              }
            } while (!(stop <= start));
        }
        // entries without an order follow, in reverse when requested
        if (!getReverseOrder()) {
          stop = (Orders != null ? Orders.length : 0) - 1;
          start = -1;
          if (stop >= 0)
            do {
              start++;
              if (Orders[start] == -1) {
                indices[sz] = start;
                sz++;
              }
            } while (!(stop <= start));
        } else {
          start = Orders != null ? Orders.length : 0;
          while (start > 0) {
            start--;
            if (Orders[start] == -1) {
              indices[sz] = start;
              sz++;
            }
          }
        }
        stop = (indices != null ? indices.length : 0) - 1;
        if (stop < 0) return s;
        i = -1;
        do {
          i++;
          Descriptor = findDescriptor(ARDN.getOID(indices[i]));
          boolean needVal = (Descriptor != null ? Descriptor.length() : 0) > 0;
          if ((Descriptor != null ? Descriptor.length() : 0) == 0)
            Descriptor = SBStrUtils.oidToStr(ARDN.getOID(indices[i]));
          if ((Descriptor != null ? Descriptor.length() : 0) <= 0) continue;
          if ((s != null ? s.length() : 0) > 0) {
            String[] acc = new String[1];
            system.fpc_initialize_array_unicodestring(acc, 0);
            acc[0] = s;
            system.fpc_unicodestr_concat(acc, s, getSeparator());
            s = acc[0];
          }
          if (needVal) {
            S = SBRDN.getRDNStringValue(ARDN, indices[i]);
            len = S != null ? S.length() : 0;
            // leading and trailing blanks are written hex-escaped
            ValueStart = 0;
            start = 0;
            while (start < len && S.charAt(start) <= ' ') {
              ValueStart++;
              start++;
            }
            ValueLen = 0;
            start = len;
            while (start > 0 && S.charAt(start - 1) <= ' ') {
              ValueLen++;
              start--;
            }
            Val = "";
            start = 0;
            while (start < len) {
              ch = S.charAt(start);
              if (start < ValueStart || len - (start + 1) < ValueLen || ch < ' ') {
                String[] acc = new String[1];
                system.fpc_initialize_array_unicodestring(acc, 0);
                acc[0] = Val;
                String[] parts = new String[] {
                  Val,
                  "\\",
                  SBUtils.intToHex(ch, 2)
                };
                system.fpc_unicodestr_concat_multi(acc, parts);
                Val = acc[0];
              } else if (start == 0 && ch == '#') {
                String[] acc = new String[1];
                system.fpc_initialize_array_unicodestring(acc, 0);
                acc[0] = Val;
                String[] parts = new String[] {
                  Val,
                  "\\",
                  system.fpc_uchar_to_unicodestr(ch)
                };
                system.fpc_unicodestr_concat_multi(acc, parts);
                Val = acc[0];
              } else {
                switch (ch) {
                  case ',':
                  case '=':
                  case '+':
                  case '<':
                  case '>':
                  case '\\':
                  case ';':
                  case '"':
                    {
                      String[] acc = new String[1];
                      system.fpc_initialize_array_unicodestring(acc, 0);
                      acc[0] = Val;
                      String[] parts = new String[] {
                        Val,
                        "\\",
                        system.fpc_uchar_to_unicodestr(ch)
                      };
                      system.fpc_unicodestr_concat_multi(acc, parts);
                      Val = acc[0];
                      break;
                    }
                  default:
                    {
                      String[] acc = new String[1];
                      system.fpc_initialize_array_unicodestring(acc, 0);
                      acc[0] = Val;
                      system.fpc_unicodestr_concat(
                          acc,
                          Val,
                          system.fpc_uchar_to_unicodestr(ch));
                      Val = acc[0];
                      break;
                    }
                }
              }
              start++;
            }
          } else {
            // values of OIDs without a descriptor are written as hex-encoded DER
            tag = new TElASN1SimpleTag();
            try {
              tag.setTagId((byte) (ARDN.getTag(indices[i]) & 0xff));
              tag.setContent(ARDN.getValue(indices[i]));
              byte[] tmp0 = new byte[0];
              byte[][] buffer0 = new byte[1][];
              system.fpc_initialize_array_dynarr(buffer0, 0);
              buffer0[0] = tmp0;
              int[] tmp1 = new int[] {0};
              tag.saveToBuffer(buffer0, 0, tmp1);
              int[] tmp2 = new int[] {tmp1[0]};
              buf =
                  (byte[])
                      system.fpc_setlength_dynarr_generic(
                          buffer0[0], new byte[tmp1[0]], false, true);
              byte[][] buffer1 = new byte[1][];
              system.fpc_initialize_array_dynarr(buffer1, 0);
              buffer1[0] = buf;
              tag.saveToBuffer(buffer1, 0, tmp2);
              buf =
                  (byte[])
                      system.fpc_setlength_dynarr_generic(
                          buffer1[0], new byte[tmp2[0]], false, true);
              String[] acc = new String[1];
              system.fpc_initialize_array_unicodestring(acc, 0);
              acc[0] = Val;
              system.fpc_unicodestr_concat(acc, "#", SBBufferUtils.binaryToString(buf));
              Val = acc[0];
            } finally {
              final Object[] holder = new Object[] {tag};
              SBUtils.freeAndNil(holder);
              tag = (TElASN1SimpleTag) holder[0];
            }
          }
          final String[] acc = new String[1];
          system.fpc_initialize_array_unicodestring(acc, 0);
          acc[0] = s;
          String[] parts =
              new String[] {
                s,
                Descriptor,
                "=",
                Val
              };
          system.fpc_unicodestr_concat_multi(acc, parts);
          s = acc[0];
        } while (!(stop <= i));
        return s;
      } finally {
        int[][] arrayHolder = new int[1][];
        system.fpc_initialize_array_dynarr(arrayHolder, 0);
        arrayHolder[0] = indices;
        SBUtils.releaseArray(arrayHolder);
        indices = arrayHolder[0];
        arrayHolder = new int[1][];
        system.fpc_initialize_array_dynarr(arrayHolder, 0);
        arrayHolder[0] = Orders;
        SBUtils.releaseArray(arrayHolder);
        Orders = arrayHolder[0];
        String[] acc = new String[1];
        system.fpc_initialize_array_unicodestring(acc, 0);
        acc[0] = Descriptor;
        SBUtils.releaseString(acc);
        Descriptor = acc[0];
        acc = new String[1];
        system.fpc_initialize_array_unicodestring(acc, 0);
        acc[0] = S;
        SBUtils.releaseString(acc);
        S = acc[0];
        acc = new String[1];
        system.fpc_initialize_array_unicodestring(acc, 0);
        acc[0] = Val;
        SBUtils.releaseString(acc);
        Val = acc[0];
      }
    } catch (Throwable undeclared) {
      throw sneakyRethrow(undeclared);
    }
  }

  public final void loadFromDNString(
      TElRelativeDistinguishedName ARDN, String ADN) {
    try {
      String s = "";
      String Descriptor = "";
      String Val = "";
      String DN = "";
      byte[] OID = new byte[0];
      byte[] Value = new byte[0];
      int len = 0;
      int pos = 0;
      int i = 0;
      char ch = '\u0000';
      String ValStr = "";
      int pos2 = 0;
      byte TagId = 0;
      TElASN1ConstrainedTag tag = null;
      DN = ADN;
      try {
        for (; ; ) {
          if ((DN != null ? DN.length() : 0) <= 0) {
            if (getReverseOrder()) {
              len = (ARDN.getCount() >>> 1) - 1;
              i = -1;
              if (len >= 0)
                do {
                  i++;
                  pos = ARDN.getCount() - i - 1;
                  OID = ARDN.getOID(i);
                  ARDN.setOID(i, ARDN.getOID(pos));
                  ARDN.setOID(pos, OID);
                  Value = ARDN.getValue(i);
                  ARDN.setValue(i, ARDN.getValue(pos));
                  ARDN.setValue(pos, Value);
                  pos2 = ARDN.getTag(i) & 0xff;
                  ARDN.setTag(i, (byte) (ARDN.getTag(pos) & 0xff));
                  ARDN.setTag(pos, (byte) pos2);
                } while (!(len <= i));
            }
            return;
          }
          ch = ',';
          pos = SBStrUtils.stringIndexOf(DN, ch);
          if (pos < 1) {
            final String[] acc = new String[1];
            system.fpc_initialize_array_unicodestring(acc, 0);
            acc[0] = s;
            system.fpc_unicodestr_concat(acc, s, DN);
            s = acc[0];
            DN = "";
          } else {
            final String[] acc = new String[1];
            system.fpc_initialize_array_unicodestring(acc, 0);
            acc[0] = s;
            system.fpc_unicodestr_concat(
                acc,
                s,
                SBStrUtils.stringSubstring(DN, 1, pos - 1));
            s = acc[0];
            DN = SBStrUtils.stringSubstring(DN, pos + 1);
          }
          // an escaped comma belongs to the current component
          if ((s != null ? s.length() : 0) > 0
              && s.charAt(s.length() - 1) == '\\') {
            final String[] acc = new String[1];
            system.fpc_initialize_array_unicodestring(acc, 0);
            acc[0] = s;
            system.fpc_unicodestr_concat(acc, s, ",");
            s = acc[0];
            if ((DN != null ? DN.length() : 0) > 0) continue;
          }
          final String[] descriptorHolder = new String[1];
          system.fpc_initialize_array_unicodestring(descriptorHolder, 0);
          final String[] valueHolder = new String[1];
          system.fpc_initialize_array_unicodestring(valueHolder, 0);
          if (SBStrUtils.stringSplitPV(s, descriptorHolder, valueHolder)) {
            Descriptor = descriptorHolder[0];
            Val = valueHolder[0];
          } else {
            Descriptor = descriptorHolder[0];
            Val = valueHolder[0];
            s = "";
            continue;
          }
          Descriptor = SBStrUtils.stringTrim(Descriptor);
          Val = SBStrUtils.stringTrim(Val);
          if ((Descriptor != null ? Descriptor.length() : 0) <= 0) {
            s = "";
            continue;
          }
          if ((Val != null ? Val.length() : 0) <= 0) {
            s = "";
            continue;
          }
          OID = findOID(Descriptor);
          if ((OID != null ? OID.length : 0) == 0) {
            // an unknown descriptor may be given as a dotted OID, optionally prefixed with "oid."
            Descriptor = SBStrUtils.stringToLowerInvariant(Descriptor);
            if (Descriptor != null
                && Descriptor.length() >= 4
                && system.fpc_unicodestr_compare_equal(
                    SBStrUtils.stringSubstring(Descriptor, 1, 4), "oid.") == 0)
              Descriptor = SBStrUtils.stringRemove(Descriptor, 1, 4);
            if (SBStrUtils.stringIsEmpty(Descriptor)) {
              s = "";
              continue;
            }
            if ((Descriptor.charAt(0) & 0xff) > 57) {
              s = "";
              continue;
            }
            try {
              OID = SBStrUtils.strToOID(Descriptor);
            } catch (Exception E) {
              if (SBBaseClasses.defaultExceptionHandler(E, "")) throw E;
              s = "";
              continue;
            }
          }
          if (Val.charAt(0) == '#') {
            ValStr = SBStrUtils.stringSubstring(Val, 2);
            try {
              if (((ValStr != null ? ValStr.length() : 0) & 0x01) > 0) {
                final String[] acc = new String[1];
                system.fpc_initialize_array_unicodestring(acc, 0);
                acc[0] = ValStr;
                system.fpc_unicodestr_concat(acc, "0", ValStr);
                ValStr = acc[0];
              }
              Value =
                  (byte[])
                      system.fpc_setlength_dynarr_generic(
                          Value,
                          new byte[(ValStr != null ? ValStr.length() : 0)
                              >>> 1],
                          false,
                          true);
              pos2 = -1;
              len = (Value != null ? Value.length : 0) - 1;
              if (len >= 0)
                do {
                  pos2++;
                  pos = pos2 << 1;
                  ch = ValStr.charAt(pos);
                  if (!(ch <= 0xFF))
                    throw new EObnoRixError(724993, "Internal error");
                  i = pos + 1;
                  ch = ValStr.charAt(i);
                  if (!(ch <= 0xFF))
                    throw new EObnoRixError(724993, "Internal error");
                  pos = SBMath.hexToDecDigit(ValStr.charAt(pos));
                  i = SBMath.hexToDecDigit(ValStr.charAt(i));
                  if (pos < 0 || i < 0)
                    throw new EObnoRixError(724993, "Internal error");
                  Value[pos2] = (byte) ((i + (pos << 4)) & 0xFF);
                } while (!(len <= pos2));
              tag = new TElASN1ConstrainedTag();
              try {
                if (!tag.loadFromBuffer(Value, 0, Value != null ? Value.length : 0))
                  throw new EObnoRixError("Wrong RDN value format");
                if (tag.getCount() != 1 || tag.getField(0).getIsConstrained())
                  throw new EObnoRixError("Wrong RDN value format");
                Value = ((TElASN1SimpleTag) tag.getField(0)).getContent();
                TagId = ((TElASN1SimpleTag) tag.getField(0)).getTagId();
              } finally {
                final Object[] holder = new Object[] {tag};
                SBUtils.freeAndNil(holder);
                tag = (TElASN1ConstrainedTag) holder[0];
              }
              ARDN.add(OID, Value, (byte) (TagId & 0xff));
              s = "";
              continue;
            } catch (Exception E) {
              if (SBBaseClasses.defaultExceptionHandler(E, "")) throw E;
            }
          }
          if (Val.charAt(0) == '"') {
            if (Val.charAt(Val.length() - 1) != '"') {
              // the quoted value was cut at a comma; collect the rest of it
              final String[] acc = new String[1];
              system.fpc_initialize_array_unicodestring(acc, 0);
              acc[0] = Val;
              system.fpc_unicodestr_concat(acc, Val, ",");
              Val = acc[0];
              do {
                if (!((DN != null ? DN.length() : 0) > 0)) break;
                pos = SBStrUtils.stringIndexOf(DN, '"');
                if (pos < 1) {
                  final String[] part = new String[1];
                  system.fpc_initialize_array_unicodestring(part, 0);
                  part[0] = Val;
                  system.fpc_unicodestr_concat(part, Val, DN);
                  Val = part[0];
                  DN = "";
                } else {
                  final String[] part = new String[1];
                  system.fpc_initialize_array_unicodestring(part, 0);
                  part[0] = Val;
                  system.fpc_unicodestr_concat(
                      part,
                      Val,
                      SBStrUtils.stringSubstring(DN, 1, pos));
                  Val = part[0];
                  DN = SBStrUtils.stringSubstring(DN, pos + 1);
                }
              } while (Val.charAt(Val.length() - 1) == '\\');
            }
            pos = Val.charAt((Val == null ? 0 : Val.length()) - 1) != '"' ? 1 : 2;
            Val = SBStrUtils.stringSubstring(Val, 2, (Val == null ? 0 : Val.length()) - pos);
          }
          // resolve backslash escapes, both single characters and hex pairs
          ValStr = "";
          pos = 1;
          while (true) {
            try {
              if ((Val == null ? 0 : Val.length()) < pos) {
                Val = ValStr;
                break;
              }
              i = pos - 1;
              if (Val.charAt(i) != '\\') {
                final String[] acc = new String[1];
                system.fpc_initialize_array_unicodestring(acc, 0);
                acc[0] = ValStr;
                system.fpc_unicodestr_concat(
                    acc,
                    ValStr,
                    system.fpc_uchar_to_unicodestr(Val.charAt(i)));
                ValStr = acc[0];
                pos++;
                continue;
              }
              len = Val == null ? 0 : Val.length();
              if (pos + 1 <= len && (Val.charAt(pos) == ','
                  || Val.charAt(pos) == '='
                  || Val.charAt(pos) == '+'
                  || Val.charAt(pos) == '<'
                  || Val.charAt(pos) == '>'
                  || Val.charAt(pos) == '\\'
                  || Val.charAt(pos) == ';'
                  || Val.charAt(pos) == '"'
                  || Val.charAt(pos) == '#')) {
                final String[] acc = new String[1];
                system.fpc_initialize_array_unicodestring(acc, 0);
                acc[0] = ValStr;
                system.fpc_unicodestr_concat(
                    acc,
                    ValStr,
                    system.fpc_uchar_to_unicodestr(Val.charAt(pos)));
                ValStr = acc[0];
              } else {
                int high;
                if (pos + 1 <= len && Val.charAt(pos) < '\u0100') {
                  high = SBMath.hexToDecDigit(Val.charAt(pos));
                } else {
                  high = -1;
                }
                int low;
                if (pos + 2 <= len && Val.charAt(pos + 1) < '\u0100') {
                  low = SBMath.hexToDecDigit(Val.charAt(pos + 1));
                } else {
                  low = -1;
                }
                if (high >= 0 && low >= 0) {
                  ByteArrayOutputStream octets = new ByteArrayOutputStream();
                  octets.write(low + (high << 4));
                  pos = pos + 3;
                  while (pos + 2 <= len && Val.charAt(pos - 1) == '\\' && hexPairAt(Val, pos) >= 0) {
                    octets.write(hexPairAt(Val, pos));
                    pos = pos + 3;
                  }
                  final String[] acc = new String[1];
                  system.fpc_initialize_array_unicodestring(acc, 0);
                  acc[0] = ValStr;
                  system.fpc_unicodestr_concat(
                      acc,
                      ValStr,
                      decodeOctets(octets.toByteArray()));
                  ValStr = acc[0];
                  continue;
                }
                if (pos + 1 > len) {
                  final String[] acc = new String[1];
                  system.fpc_initialize_array_unicodestring(acc, 0);
                  acc[0] = ValStr;
                  system.fpc_unicodestr_concat(
                      acc,
                      ValStr,
                      system.fpc_uchar_to_unicodestr(Val.charAt(i)));
                  ValStr = acc[0];
                  pos++;
                  continue;
                }
                final String[] acc = new String[1];
                system.fpc_initialize_array_unicodestring(acc, 0);
                acc[0] = ValStr;
                system.fpc_unicodestr_concat(
                    acc,
                    ValStr,
                    system.fpc_uchar_to_unicodestr(Val.charAt(pos)));
                ValStr = acc[0];
              }
              pos = pos + 2;
            } catch (Exception E) {
              if (SBBaseClasses.defaultExceptionHandler(E, "")) throw E;
            }
          }
          Value = SBStrUtils.strToUTF8(Val);
          ARDN.add(OID, Value, (byte) 12);
          s = "";
        }
      } finally {
        byte[][] arrayHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(arrayHolder, 0);
        arrayHolder[0] = Value;
        SBUtils.releaseArray(arrayHolder);
        Value = arrayHolder[0];
        arrayHolder = new byte[1][];
        system.fpc_initialize_array_dynarr(arrayHolder, 0);
        arrayHolder[0] = OID;
        SBUtils.releaseArray(arrayHolder);
        OID = arrayHolder[0];
        String[] acc = new String[1];
        system.fpc_initialize_array_unicodestring(acc, 0);
        acc[0] = Descriptor;
        SBUtils.releaseString(acc);
        Descriptor = acc[0];
        acc = new String[1];
        system.fpc_initialize_array_unicodestring(acc, 0);
        acc[0] = s;
        SBUtils.releaseString(acc);
        s = acc[0];
        acc = new String[1];
        system.fpc_initialize_array_unicodestring(acc, 0);
        acc[0] = Val;
        SBUtils.releaseString(acc);
        Val = acc[0];
        acc = new String[1];
        system.fpc_initialize_array_unicodestring(acc, 0);
        acc[0] = ValStr;
        SBUtils.releaseString(acc);
        ValStr = acc[0];
      }
    } catch (Throwable undeclared) {
      throw sneakyRethrow(undeclared);
    }
  }

  public TElXMLRDNCompatibilityMode getCompatibilityMode() {
    return FCompatibilityMode;
  }

  public boolean getReverseOrder() {
    return FReverseOrder;
  }

  public String getSeparator() {
    return FSeparator;
  }

  public void setReverseOrder(boolean Value) {
    FReverseOrder = Value;
  }

  public void setSeparator(String Value) {
    FSeparator = Value;
  }

  private static int hexPairAt(String s, int idx) {
    if (idx + 1 >= s.length() || s.charAt(idx) >= '\u0100' || s.charAt(idx + 1) >= '\u0100') return -1;
    int high = SBMath.hexToDecDigit(s.charAt(idx));
    int low = SBMath.hexToDecDigit(s.charAt(idx + 1));
    return high < 0 || low < 0 ? -1 : low + (high << 4);
  }

  private static String decodeOctets(byte[] octets) {
    try {
      return StandardCharsets.UTF_8.newDecoder().decode(ByteBuffer.wrap(octets)).toString();
    } catch (CharacterCodingException e) {
      return new String(octets, StandardCharsets.ISO_8859_1);
    }
  }

  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyRethrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
