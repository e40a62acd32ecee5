/*
 * Builds easing maps from a cubic Bezier curve through (0,0), two control points and (1,1). For a
 * given x, it solves the curve's x polynomial for the curve parameter and returns y at that
 * parameter. approximate() samples any map on an even grid and interpolates cubically between
 * samples, so the solver is not run on every call. main prints the rounded error of such an
 * approximation at 50 points.
 */
package animation;

public class ParameterMapTools {

	public static void main( String[] args ) {
		ParameterMap bezier = bezier( 0.5, 0.1, 0.5, 0.9 );
		ParameterMap approx = approximate( bezier, 10 );

		for ( int i = 0; i < 50; i++ ) {
			double t = i / 50.0;
			System.out.print( t + " : " );
			double error = bezier.map( t ) - approx.map( t );
			System.out.println( Math.round( error*1000 )/1000.0 );
		}
		approx.map( 1.0 );
		approx.map( -1e-9 );
	}
	
	private static final double epsilon = 1e-4;
	
	public static ParameterMap approximate( ParameterMap map, final int numSamples ) {
		// One extra sample before t=0 and two after t=1 give every interval four neighbours. With
		// numSamples 10, max is 9 and the 13 samples run from t=-1/9 to t=11/9.
		double[] samples = new double[numSamples + 3];
		final int max = numSamples - 1;
		for ( int i = 0; i < samples.length; i++ ) {
			final double t = ( i - 1 ) / ( (double)max );
			final double v = map.map( t );
			samples[i] = v;
		}
		return new ParameterMap( ) {
			
			@Override
			public double map( double t ) {
				// Sample index ll+1 holds the interval's start. Meant for t from 0 to 1: t=1.0
				// gives ll=max, which reads indices up to max+3, the array's last.
				int ll = (int) ( t * max );
				double dt = t * max - ll;
				// cubic interpolation from the four surrounding samples
				double v0 = samples[ll], v1 = samples[ll + 1],
						v2 = samples[ll + 2], v3 = samples[ll + 3];
				double P = ( v3 - v2 ) - ( v0 - v1 );
				double Q = ( v0 - v1 ) - P;
				return P * dt * dt * dt + Q * dt * dt + ( v2 - v0 ) * dt + v1;
			}
		} ;
	}
	
	public static ParameterMap bezier( double p1x, double p1y, double p2x, double p2y ) {
		final double[] px = new double[3];
		final double[] py = new double[3];
		// Power-basis coefficients of the curve with endpoints 0 and 1, so x(t) = px[0]t^3 +
		// px[1]t^2 + px[2]t, and the same holds for y.
		px[2] = 3.0 * p1x;
		px[1] = 3.0 * ( p2x - p1x ) - px[2];
		px[0] = 1.0 - px[2] - px[1];
		py[2] = 3.0 * p1y;
		py[1] = 3.0 * ( p2y - p1y ) - py[2];
		py[0] = 1.0 - py[2] - py[1];
		return new ParameterMap( ) {
			
			@Override
			public double map( double t ) {
				return solve( t, px, py );
			}
		} ;
	}
	
	private static double sampleCurveX( double t, double[] px ) {
		return ( ( px[0] * t + px[1] ) * t + px[2] ) * t;
	}
	
	private static double sampleCurveY( double t, double[] py ) {
		return ( ( py[0] * t + py[1] ) * t + py[2] ) * t;
	}
	
	private static double sampleCurveDerivativeX( double t, double[] px ) {
		return ( 3.0 * px[0] * t + 2.0 * px[1] ) * t + px[2];
	}
	
	private static double solveCurveX( double x, double[] px ) {
		double t0;
		double t1;
		double t2;
		double x2;
		double d2;
		int i;
		// First try a few iterations of Newton's method -- normally very fast.
		for ( t2 = x, i = 0; i < 8; i++ ) {
			x2 = sampleCurveX( t2, px ) - x;
			if ( Math.abs( x2 ) < epsilon )
				return t2;
			d2 = sampleCurveDerivativeX( t2, px );
			if ( Math.abs( d2 ) < epsilon )
				break;
			t2 = t2 - x2 / d2;
		}
		// Fall back to the bisection method for reliability.
		t0 = 0.0;
		t1 = 1.0;
		t2 = x;
		// Bisection over [0,1] halves the interval until x is matched within epsilon. An x outside
		// [0,1] is clamped to the nearer endpoint parameter.
		if ( t2 < t0 )
			return t0;
		if ( t2 > t1 )
			return t1;
		while ( t0 < t1 ) {
			x2 = sampleCurveX( t2, px );
			if ( Math.abs( x2 - x ) < epsilon )
				return t2;
			if ( x > x2 ) {
				t0 = t2;
			} else {
				t1 = t2;
			}
			t2 = ( t1 - t0 ) * 0.5 + t0;
		}
		return t2; // Failure.
	}
	
	private static double solve( double x, double[] px, double[] py ) {
		return sampleCurveY( solveCurveX( x, px ), py );
	}
}
