/*
 * Represents a MIME body part whose content type and subtype are set to the text and xml constants
 * when it is built, and which reports itself as text but as no other media family. Parsing and
 * assembling pass straight to the base part. clone_2 copies a part into a fresh instance tied to
 * the same message and parent. Both static create methods look up create__fpcvirtualclassmethod__
 * on the given class by name and call it through a typed proc wrapper.
 */
package obnorix.MIME;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

import obnorix.Base.SBUtils;
import obnorix.Base.TElStream;

public class TElXmlPart extends TElMessagePart
{
  public TElXmlPart() 
  {
    super();
    setContentType(SBMIME.cwsText, true);
    setContentSubtype(SBMIME.cwsXml, true);
  }
  public TElXmlPart(TElMessage message, TElMessagePart parent)  
  { 
    super(message, parent);
    setContentType(SBMIME.cwsText, true);
    setContentSubtype(SBMIME.cwsXml, true);
  }

  public int parse(TElMessageHeader header, TElStream source, 
		String lineTerminator, String defaultContentType, String defaultDisposition,
		short recursionDepth, boolean strict, boolean ignoreNestedBoundaries,
		boolean loadAttachedFiles)
  {
    return super.parse(header, source, lineTerminator, defaultContentType, defaultDisposition,
		recursionDepth, strict, ignoreNestedBoundaries, loadAttachedFiles);
  }
 
  public int assemble(TElStream dest, String lineTerminator, 
		TElHeaderEncoding encoding, String charset,
		String lineSplitters, boolean useStringLineSplitters)
  {
    return super.assemble(dest, lineTerminator, encoding, charset, lineSplitters, useStringLineSplitters);
  }

  public boolean isImage()
  {
    return false;
  }

  public TElMessagePart clone_2()
  {
    TElMessagePart result;
    // The clone gets this part's fMessage and fParent references; any other state is copied over
    // by copyParam below.
    result = (TElMessagePart)(new TElXmlPart(fMessage, fParent));
    // If copyParam reports failure, the half-built clone goes through SBUtils.freeAndNil in a
    // one-element array, and whatever that call leaves in the array becomes the result.
    if (!copyParam(result))
    {
      Object[] ref = { result };
      SBUtils.freeAndNil(ref);
      result = (TElMessagePart)ref[0];
    }
    return result;
  }

  //properties
  // True if this object represents an audio/* content part.
  public boolean isAudio()
  {
    return false;
  }

  // True if this object represents a multipart/* content part.
  public boolean isMultipart()
  {
    return false;
  }

  // True if this object represents a message/* content part.
  public boolean isMessage()
  {
    return false;
  }

  // True if this object represents a text/plain content part.
  public boolean isTextPlain()
  {
    return false;
  }

  // True if this object represents a text/html content part.
  public boolean isTextHtml()
  {
    return false;
  }

  // True if this object represents a text/* content part.
  public boolean isText()
  {
    return true;
  }

  // True if this object represents a video/* content part.
  public boolean isVideo()
  {
    return false;
  }

  // Dispatches to the class's virtual constructor, resolved by method name.
  public static TElXmlPart create(Class<? extends TElMessagePart> cls)
  {
    CreateProc proc = new CreateProc();
    // A proc is first bound to cls, the method name and its parameter list, then fpcDeepCopy
    // copies that binding into proc, whose invoke casts the call's result to TElXmlPart.
    new CreateProc(cls, "create__fpcvirtualclassmethod__", new Class[] { Class.class }).fpcDeepCopy(proc);
    return proc.invoke();
  }

  /**
   * Same lookup as the single-argument create, but the method found takes a message and a parent,
   * which invoke passes on as its arguments.
   */
  public static TElXmlPart create(Class<? extends TElMessagePart> cls, TElMessage message, TElMessagePart parent)
  {
    CreateWithPartProc proc = new CreateWithPartProc();
    new CreateWithPartProc(cls, "create__fpcvirtualclassmethod__",
        new Class[] { Class.class, TElMessage.class, TElMessagePart.class }).fpcDeepCopy(proc);
    return proc.invoke(message, parent);
  }

  /**
   * The cls argument is not read; a plain TElXmlPart with the text/xml defaults is returned.
   */
  public static TElXmlPart create__fpcvirtualclassmethod__(Class<? extends TElMessagePart> cls)
  {
    return new TElXmlPart();
  }

  public static TElXmlPart create__fpcvirtualclassmethod__(Class<? extends TElMessagePart> cls, TElMessage message, TElMessagePart parent)
  {
    return new TElXmlPart(message, parent);
  }

  public static void fpc_init_typed_consts_helper()
  {
  }

  static {
    fpc_init_typed_consts_helper();
  }
  
  /**
   * Typed wrapper over FpcBaseProcVarType for a call with no arguments; a non-null result that is
   * not a TElXmlPart makes invoke throw ClassCastException.
   */
  private static final class CreateProc extends FpcBaseProcVarType
  {
    public CreateProc() {
    }

    public CreateProc(Object instance, String methodName, Class[] params) {
      super(instance, methodName, params);
    }

    public CreateProc(TMethod method) {
      super(method);
    }

    public final TElXmlPart invoke() {
      Object result = invokeObjectFunc(new Object[] {});
      return (TElXmlPart)result;
    }
  }

  private static final class CreateWithPartProc extends FpcBaseProcVarType
  {
    public CreateWithPartProc() {
    }

    public CreateWithPartProc(Object instance, String methodName, Class[] params) {
      super(instance, methodName, params);
    }

    public CreateWithPartProc(TMethod method) {
      super(method);
    }

    public final TElXmlPart invoke(TElMessage message, TElMessagePart parent) {
      Object result = invokeObjectFunc(new Object[] { message, parent });
      return (TElXmlPart)result;
    }
  }
}
