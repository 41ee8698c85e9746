package obnorix.Base;

public final class SBECMath {
  // Adds the affine point (tmX2, tmY2) to the projective point (tmX1, tmY1, tmZ1); the sum is projective
  public static final void ecpf2mPLDAAdd(final TLInt tmX1,
                                         final TLInt tmY1,
                                         final TLInt tmZ1,
                                         final TLInt tmX2,
                                         final TLInt tmY2,
                                         final TLInt tmA,
                                         final TLInt tmB,
                                         final TLInt tmP,
                                         final TLInt[] tmX3,
                                         final TLInt[] tmY3,
                                         final TLInt[] tmZ3,int m) {
    // Infinity is recognised from the x coordinate alone, so only tmX2 and tmX1 are tested.
    if(ecpIsInfinity(tmX2)) {
        SBMath.lCopy(tmX3, tmX1);
        SBMath.lCopy(tmY3, tmY1);
        SBMath.lCopy(tmZ3, tmZ1);
      return;
    }
    if(ecpIsInfinity(tmX1)) {
        SBMath.lCopy(tmX3, tmX2);
        SBMath.lCopy(tmY3, tmY2);
        // An affine point has z = 1, so Z3 is set to one rather than copied.
        f2mPOne(tmZ3, tmP);
      return;
    }
    // Ma is passed to every multiplication as working storage, and T1 to T4 are reused for several
    // intermediates.
    TLInt[] T1=new TLInt[1],T2=new TLInt[1],T3=new TLInt[1],T4=new TLInt[1],Ma=new TLInt[1];
    SBMath.lCreate(T1);
    SBMath.lCreate(T2);
    SBMath.lCreate(T3);
    SBMath.lCreate(T4);
    SBMath.lCreate(Ma);
    f2mPMul(tmX2,tmZ1,tmP,Ma,T1,m);
    f2mPSqr(tmZ1,tmP,T2,m);
    // This must come before T1 is overwritten in the next step. X3 here is x2*Z1^2... only up to
    // x2*Z1 + X1; when it is zero, both points have the same affine x.
    f2mPAdd(T1[0],tmX1,tmP,tmX3);
    f2mPMul(tmZ1,tmX3[0],tmP,Ma,T1,m);
    f2mPMul(T2[0],tmY2,tmP,Ma,T3,m);
    // Y3 holds Y1 + y2*Z1^2 at this point; when it is zero, the affine y values also match.
    f2mPAdd(tmY1,T3[0],tmP,tmY3);
    // A zero X3 with a nonzero Y3 means the points are negatives of each other. In that case only
    // X3 is marked as infinity, and Y3 and Z3 keep their intermediate values.
    if(!f2mPIsZero(tmX3[0],tmP)) {
      f2mPSqr(T1[0],tmP,tmZ3,m);
      f2mPMul(T1[0],tmY3[0],tmP,Ma,T3,m);
      // When a = 1, a*Z1^2 is just Z1^2, so the multiplication is skipped. When a = 0, the term is
      // dropped entirely.
      if (f2mPIsOne(tmA, tmP)) {
        f2mPAdd(T1[0],T2[0],tmP,T1);
      } else if (!f2mPIsZero(tmA, tmP)) {
        f2mPMul(T2[0],tmA,tmP,Ma,T4,m);
        f2mPAdd(T1[0],T4[0],tmP,T1);
      }
      f2mPSqr(tmX3[0],tmP,T2,m);
      f2mPMul(T1[0],T2[0],tmP,Ma,tmX3,m);
      f2mPSqr(tmY3[0],tmP,T2,m);
      f2mPAdd(tmX3[0],T2[0],tmP,tmX3);
      f2mPAdd(tmX3[0],T3[0],tmP,tmX3);
      f2mPMul(tmX2,tmZ3[0],tmP,Ma,T2,m);
      f2mPAdd(T2[0],tmX3[0],tmP,T2);
      f2mPSqr(tmZ3[0],tmP,T1,m);
      f2mPAdd(T3[0],tmZ3[0],tmP,T3);
      f2mPMul(T2[0],T3[0],tmP,Ma,tmY3,m);
      f2mPAdd(tmX2,tmY2,tmP,T2);
      f2mPMul(T1[0],T2[0],tmP,Ma,T3,m);
      f2mPAdd(tmY3[0],T3[0],tmP,tmY3);
    } else if (!f2mPIsZero(tmY3[0], tmP)) {
      ecpInfinity(tmX3);
    } else {
      // Both points are equal: double the affine point with z = 1
      f2mPOne(T1, tmP);
      ecpf2mPLDDouble(tmX2, tmY2, T1[0], tmA, tmB, tmP, tmX3, tmY3, tmZ3, m);
    }
    SBMath.lDestroy(T1);
    SBMath.lDestroy(T2);
    SBMath.lDestroy(T3);
    SBMath.lDestroy(T4);
    SBMath.lDestroy(Ma);
  }
  public static final void ecpf2mPDouble(final TLInt tmX,
		  final TLInt tmY,
		  final TLInt tmA,
		  final TLInt tmB,
		  final TLInt tmP,
		  final TLInt[] tmX3,
		  final TLInt[] tmY3,int m) {
    // The negative of (x, y) is (x, x + y). With x = 0 the point equals its own negative, so
    // doubling it gives infinity. The division by x below also needs x to be nonzero.
    if((ecpIsInfinity(tmX)) || (f2mPIsZero(tmX,tmP))) {
       ecpInfinity(tmX3);
    } else {
      TLInt[] t1=new TLInt[1],t2=new TLInt[1],t3=new TLInt[1];
      SBMath.lCreate(t1);
      SBMath.lCreate(t2);
      SBMath.lCreate(t3);
      // lambda = x + y / x
      f2mPDiv(tmY,tmX,tmP,t1);
      f2mPAdd(tmX,t1[0],tmP,t1);
      f2mPSqr(t1[0],tmP,t2,m);
      f2mPAdd(t1[0],t2[0],tmP,tmX3);
      f2mPAdd(tmX3[0],tmA,tmP,tmX3);
      f2mPSqr(tmX,tmP,tmY3,m);
      // t3 is only working storage for the multiplication.
      f2mPMul(t1[0],tmX3[0],tmP,t3,t2,m);
      f2mPAdd(tmY3[0],t2[0],tmP,tmY3);
      f2mPAdd(tmY3[0],tmX3[0],tmP,tmY3);
      SBMath.lDestroy(t1);
      SBMath.lDestroy(t2);
      SBMath.lDestroy(t3);
    }
  }
  public static final void ecpf2mPAdd(final TLInt tmX1,
		  final TLInt tmY1,
		  final TLInt tmX2,
		  final TLInt tmY2,
		  final TLInt tmA,
		  final TLInt tmB,
		  final TLInt tmP,
		  final TLInt[] tmX3,
		  final TLInt[] tmY3,int m) {
    if(ecpIsInfinity(tmX2)) {
      SBMath.lCopy(tmX3, tmX1);
      SBMath.lCopy(tmY3, tmY1);
      return;
    }
    if(ecpIsInfinity(tmX1)) {
      SBMath.lCopy(tmX3, tmX2);
      SBMath.lCopy(tmY3, tmY2);
      return;
    }
    TLInt[] tpoint1=new TLInt[1],t1=new TLInt[1],tpoint2=new TLInt[1],tsum2=new TLInt[1];
    SBMath.lCreate(tpoint1);
    SBMath.lCreate(t1);
    SBMath.lCreate(tpoint2);
    SBMath.lCreate(tsum2);
    // Different x values guarantee that x1 + x2 is nonzero, so the division is defined.
    if(f2mPCmp(tmX1,tmX2,tmP)!=0) {
      f2mPAdd(tmX1,tmX2,tmP,tpoint1);
      f2mPAdd(tmY1,tmY2,tmP,t1);
      // lambda = (y1 + y2) / (x1 + x2)
      f2mPDiv(t1[0],tpoint1[0],tmP,tpoint2);
      f2mPSqr(tpoint2[0],tmP,tmX3,m);
      f2mPAdd(tmX3[0],tpoint2[0],tmP,tmX3);
      f2mPAdd(tmX3[0],tpoint1[0],tmP,tmX3);
      f2mPAdd(tmX3[0],tmA,tmP,tmX3);
      f2mPAdd(tmX1,tmX3[0],tmP,tpoint1);
      f2mPMul(tpoint2[0],tpoint1[0],tmP,tsum2,tmY3,m);
      f2mPAdd(tmY3[0],tmX3[0],tmP,tmY3);
      f2mPAdd(tmY3[0],tmY1,tmP,tmY3);
    } else if(f2mPCmp(tmY1,tmY2,tmP)!=0) {
      ecpInfinity(tmX3);
    } else {
      ecpf2mPDouble(tmX1,tmY1,tmA,tmB,tmP,tmX3,tmY3,m);
    }
    SBMath.lDestroy(tpoint1);
    SBMath.lDestroy(t1);
    SBMath.lDestroy(tpoint2);
    SBMath.lDestroy(tsum2);
  }
  // Converts the projective point (tmX, tmY, tmZ) to affine coordinates: x = X / Z, y = Y / Z^2
  public static final void ecpf2mPLD2A(final TLInt tmX,
                                       final TLInt tmY,
                                       final TLInt tmZ,
                                       final TLInt tmP,
                                       final TLInt[] tmX3,
                                       final TLInt[] tmY3, int m) {
    TLInt[] tz1points = new TLInt[1],tz2=new TLInt[1],tz3=new TLInt[1];
    SBMath.lCreate(tz1points);
    SBMath.lCreate(tz2);
    SBMath.lCreate(tz3);
    // Z must be nonzero. A point at infinity is not detected here.
    f2mPInv(tmZ,tmP,tz1points);
    f2mPSqr(tz1points[0],tmP,tz2,m);
    f2mPMul(tmX,tz1points[0],tmP,tz3,tmX3,m);
    f2mPMul(tmY,tz2[0],tmP,tz3,tmY3,m);
    SBMath.lDestroy(tz1points);
    SBMath.lDestroy(tz2);
    SBMath.lDestroy(tz3);
  }
}
