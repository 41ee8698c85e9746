/*
 * Wraps one TElFieldParam in an object so it can be passed by reference. The constructor, getValue
 * and setValue copy fields in and out, so the caller's record and the held one stay separate
 * objects.
 */
package obnorix.MIME;

public class TElFieldParamRef extends org.freepascal.rtl.TObject
{
        static 
        {
           fpc_init_typed_consts_helper();
        }

        public static void fpc_init_typed_consts_helper()
        {
           
        }        TElFieldParam FValue;
        public TElFieldParam getValue()
        {
                TElFieldParam result = new TElFieldParam();
this.FValue.fpcDeepCopy(result);
return result;
        };

        public void setValue(TElFieldParam value)
        {
                // Copies the fields into the existing held record instead of replacing it; a null
                // value throws NullPointerException.
                value.fpcDeepCopy(this.FValue);
        };

        public TElFieldParamRef(TElFieldParam value)
        {
                super();
// The argument is copied twice, first into valueCopy and then into a fresh FValue, so FValue
// shares no record object with the caller.
TElFieldParam valueCopy = new TElFieldParam();
TElFieldParam source = null;
value.fpcDeepCopy(valueCopy);
 {
      source = valueCopy;
      FValue = new TElFieldParam();
      source.fpcDeepCopy(FValue);
       }
valueCopy = null;
        };

        public TElFieldParamRef()
        {
FValue = new TElFieldParam();
        };


}
