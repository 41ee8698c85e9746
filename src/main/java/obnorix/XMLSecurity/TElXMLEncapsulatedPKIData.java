/*
 * Holds one encapsulated ASN.1 object for an XAdES element: an optional Id, the raw bytes, and an
 * encoding code from 1 to 5. loadFromXML reads the Id attribute, maps the Encoding URI to a code
 * only when the version is not 1, and Base64-decodes the element text into the bytes. saveToXML
 * reverses this: it writes the Id only when it is non-empty, writes the URI for the code, and
 * writes the bytes as Base64 text. The three argument-taking constructors and clear reset the
 * fields to an empty Id, an empty array and code 1. assign copies all three fields after the
 * parent's state, and Destroy passes the bytes and the Id to the release helpers before the
 * parent's cleanup.
 */
package obnorix.XMLSecurity;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;
import org.freepascal.rtl.system;

import obnorix.Base.SBBufferUtils;
import obnorix.Base.SBStrUtils;
import obnorix.Base.SBUtils;
import obnorix.XML.EElXMLAdESError;
import obnorix.XML.SBXMLDefs;
import obnorix.XML.SBXMLUtils;
import obnorix.XML.TElXMLCustomFormatter;
import obnorix.XML.TElXMLDOMDocument;
import obnorix.XML.TElXMLDOMElement;

public class TElXMLEncapsulatedPKIData extends TElXMLAdESElement
{
  protected String FID;
  // If you modify field list do not forget to edit Assign method
  protected byte[] FData;
  /**
   * The code maps to URIs in loadFromXML and saveToXML: 1 DER, 2 CER, 3 BER, 4 PER, 5 XER.
   */
  protected short FEncoding;
  
  static
  {
    fpc_init_typed_consts_helper();
  }

  @Override
  public void assign(TElXMLAdESElement source)
  {
    if (!(source instanceof TElXMLEncapsulatedPKIData))
    {
      // The type check runs before the parent copies anything, so a wrong source leaves this
      // element unchanged.
      throw new EElXMLAdESError(726275, "Invalid type cast");
    }
    super.assign(source);
    TElXMLEncapsulatedPKIData o = (TElXMLEncapsulatedPKIData)source;
    this.FID = o.FID;
    // Cloning means later edits to either element's buffer do not reach the other.
    this.FData = SBBufferUtils.cloneArray(o.FData);
    this.FEncoding = o.FEncoding;
  }

  @Override
  public void clear()
  {
    super.clear();
    // These are the same defaults the constructors set; code 1 is written as the DER URI.
    this.FID = SBXMLDefs.EmptyXMLString;
    this.FData = new byte[0];
    this.FEncoding = (short)1;
  }

  public TElXMLEncapsulatedPKIData(short version)
  {
    super(version, "EncapsulatedPKIData", false);
    this.FID = SBXMLDefs.EmptyXMLString;
    this.FData = new byte[0];
    this.FEncoding = (short)1;
  }

  public TElXMLEncapsulatedPKIData(short version, String name)
  {
    super(version, name, false);
    this.FID = SBXMLDefs.EmptyXMLString;
    this.FData = new byte[0];
    this.FEncoding = (short)1;
  }

  public TElXMLEncapsulatedPKIData(short version, String name, boolean xmlEncapsulatedPKIData)
  {
    super(version, name, xmlEncapsulatedPKIData);
    this.FID = SBXMLDefs.EmptyXMLString;
    this.FData = new byte[0];
    this.FEncoding = (short)1;
  }

  @Override
  protected TElXMLAdESElement createInstance(short version)
  {
    return new TElXMLEncapsulatedPKIData(version);
  }

  @Override
  public void Destroy()
  {
    // Each release helper takes a one-slot array so it can replace the reference, and the slot is
    // written back into the field afterwards.
    byte[][] tmpData = new byte[1][];
    system.fpc_initialize_array_dynarr(tmpData, 0);
    tmpData[0] = this.FData;
    SBUtils.releaseArray(tmpData);
    this.FData = tmpData[0];
    String[] tmpID = new String[1];
    system.fpc_initialize_array_unicodestring(tmpID, 0);
    tmpID[0] = this.FID;
    SBUtils.releaseString(tmpID);
    this.FID = tmpID[0];
    super.Destroy();
  }

  @Override
  public boolean isEmpty()
  {
    // A null counts as length zero; the encoding is ignored, so an element with no Id and no data
    // is empty whatever its code.
    return (((this.FID == null) ? 0 : this.FID.length()) == 0) && (((this.FData == null) ? 0 : this.FData.length) == 0);
  }

  @Override
  public void loadFromXML(TElXMLDOMElement element)
  {
      super.loadFromXML(element);

      String encoding = "";
      try
      {
        // The Id is overwritten on every load, and so is the data further down.
        this.FID = element.getAttribStrings("Id");

        // For version 1 no Encoding attribute is read and the code is forced to 1.
        if (this.FVersion != (short) 1)
        {
          encoding = SBStrUtils.stringTrim(element.getAttribStrings("Encoding"));
          // The attribute is trimmed first; a missing or blank value, the DER URI and any
          // unrecognised URI all give 1, while for example the BER URI gives 3.
          if (((encoding == null) ? 0 : encoding.length()) == 0 || system.fpc_unicodestr_compare_equal(encoding, "http://uri.etsi.org/01903/v1.2.2#DER") == 0)
            this.FEncoding = (short)1;
          else if (system.fpc_unicodestr_compare_equal(encoding, "http://uri.etsi.org/01903/v1.2.2#CER") == 0)
            this.FEncoding = (short)2;
          else if (system.fpc_unicodestr_compare_equal(encoding, "http://uri.etsi.org/01903/v1.2.2#BER") == 0)
            this.FEncoding = (short)3;
          else if (system.fpc_unicodestr_compare_equal(encoding, "http://uri.etsi.org/01903/v1.2.2#PER") == 0)
            this.FEncoding = (short)4;
          else if (system.fpc_unicodestr_compare_equal(encoding, "http://uri.etsi.org/01903/v1.2.2#XER") == 0)
            this.FEncoding = (short)5;
          else
            this.FEncoding = (short)1;
        }
        else
        {
          this.FEncoding = (short)1;
        }

        // Replaces the bytes with the Base64 decoding of the element's text.
        this.FData = SBXMLUtils.convertFromBase64String(SBXMLUtils.getStrictTextFromXMLElement(element));
      }
      finally
      {
          // The local encoding string goes to the release helper whether parsing finished or
          // threw.
          String[] tmpRef = new String[1];
          system.fpc_initialize_array_unicodestring(tmpRef, 0);
          tmpRef[0] = encoding;
          SBUtils.releaseString(tmpRef);
          encoding = tmpRef[0];
      }
  }

  @Override
  public TElXMLDOMElement saveToXML(TElXMLDOMDocument document, TElXMLCustomFormatter formatter)
  {
      String s = "";
      // The parent creates the element; this method only adds the Id, the Encoding attribute and
      // the text to it.
      TElXMLDOMElement el = super.saveToXML(document, formatter);

      // An Id that is null or of length zero produces no Id attribute.
      if (((this.FID == null) ? 0 : this.FID.length()) > 0)
      {
        el.setAttribStrings("Id", this.FID);
      }

      try
      {
          // Version 1 writes no Encoding attribute, matching loadFromXML.
          if (this.FVersion != (short) 1)
          {
            switch (this.FEncoding)
            {
              case 1:
                s = "http://uri.etsi.org/01903/v1.2.2#DER";
                break;

              case 2:
                s = "http://uri.etsi.org/01903/v1.2.2#CER";
                break;

              case 3:
                s = "http://uri.etsi.org/01903/v1.2.2#BER";
                break;

              case 4:
                s = "http://uri.etsi.org/01903/v1.2.2#PER";
                break;

              case 5:
                s = "http://uri.etsi.org/01903/v1.2.2#XER";
                break;

              // setEncoding has no range check, so a code outside 1 to 5 gets here and aborts the
              // save after the Id attribute is set but before the encoding and text are written.
              default:
                throw new EElXMLAdESError(726277, "ASN.1 data encoding method not supported.");
            }

            el.setAttribStrings("Encoding", s);
          }

          // The data is Base64-encoded and appended as text through the formatter only after all
          // attributes are in place.
          s = SBXMLUtils.convertToBase64String(this.FData);
          TElXMLCustomFormatter.appendText(TElXMLCustomFormatter.class, formatter, el, s, (short)1);
      }
      finally
      {
          String[] tmpRef = new String[1];
          system.fpc_initialize_array_unicodestring(tmpRef, 0);
          tmpRef[0] = s;
          SBUtils.releaseString(tmpRef);
          s = tmpRef[0];
      }

      return el;
  }

  public final void setData(byte[] value)
  {
      // Stores a clone, so the caller may reuse its array afterwards.
      this.FData = SBBufferUtils.cloneArray(value);
  }

  public final void setEncoding(short value)
  {
      // Version 1 elements keep code 1 and reject any change; other versions take the value as
      // given.
      if (this.FVersion == 1)
      {
        throw new EElXMLAdESError(726278, "Property not supported in specified XAdES version.");
      }

      this.FEncoding = value;
  }

  /**
   * Runs no defaults: Id and data stay null and the encoding 0 until clear or loadFromXML runs.
   */
  public TElXMLEncapsulatedPKIData() 
  {
  }

  public static TElXMLEncapsulatedPKIData create(Class<? extends TElXMLAdESElement> inst, short version, String name, boolean xmlEncapsulatedPKIData)
  {
    // Resolves the virtual class method on the given class and copies it into a fresh proc var
    CreateProcVar tmp1 = new CreateProcVar();
    CreateProcVar tmp = new CreateProcVar(inst, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class, java.lang.Short.TYPE, String.class, java.lang.Boolean.TYPE});
    tmp.fpcDeepCopy(tmp1);
    return tmp1.invoke(version, name, xmlEncapsulatedPKIData);
  }

  public static TElXMLEncapsulatedPKIData create__fpcvirtualclassmethod__(java.lang.Class<? extends TElXMLAdESElement> inst, short version, String name, boolean xmlEncapsulatedPKIData)
  {
      // The class argument is not used; the element is always of this base type.
      return new TElXMLEncapsulatedPKIData(version, name, xmlEncapsulatedPKIData);
  }

  public static void fpc_init_typed_consts_helper()
  {
      return;
  }

  private static final class CreateProcVar extends FpcBaseProcVarType
  {
    public CreateProcVar()
    {
    }

    public CreateProcVar(Object obj, String name, java.lang.Class[] types)
    {
        super(obj, name, types);
    }

    public CreateProcVar(TMethod baseVar)
    {
        super(baseVar);
    }

    public final TElXMLEncapsulatedPKIData invoke(short version, String name, boolean xmlEncapsulatedPKIData)
    {
        return (TElXMLEncapsulatedPKIData)this.invokeObjectFunc(new Object[] { Short.valueOf(version), name, Boolean.valueOf(xmlEncapsulatedPKIData) });
    }
  }
  
  public byte[] getData()
  {
    // Returns the stored array itself, not a clone.
    return this.FData;
  }
  
  public short getEncoding()
  {
    return this.FEncoding;
  }
  
  public String getID()
  {
    return this.FID;
  }
  
  public void setID(String value)
  {
    this.FID = value;
  }

}
