package obnorix.Base;

/**
 * Elliptic curve point arithmetic over a prime field. Each result comes back in slot 0 of a
 * one-element out array, and every temporary made with lCreate is released with lDestroy before
 * return.
 */
public final class SBECMath
{
	
	/** Adds the affine point (x2, y2) to the Jacobian point (x1, y1, z1). */
	public static final void ecpFpJAAdd( TLInt x1, TLInt y1, TLInt z1, TLInt x2, TLInt y2, TLInt modulus, TLInt[] outX, TLInt[] outY, TLInt[] outZ, int cache ) {
		
		TLInt[] _tmp2 = null;
		TLInt[] _tmp3 = null;
		TLInt[] _tmp4 = null;
		
		// An x at infinity marks the point at infinity, which is the identity. Adding it returns
		// the Jacobian input unchanged.
		if( !ecpIsInfinity( x2 ) ) {
			
			// If the Jacobian point is at infinity, the result is the affine point lifted with Z =
			// 1.
			if( !ecpIsInfinity( x1 ) ) {
				
				TLInt[] _tmp = null;
				TLInt k1 = null;
				TLInt k2 = null;
				TLInt _l = null;
				TLInt _i = null;
				TLInt _h = null;
				TLInt _a = null;
				TLInt _b = null;
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_a = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_b = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_h = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_i = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_l = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				k1 = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				k2 = _tmp[ 0 ];
				
				// Brings x2 and y2 to z1's scale so they can be compared with x1 and y1: U2 =
				// x2*z1^2 and S2 = y2*z1^3. The steps then form H = U2 - x1 (in _i) and R = S2 -
				// y1 (in _l).
				fpSqr( z1, modulus, k1, k2, _tmp4 = new TLInt[] { _i }, cache );
				_i = _tmp4[0];
				
				fpMul( _i, z1, modulus, k1, k2, _tmp4 = new TLInt[] { _l }, cache );
				_l = _tmp4[0];
				
				fpMul( _i, x2, modulus, k1, k2, _tmp4 = new TLInt[] { _b }, cache );
				_b = _tmp4[0];
				
				fpSub( _b, x1, modulus, _tmp4 = new TLInt[] { _i } );
				_i = _tmp4[0];
				
				fpMul( _l, y2, modulus, k1, k2, _tmp4 = new TLInt[] { _b }, cache );
				_b = _tmp4[0];
				
				fpSub( _b, y1, modulus, _tmp4 = new TLInt[] { _l } );
				_l = _tmp4[0];
				
				// H != 0 means the x coordinates differ, so the general addition formula applies.
				if( !fpIsZero( _i, modulus ) ) {
					
					// Z3 = z1*H. This is written before _i is overwritten, because _i still holds
					// H here.
					fpMul( z1, _i, modulus, k1, k2, _tmp4 = new TLInt[] { outZ[ 0 ] }, cache );
					outZ[ 0 ] = _tmp4[0];
					
					fpSqr( _i, modulus, k1, k2, _tmp4 = new TLInt[] { _a }, cache );
					_a = _tmp4[0];
					
					fpMul( _a, _i, modulus, k1, k2, _tmp4 = new TLInt[] { _h }, cache );
					_h = _tmp4[0];
					
					fpMul( _a, x1, modulus, k1, k2, _tmp4 = new TLInt[] { _b }, cache );
					_b = _tmp4[0];
					
					// _a keeps x1*H^2 because the Y3 step needs it, and _i becomes 2*x1*H^2.
					SBMath.lCopy( _tmp4 = new TLInt[] { _a }, _b );
					_a = _tmp4[0];
					
					fpAdd( _a, _a, modulus, _tmp4 = new TLInt[] { _i } );
					_i = _tmp4[0];
					
					// X3 = R^2 - 2*x1*H^2 - H^3.
					fpSqr( _l, modulus, k1, k2, _tmp4 = new TLInt[] { outX[ 0 ] }, cache );
					outX[ 0 ] = _tmp4[0];
					
					fpSub( outX[ 0 ], _i, modulus, _tmp4 = new TLInt[] { _b } );
					_b = _tmp4[0];
					
					fpSub( _b, _h, modulus, _tmp4 = new TLInt[] { outX[ 0 ] } );
					outX[ 0 ] = _tmp4[0];
					
					fpSub( _a, outX[ 0 ], modulus, _tmp4 = new TLInt[] { _b } );
					_b = _tmp4[0];
					
					// Y3 = R*(x1*H^2 - X3) - y1*H^3.
					fpMul( _b, _l, modulus, k1, k2, _tmp4 = new TLInt[] { _a }, cache );
					_a = _tmp4[0];
					
					fpMul( _h, y1, modulus, k1, k2, _tmp4 = new TLInt[] { _b }, cache );
					_b = _tmp4[0];
					
					fpSub( _a, _b, modulus, _tmp4 = new TLInt[] { outY[ 0 ] } );
					outY[ 0 ] = _tmp4[0];
					
				} else {
					
					// H = 0 with R != 0 means the points are negatives of each other, so the sum
					// is infinity. Only outX is written in this case; outY and outZ are left as
					// they were.
					if( !fpIsZero( _l, modulus ) ) {
						
						ecpInfinity( _tmp4 = new TLInt[] { outX[ 0 ] } );
						outX[ 0 ] = _tmp4[0];
						
					} else {
						
						// H = 0 and R = 0 means the points are equal. The affine input is doubled
						// as a Jacobian point with Z = 1.
						fpOne( _tmp4 = new TLInt[] { _b }, modulus );
						_b = _tmp4[0];
						
						ecpFpJDouble( x2, y2, _b, modulus, _tmp4 = new TLInt[] { outX[ 0 ] }
						, _tmp3 = new TLInt[]{ outY[ 0 ] }, _tmp2 = new TLInt[]{ outZ[ 0 ] }
						, cache );
						outX[ 0 ] = _tmp4[0];
						outY[ 0 ] = _tmp3[0];
						outZ[ 0 ] = _tmp2[0];
						
					}
					
				}
				
				SBMath.lDestroy( _tmp = new TLInt[] { _i } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _a } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _l } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _h } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _b } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { k1 } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { k2 } );
				
			} else {
				
				// The outputs are copies, so later changes to them do not alias the inputs.
				SBMath.lCopy( _tmp4 = new TLInt[] { outX[ 0 ] }, x2 );
				outX[ 0 ] = _tmp4[0];
				
				SBMath.lCopy( _tmp4 = new TLInt[] { outY[ 0 ] }, y2 );
				outY[ 0 ] = _tmp4[0];
				
				fpOne( _tmp4 = new TLInt[] { outZ[ 0 ] }, modulus );
				outZ[ 0 ] = _tmp4[0];
				
			}
			
		} else {
			
			SBMath.lCopy( _tmp4 = new TLInt[] { outX[ 0 ] }, x1 );
			outX[ 0 ] = _tmp4[0];
			
			SBMath.lCopy( _tmp4 = new TLInt[] { outY[ 0 ] }, y1 );
			outY[ 0 ] = _tmp4[0];
			
			SBMath.lCopy( _tmp4 = new TLInt[] { outZ[ 0 ] }, z1 );
			outZ[ 0 ] = _tmp4[0];
			
		}
		
	}
	
	/** Doubles the affine point (px, py) on the curve with coefficient a. */
	public static final void ecpFpDouble( TLInt px, TLInt py, TLInt m, TLInt a, TLInt[] outX, TLInt[] outY, int cache ) {
		
		TLInt[] _tmp2 = null;
		TLInt[] _tmp3 = null;
		
		// A zero y gives a vertical tangent, and doubling infinity stays at infinity. In both
		// cases only outX is set to infinity.
		if( !ecpIsInfinity( px ) && !fpIsZero( py, m ) ) {
			
			TLInt[] _tmp = null;
			TLInt k1 = null;
			TLInt k2 = null;
			TLInt _i = null;
			TLInt _a = null;
			TLInt _b = null;
			TLInt _h = null;
			TLInt _d = null;
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_a = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_b = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_h = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_i = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			k1 = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			k2 = _tmp[ 0 ];
			
			SBMath.lCreate( _tmp = new TLInt[ 1 ] );
			_d = _tmp[ 0 ];
			
			// lambda = (3*px^2 + a) / (2*py). For example, with m = 17, a = 2 and P = (5, 1):
			// lambda = 77/2 = 9*9 = 13 mod 17. Then x3 = 169 - 10 = 6, and y3 = 13*(5 - 6) - 1 =
			// 3, so 2P = (6, 3).
			fpSqr( px, m, k1, k2, _tmp2 = new TLInt[] { _a }, cache );
			_a = _tmp2[0];
			
			fpAdd( _a, _a, m, _tmp2 = new TLInt[] { _b } );
			_b = _tmp2[0];
			
			fpAdd( _b, _a, m, _tmp2 = new TLInt[] { _h } );
			_h = _tmp2[0];
			
			fpAdd( _h, a, m, _tmp2 = new TLInt[] { _b } );
			_b = _tmp2[0];
			
			fpAdd( py, py, m, _tmp2 = new TLInt[] { _a } );
			_a = _tmp2[0];
			
			fpDiv( _b, _a, m, _tmp2 = new TLInt[] { _h }, cache );
			_h = _tmp2[0];
			
			fpSqr( _h, m, k1, k2, _tmp2 = new TLInt[] { _a }, cache );
			_a = _tmp2[0];
			
			fpAdd( px, px, m, _tmp2 = new TLInt[] { _b } );
			_b = _tmp2[0];
			
			// x3 = lambda^2 - 2*px.
			fpSub( _a, _b, m, _tmp2 = new TLInt[] { outX[ 0 ] } );
			outX[ 0 ] = _tmp2[0];
			
			// y3 = lambda*(px - x3) - py. This uses the x3 just stored in outX, so that step must
			// come first.
			fpSub( px, outX[ 0 ], m, _tmp2 = new TLInt[] { _a } );
			_a = _tmp2[0];
			
			fpMul( _h, _a, m, k1, k2, _tmp2 = new TLInt[] { _b }, cache );
			_b = _tmp2[0];
			
			fpSub( _b, py, m, _tmp2 = new TLInt[] { outY[ 0 ] } );
			outY[ 0 ] = _tmp2[0];
			
			SBMath.lDestroy( _tmp = new TLInt[] { _i } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { _h } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { _a } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { _d } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { k1 } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { k2 } );
			
			SBMath.lDestroy( _tmp = new TLInt[] { _b } );
			
		} else {
			
			ecpInfinity( _tmp2 = new TLInt[] { outX[ 0 ] } );
			outX[ 0 ] = _tmp2[0];
			
		}
		
	}
	
	/** Adds the affine points (x1, y1) and (x2, y2) on the curve with coefficient a. */
	public static final void ecpFpAdd( TLInt x1, TLInt y1, TLInt x2, TLInt y2, TLInt m, TLInt a, TLInt[] outX, TLInt[] outY, int cache ) {
		
		TLInt[] _tmp2 = null;
		TLInt[] _tmp3 = null;
		
		// Infinity is the identity, so the other point is returned as a copy.
		if( !ecpIsInfinity( x1 ) ) {
			
			if( !ecpIsInfinity( x2 ) ) {
				
				TLInt[] _tmp = null;
				TLInt k1 = null;
				TLInt k2 = null;
				TLInt _h = null;
				TLInt _i = null;
				TLInt _l = null;
				TLInt _d = null;
				TLInt _a = null;
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_a = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_h = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_i = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_l = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				k1 = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				k2 = _tmp[ 0 ];
				
				SBMath.lCreate( _tmp = new TLInt[ 1 ] );
				_d = _tmp[ 0 ];
				
				// _h = x2 - x1 and _i = y2 - y1. These decide between a chord, a doubling and
				// infinity.
				fpSub( x2, x1, m, _tmp2 = new TLInt[] { _h } );
				_h = _tmp2[0];
				
				fpSub( y2, y1, m, _tmp2 = new TLInt[] { _i } );
				_i = _tmp2[0];
				
				if( !fpIsZero( _h, m ) ) {
					
					// Chord slope lambda = (y2 - y1)/(x2 - x1). The division is valid only because
					// _h is nonzero here.
					fpDiv( _i, _h, m, _tmp2 = new TLInt[] { _l }, cache );
					_l = _tmp2[0];
					
					fpSqr( _l, m, k1, k2, _tmp2 = new TLInt[] { _h }, cache );
					_h = _tmp2[0];
					
					fpSub( _h, x1, m, _tmp2 = new TLInt[] { _a } );
					_a = _tmp2[0];
					
					// x3 = lambda^2 - x1 - x2, then y3 = lambda*(x1 - x3) - y1.
					fpSub( _a, x2, m, _tmp2 = new TLInt[] { outX[ 0 ] } );
					outX[ 0 ] = _tmp2[0];
					
					fpSub( x1, outX[ 0 ], m, _tmp2 = new TLInt[] { _h } );
					_h = _tmp2[0];
					
					fpMul( _l, _h, m, k1, k2, _tmp2 = new TLInt[] { _a }, cache );
					_a = _tmp2[0];
					
					fpSub( _a, y1, m, _tmp2 = new TLInt[] { outY[ 0 ] } );
					outY[ 0 ] = _tmp2[0];
					
				} else {
					
					// Equal x with different y means P + (-P), so the sum is infinity. Only outX
					// is written.
					if( !fpIsZero( _i, m ) ) {
						
						ecpInfinity( _tmp2 = new TLInt[] { outX[ 0 ] } );
						outX[ 0 ] = _tmp2[0];
						
					} else {
						
						// Equal points fall back to the tangent formula, because the chord slope
						// would divide by zero.
						ecpFpDouble( x1, y1, m, a, _tmp2 = new TLInt[] { outX[ 0 ] }
						, _tmp3 = new TLInt[]{ outY[ 0 ] }
						, cache );
						outX[ 0 ] = _tmp2[0];
						outY[ 0 ] = _tmp3[0];
						
					}
					
				}
				
				SBMath.lDestroy( _tmp = new TLInt[] { _h } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _a } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _i } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _d } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { k1 } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { _l } );
				
				SBMath.lDestroy( _tmp = new TLInt[] { k2 } );
				
			} else {
				
				SBMath.lCopy( _tmp2 = new TLInt[] { outX[ 0 ] }, x1 );
				outX[ 0 ] = _tmp2[0];
				
				SBMath.lCopy( _tmp2 = new TLInt[] { outY[ 0 ] }, y1 );
				outY[ 0 ] = _tmp2[0];
				
			}
			
		} else {
			
			SBMath.lCopy( _tmp2 = new TLInt[] { outX[ 0 ] }, x2 );
			outX[ 0 ] = _tmp2[0];
			
			SBMath.lCopy( _tmp2 = new TLInt[] { outY[ 0 ] }, y2 );
			outY[ 0 ] = _tmp2[0];
			
		}
		
	}
	
	/** Converts the Jacobian point (x1, y1, z1) to affine coordinates. */
	public static final void ecpFpJ2A( TLInt x1, TLInt y1, TLInt z1, TLInt m, TLInt[] outX, TLInt[] outY, int cache ) {
		
		TLInt[] _tmp = null;
		TLInt[] _tmp2 = null;
		
		TLInt _i = null;
		TLInt _l = null;
		TLInt k1 = null;
		TLInt k2 = null;
		
		SBMath.lCreate( _tmp = new TLInt[ 1 ] );
		_i = _tmp[ 0 ];
		
		SBMath.lCreate( _tmp = new TLInt[ 1 ] );
		_l = _tmp[ 0 ];
		
		SBMath.lCreate( _tmp = new TLInt[ 1 ] );
		k1 = _tmp[ 0 ];
		
		SBMath.lCreate( _tmp = new TLInt[ 1 ] );
		k2 = _tmp[ 0 ];
		
		// Affine x = X/Z^2 and y = Y/Z^3. One inversion of z1 serves both.
		fpInv( z1, m, _tmp2 = new TLInt[] { _i }, cache );
		_i = _tmp2[0];
		
		fpSqr( _i, m, k1, k2, _tmp2 = new TLInt[] { _l }, cache );
		_l = _tmp2[0];
		
		fpMul( _i, _l, m, k1, k2, _tmp2 = new TLInt[] { outX[ 0 ] }, cache );
		outX[ 0 ] = _tmp2[0];
		
		// outX briefly holds Z^-3 for the y product. It must be used before it is replaced by x.
		fpMul( y1, outX[ 0 ], m, k1, k2, _tmp2 = new TLInt[] { outY[ 0 ] }, cache );
		outY[ 0 ] = _tmp2[0];
		
		fpMul( x1, _l, m, k1, k2, _tmp2 = new TLInt[] { outX[ 0 ] }, cache );
		outX[ 0 ] = _tmp2[0];
		
		SBMath.lDestroy( _tmp = new TLInt[] { _l } );
		
		SBMath.lDestroy( _tmp = new TLInt[] { _i } );
		
		SBMath.lDestroy( _tmp = new TLInt[] { k1 } );
		
		SBMath.lDestroy( _tmp = new TLInt[] { k2 } );
		
	}
	
}
