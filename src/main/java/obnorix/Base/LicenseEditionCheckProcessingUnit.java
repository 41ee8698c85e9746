/*
 * Checks the license record from SBUtils.swSGetLicense and returns a numeric status code. The
 * checks run in this order: a tick-based limit together with the validation-failure count, version
 * 20 against the included and excluded version lists, editions 3 and 0 against the edition lists,
 * and the use-from/use-to window against the current UTC time. Passing all of them stamps
 * FCachedBuiltTime and then requires at least one executable entry. Instances are created through
 * the same class-method pointer pattern as the other units.
 */
package obnorix.Base;

import java.util.Date;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class LicenseEditionCheckProcessingUnit extends TElSwSBaseProcessingUnit {
  public  LicenseEditionCheckProcessingUnit() { }

  public  static LicenseEditionCheckProcessingUnit create (Class<? extends TElSwSBaseProcessingUnit> class__
  ) {
    CreatePointer target = new CreatePointer();
    new CreatePointer(class__, "create__fpcvirtualclassmethod__", new Class[] {java.lang.Class.class}).fpcDeepCopy(target);
    return target.invoke();
  }

  public  static LicenseEditionCheckProcessingUnit create__fpcvirtualclassmethod__ (Class<? extends TElSwSBaseProcessingUnit> class__
  ) {
    return new LicenseEditionCheckProcessingUnit();
  }

  private final static class CreatePointerAlt extends FpcBaseProcVarType {
    public CreatePointerAlt (
    ) {
      super();
    }

    public CreatePointerAlt (
      Object data
    ,
      String methodName
    ,
      Class<?>[] argumentTypes
    ) {
      super(data, methodName, argumentTypes);
    }

    public CreatePointerAlt (
      TMethod method
    ) {
      super(method);
    }

    public final LicenseEditionCheckProcessingUnit invoke (
    ) {
      return (LicenseEditionCheckProcessingUnit)this.invokeObjectFunc(new Object[] {
      });
    }
  }

  private final static class CreatePointer extends FpcBaseProcVarType {
    public CreatePointer (
    ) {
      super();
    }

    public CreatePointer (
      Object data
    ,
      String methodName
    ,
      Class<?>[] argumentTypes
    ) {
      super(data, methodName, argumentTypes);
    }

    public CreatePointer (
      TMethod method
    ) {
      super(method);
    }

    public final LicenseEditionCheckProcessingUnit invoke (
    ) {
      return (LicenseEditionCheckProcessingUnit)this.invokeObjectFunc(new Object[] {
      });
    }
  }

  @Override
  public  int process (
    ArrayList aStack
  ) {
    final TElSwSLicenseInformation li = SBUtils.swSGetLicense();
    // Masking to unsigned 32 bits makes a negative int difference compare as a large value, e.g.
    // -1 becomes 4294967295 instead of slipping under the limit.
    long t = (long)(SBDateUtils.tickDiff((int)li.FT1,(int)li.FT2)) & 0xffffffffL;
    // Code 55 results when the elapsed ticks exceed swsCodeFirst or when any validation failure is
    // recorded.
    if(!((long)(SBUtils.swsCodeFirst) < t) && !(li.FValidationFailures != 0)) {
      // The literal parses to 20; -1 would only come back if parsing failed.
      final int version = SBStrUtils.strToIntDef("20",-1);
      // The version must be present in the included list and absent from the excluded list,
      // otherwise 63.
      if(!((li.FIncludedVersions.firstIndexOf(version)) >= (0)) || !((li.FExcludedVersions.firstIndexOf(version)) < (0))) {
        return 63;
      }
      // The included editions must contain 3 or 0, and the excluded editions must contain neither,
      // otherwise 8.
      if(!((li.FIncludedEditions.firstIndexOf(3)) >= (0)  || (li.FIncludedEditions.firstIndexOf(0)) >= (0) ) || !((li.FExcludedEditions.firstIndexOf(3)) < (0)) || !((li.FExcludedEditions.firstIndexOf(0)) < (0))) {
        return 8;
      }
      final Date now = SBDateUtils.dateTimeUtcNow();
      // An empty FUseFromTime or FUseToTime leaves that side unbounded; a start after now or an
      // end before now gives 24.
      if(!(!SBDateUtils.isEmptyDateTime(li.FUseFromTime) && SBDateUtils.dateTimeAfter(li.FUseFromTime,now)) && !(!SBDateUtils.isEmptyDateTime(li.FUseToTime) && SBDateUtils.dateTimeBefore(li.FUseToTime,now))) {
        // This is stamped before the executable check, so it changes even when 36 is returned.
        li.FCachedBuiltTime = SBDateUtils.utcNow();
        if(!(((TElByteArrayList)li.FExecutables).getCount() > 0)) {
          return 36;
        }
        // Each executable entry is decoded from UTF-8 in turn before success code 13 is returned.
        for(int i = 0; i <= ((TElByteArrayList)li.FExecutables).getCount() - 1; i ++) {
          SBStrUtils.utf8ToStr(((TElByteArrayList)li.FExecutables).getItem(i));
        }
        return 13;
      }
      else {
        return 24;
      }
    }
    else {
      return 55;
    }
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public  static void fpc_init_typed_consts_helper (
  ) {
  }
}
