/*
 * Replays a saved copy of the caller's stack through a fixed chain of further processing units. It
 * returns the chain's last code only if vstack still ends with a byte array equal to the dump
 * taken at the start, otherwise 3. process copies aStack into a private vstack, pushes the tick
 * count onto aStack, then pops the dump and sixteen integers v[0..15] from vstack. Those integers
 * give the counts and values used to rebuild argument groups on aStack between
 * invokeSwSProcessingUnit calls. Each call's result feeds the next call through ssize, and vstack
 * is cleared and released in finally.
 */
package obnorix.Base;

import org.freepascal.rtl.FpcBaseProcVarType;
import org.freepascal.rtl.TMethod;

class StackVerifyProcessingUnit extends TElSwSBaseProcessingUnit {
  public  StackVerifyProcessingUnit() { }

  public  static StackVerifyProcessingUnit create (Class<? extends TElSwSBaseProcessingUnit> class__
  ) {
    CreatePointer target = new CreatePointer();
    new CreatePointer(class__, "create__fpcvirtualclassmethod__", new java.lang.Class[] {java.lang.Class.class}).fpcDeepCopy(target);
    return target.invoke();
  }

  public  static StackVerifyProcessingUnit create__fpcvirtualclassmethod__ (Class<? extends TElSwSBaseProcessingUnit> class__
  ) {
    return new StackVerifyProcessingUnit();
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

    public final StackVerifyProcessingUnit invoke (
    ) {
      return (StackVerifyProcessingUnit)this.invokeObjectFunc(new Object[] {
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

    public final StackVerifyProcessingUnit invoke (
    ) {
      return (StackVerifyProcessingUnit)this.invokeObjectFunc(new Object[] {
      });
    }
  }

  @Override
  public  int process (
    ArrayList aStack
  ) {
    final long[] v = new long[16];
    int ssize = 0;
    ArrayList vstack = new ArrayList();
    try {
      // The copy is taken before the tick push, so vstack holds the stack exactly as passed in,
      // without the tick value.
      SBUtils.swSCopyStack(aStack,vstack);
      SBUtils.swSPushInteger(aStack,SBDateUtils.getTickCount());
      // The dump sits on top of the copied stack; the matching byte array popped at the end must
      // equal it.
      byte[] vstackdump = SBUtils.swSPopByteArray(vstack);
      // The first integer popped lands in v[15], so v[0] is the deepest of the sixteen and v[15]
      // the one nearest the top.
      for(int i = 0; i <= 15; i ++) {
        v[15 - i] = SBUtils.swSPopInteger(vstack);
      }
      // This moves v[15] byte arrays, e.g. v[15] = 2 runs i = 0..1; zero or a negative count moves
      // none.
      for(int i = 0; i <= (int)(v[15] - 1L); i ++) {
        SBUtils.swSPushByteArray(aStack,SBUtils.swSPopByteArray(vstack));
      }
      // The count is pushed XORed with 46, e.g. 2 ^ 46 = 44.
      SBUtils.swSPushInteger(aStack,v[15] ^ 46);
      // The inner call runs on aStack with 4; its result becomes the first argument of the outer
      // call on vstack, whose result is kept in ssize.
      ssize = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(1 + 3, aStack), vstack);
      // A count of zero or less still moves exactly one integer. A positive count moves count - 1,
      // e.g. 3 moves two and 1 moves none. The count itself is pushed afterwards.
      if(v[14] <= 0) {
        SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
      }
      else {
        for(int i = 0; i <= (int)(v[14] - 2L); i ++) {
          SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
        }
      }
      SBUtils.swSPushInteger(aStack,v[14]);
      if(v[12] <= 0) {
        SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
      }
      else {
        for(int i = 0; i <= (int)(v[12] - 2L); i ++) {
          SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
        }
      }
      SBUtils.swSPushInteger(aStack,v[12]);
      // The chain continues from the previous result: ssize drives a call on aStack, and that
      // call's result drives the call on vstack.
      ssize = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(ssize, aStack), vstack);
      if(v[10] <= 0) {
        SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
      }
      else {
        for(int i = 0; i <= (int)(v[10] - 2L); i ++) {
          SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
        }
      }
      SBUtils.swSPushInteger(aStack,v[10]);
      if(v[8] <= 0) {
        SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
      }
      else {
        for(int i = 0; i <= (int)(v[8] - 2L); i ++) {
          SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
        }
      }
      SBUtils.swSPushInteger(aStack,v[8]);
      ssize = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(ssize, aStack), vstack);
      // Four byte-array and integer pairs follow, pushed with v[6], v[5], v[4] and v[3] in that
      // order, so v[3] ends on top.
      SBUtils.swSPushByteArray(aStack,SBUtils.swSPopByteArray(vstack));
      SBUtils.swSPushInteger(aStack,v[6]);
      SBUtils.swSPushByteArray(aStack,SBUtils.swSPopByteArray(vstack));
      SBUtils.swSPushInteger(aStack,v[5]);
      SBUtils.swSPushByteArray(aStack,SBUtils.swSPopByteArray(vstack));
      SBUtils.swSPushInteger(aStack,v[4]);
      SBUtils.swSPushByteArray(aStack,SBUtils.swSPopByteArray(vstack));
      SBUtils.swSPushInteger(aStack,v[3]);
      ssize = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(ssize, aStack), vstack);
      // Unlike the earlier groups, a count of zero or less here moves nothing; a positive count
      // moves count - 1.
      if(v[2] > 0) {
        for(int i = 0; i <= (int)(v[2] - 2L); i ++) {
          SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
        }
      }
      if(v[1] > 0) {
        for(int i = 0; i <= (int)(v[1] - 2L); i ++) {
          SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
        }
      }
      // Both counts are pushed only after both groups, so v[1] ends on top of v[2].
      SBUtils.swSPushInteger(aStack,v[2]);
      SBUtils.swSPushInteger(aStack,v[1]);
      // Integers move in pairs, so v[0] = 3 moves six values.
      for(int i = 0; i <= (int)(v[0] - 1L); i ++) {
        SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
        SBUtils.swSPushInteger(aStack,SBUtils.swSPopInteger(vstack));
      }
      SBUtils.swSPushInteger(aStack,v[0]);
      // A call on aStack starts this chain, then five calls on vstack follow, each taking the
      // previous result.
      ssize = SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(SBUtils.invokeSwSProcessingUnit(ssize, aStack), vstack), vstack), vstack), vstack), vstack);
      // the remaining dump must equal the one taken at the start
      if(SBBufferUtils.compareMem(SBUtils.swSPopByteArray(vstack),vstackdump)) {
        return ssize;
      }
      else {
        return 3;
      }
    }
    finally {
      // Runs on every exit, including a throwing pop or unit call, so vstack is always emptied and
      // released.
      SBUtils.swSClearStack(vstack);
      // The one-element array serves as a by-reference slot, so freeAndNil can replace the
      // reference, which is read back on the next line.
      Object[] holder = {vstack};
      SBUtils.freeAndNil(holder);
      vstack = (ArrayList)holder[0];
    }
  }

  static {
    fpc_init_typed_consts_helper();
  }

  public  static void fpc_init_typed_consts_helper (
  ) {
  }
}
