/*
 * Gives TPlCustomUTF7 the IMAP flavour of UTF-7. Here '&' shifts into base64 and '-' shifts out,
 * and directly written characters come from IMAPDirectSet. Its base64 alphabet uses ',' where the
 * standard one uses '/'. getBase64 decodes a byte to its 6-bit value by ASCII range arithmetic,
 * and getBase64Char encodes back through IMAPBase64Chars.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

public class TPlUTF7_IMAP extends TPlCustomUTF7 
{
  public void initOnCreate(int aOptions)
  {
    super.initOnCreate(aOptions);
    // 38 is the ASCII code of '&'.
    fShiftIn = 38;
    fShiftOut = 45;
  }
  
  protected boolean isInDirectSet(int c)
  {
    boolean result;
    // As in the standard variant, only the low byte of c is looked up.
    result = SBChSConv.IMAPDirectSet.contains((c & 0xFF));
    return result;
  }
  
  /**
   * Maps '+' to 62, ',' to 63, digits to 52..61, 'A'..'Z' to 0..25 and 'a'..'z' to 26..51; any
   * other byte gives -1.
   */
  protected int getBase64(byte c)
    {
    int result;
      
    // distances from the range bounds are taken modulo 256
    result = -1;
    int ch = c & 0xFF;
    if (ch < 43)
      return result;
    int fromPlus = (ch - 43) & 0xFF;
    if (ch == 43)
    {
      result = 62;
      return result;
    }
    int fromComma = (fromPlus - 1) & 0xFF;
    if (fromPlus == 1) 
    {
      result = 63;
      return result;
    }
    int fromDigit0 = (fromComma - 4) & 0xFF;
    // A fromComma below 4 means '-', '.' or '/' (45..47), none of which is in this alphabet; ','
    // itself was caught just above.
    if (fromComma < 4)
      return result;
    int fromDigit9 = (fromDigit0 - 9) & 0xFF;
    if (fromDigit0 <= 9) 
    {
      result = ch + 4;
      return result;
    }
    int fromUpperA = (fromDigit9 - 8) & 0xFF;
    if (fromDigit9 < 8)
      return result;
    int fromUpperZ = (fromUpperA - 25) & 0xFF;
    if (fromUpperA <= 25)
    {
      // 'Z' (90) gives 25 here; bytes 91..96 fall through and are rejected by the next check.
      result = ch - 65;
      return result;
    }
    if (fromUpperZ < 7)
      return result;
    if (((fromUpperZ - 7) & 0xFF) > 25)
      return result;
    result = ch - 71;
    return result;
    }
    
  public String getAliases()
    {
    String result="imap4-utf-7,x-imap4-modified-utf7,elmo-imap4-use-modified-utf7";
    return result;
    }
    
        public String getCategory()
    {
    String result="Unicode";
    
    return result;
    }
    
   protected byte getBase64Char(int b)
     {
     byte result;
    
     // b is used as an index without a range check, so it must lie within IMAPBase64Chars.
     result = (byte) (SBChSConv.IMAPBase64Chars[b] & 0xFF);
     return result;
     }
    
    public String getDescription()
    {
    String result="Unicode (UTF-7)";
    return result;
    }
   
    public String getClassNameStr(){
    	return "TPlUTF7_IMAP";
    }

private static final class CreateMethodPointer extends FpcBaseProcVarType
  {
    public CreateMethodPointer()
    {
      
    }
    
    public CreateMethodPointer(Object _obj, String _mtdName, Class<?>[] _argTypes)
    {
      super(_obj, _mtdName, _argTypes);
    }
    
    public CreateMethodPointer(TMethod _mtd)
    {
      super(_mtd);
    }
    
    public final TPlUTF7_IMAP invoke()
    {
      Object[] args = new Object[0];
      return (TPlUTF7_IMAP)invokeObjectFunc(args);
    }
  }
  
  public static TPlUTF7_IMAP create(Class aClass) {
    // create method pointer
    CreateMethodPointer method = new CreateMethodPointer();
    
    // assign it with create function of class
    CreateMethodPointer value = new CreateMethodPointer((Object)aClass, "create__fpcvirtualclassmethod__", new Class[] {Class.class});
    
    // copy it into the method pointer and call it to obtain the instance
    value.fpcDeepCopy(method);
    return method.invoke();
  }
  
  public static TPlUTF7_IMAP create__fpcvirtualclassmethod__(Class self)
  {
    TPlUTF7_IMAP result;
    
    result = new TPlUTF7_IMAP();
    
    return result;
  }
  
  protected static boolean allowSerializationData(Class aClass)
  {
    boolean result;
    
    result = TPlCustomUTF7.allowSerializationData(aClass);
    
    return result;
  }
  
  protected static boolean allowSerializationData__fpcvirtualclassmethod__(Class self)
  {
    boolean result;
    
    result = TPlCustomUTF7.allowSerializationData__fpcvirtualclassmethod__(self);
    
    return result;
  }
  
  public static void fpc_init_typed_consts_helper()
  {
  }
  
  static
  {
    fpc_init_typed_consts_helper();
  }
}
