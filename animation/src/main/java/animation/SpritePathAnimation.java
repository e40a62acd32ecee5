/*
 * Moves a sprite along a path of points at constant speed over a total time, measuring progress by
 * distance along the whole path rather than per segment. The constructor stores cumulative
 * distances. update() turns elapsed time into a distance, finds the segment that holds it and
 * interpolates linearly along that segment. init() places the sprite on the first point and end()
 * on the last. The Builder collects the points and rejects an empty path.
 */
package animation;

import display.Sprite;
import display.Vector3D;

import java.util.ArrayList;
import java.util.Iterator;

public class SpritePathAnimation implements Animation {

	private final Sprite target;
	private final ArrayList<Vector3D> path;
	private final float[] pathLength;
	private final double totalTime;

	private double time = 0;

	private SpritePathAnimation( Sprite target, ArrayList<Vector3D> path, double totalTime ) {
		this.target = target;
		this.path = path;
		this.totalTime = totalTime;

		double l = 0;
		// pathLength[i] is the distance from the first point to point i. For the points (0,0,0),
		// (3,4,0) and (3,4,2) it holds 0, 5 and 7.
		pathLength = new float[path.size( )];
		pathLength[0] = 0;
		int i = 1;
		Iterator<Vector3D> it = path.iterator( );
		if ( it.hasNext( ) ) {
			Vector3D last = it.next( );
			while ( it.hasNext( ) ) {
				Vector3D current = it.next( );
				l += current.sub( last ).length( );
				pathLength[i++] = (float) l;
				last = current;
			}
		}
	}

	@Override
	public void init( AnimationManager manager ) {
		Vector3D start = path.get( 0 );
		target.move( start );
	}

	@Override
	public boolean update( double time, AnimationManager manager ) {
		this.time += time;
		boolean done = false;
		// Time is clamped to totalTime, so the distance below never exceeds the last cumulative
		// length.
		if ( this.time >= totalTime ) {
			this.time = totalTime;
			done = true;
		}
		if ( pathLength[pathLength.length - 1] == 0 ) {
			// a path of no length, such as a single point, has no segment: the sprite stays put
			return done;
		}
		double t = this.time / totalTime;
		// find segment:
		double dist = t * pathLength[pathLength.length - 1];
		int i = 0;
		// Finds the first cumulative distance not below dist. Starting at index 1 keeps i-1 valid.
		// In the example, time at half of totalTime gives dist 3.5 and stops at i=1.
		while ( pathLength[++i] < dist ) {
			;
		}
		Vector3D start = path.get( i - 1 );
		Vector3D end = path.get( i );
		// how far along that segment are we?
		double diff = end.sub( start ).length( );
		// Continuing the example, restTime is 3.5/5 = 0.7, so the sprite sits 70% of the way from
		// (0,0,0) to (3,4,0), at (2.1, 2.8, 0).
		double restDist = dist - pathLength[i - 1];
		double restTime = restDist / diff;
		target.move( (float) ( start.x * ( 1 - restTime ) + end.x * restTime ),
				(float) ( start.y * ( 1 - restTime ) + end.y * restTime ),
				(float) ( start.z * ( 1 - restTime ) + end.z * restTime ) );
		return done;
	}

	@Override
	public void end( AnimationManager manager ) {
		Vector3D end = path.get( path.size( ) - 1 );
		target.move( end );
	}

	public static class Builder {

		private final ArrayList<Vector3D> path = new ArrayList<Vector3D>( );
		private final Sprite target;
		private final double time;

		public Builder( Sprite target, double time ) {
			this.target = target;
			this.time = time;
		}

		public Builder to( Vector3D p ) {
			path.add( p.copy( ) );
			return this;
		}

		public Builder to( float x, float y, float z ) {
			path.add( new Vector3D( x, y, z ) );
			return this;
		}

		public SpritePathAnimation build( ) {
			if ( path.size( ) <= 0 ) {
				throw new RuntimeException( "Path must be non-empty: call at least once .to(...)" );
			}
			return new SpritePathAnimation( target, path, time );
		}

	}

}
