/*
 * Moves a sprite over a fixed duration along a parabola from its position at init, through a via
 * point, to a target, with progress shaped by an easing map. Builder-style setters configure it
 * before it runs. translateTo() is needed for any motion. via() sets the middle point; without it,
 * the midpoint of start and target is used, giving a straight line. end() snaps the sprite to the
 * target.
 */
package animation;

import display.Sprite;
import display.Vector3D;

public class SpriteAnimation implements Animation {

	public static final ParameterMap identity = new ParameterMap( ) {

		@Override
		public double map( double t ) {
			return t;
		}
	} ;
	/**
	 * The easing tables are built once when the class loads, from Bezier curves sampled at 200
	 * points. The bounce control y values of -0.03 and 1.24 let the curve dip below 0 and
	 * overshoot 1.
	 */
	public static final ParameterMap bounce = ParameterMapTools.approximate(
			ParameterMapTools.bezier( 0.55, -0.03, .46, 1.24 ), 200 );
	public static final ParameterMap smooth = ParameterMapTools.approximate(
			ParameterMapTools.bezier( 0.50, 0.05, .50, 0.95 ), 200 );

	private final Sprite sprite;
	private final double duration;
	private double time;
	private ParameterMap easing = smooth;

	private boolean translate;
	private float[] P0, P1, P2;

	public SpriteAnimation( Sprite sprite, double duration ) {
		this.sprite = sprite;
		this.duration = duration;
		this.translate = false;
		this.time = 0;
	}

	public SpriteAnimation translateTo( float x, float y, float z ) {
		this.translate = true;
		this.P2 = new float[] { x, y, z };
		return this;
	}

	public SpriteAnimation translateTo( Vector3D pos ) {
		this.translateTo( pos.x, pos.y, pos.z );
		return this;
	}

	public SpriteAnimation ease( ParameterMap easing ) {
		this.easing = easing;
		return this;
	}

	public SpriteAnimation smooth( ) {
		easing = smooth;
		return this;
	}

	public SpriteAnimation bounce( ) {
		easing = bounce;
		return this;
	}

	public SpriteAnimation via( float x, float y, float z ) {
		assert translate;
		this.P1 = new float[] { x, y, z };
		return this;
	}

	public SpriteAnimation via( Vector3D pos ) {
		this.via( pos.x, pos.y, pos.z );
		return this;
	}

	@Override
	public void init( AnimationManager manager ) {
		if ( translate ) {
			// The start point is read here rather than at construction, so the motion begins
			// wherever the sprite is when the animation starts.
			P0 = new float[] { sprite.position.x, sprite.position.y, sprite.position.z };
			if ( P1 == null ) {
				P1 = new float[] { 0.5f * ( P0[0] + P2[0] ), 0.5f * ( P0[1] + P2[1] ),
						0.5f * ( P0[2] + P2[2] ) };
			}
		}
	}

	@Override
	public boolean update( double time, AnimationManager manager ) {
		if ( duration - this.time > time ) {
			this.time += time;
			// Progress this.time/duration stays below 1 here, because a step that would reach the
			// duration returns true instead; the exact target comes from end().
			float t = (float) easing.map( this.time / duration );
			// curve:
			// P=t*t*(2*P0-4*P1+2*P2) + t*(4*P1-P2-3*P0) + P0
			if ( translate ) {
				// The parabola passes through P0 at t=0, P1 at t=0.5 and P2 at t=1. At t=0.5 the
				// terms give 0.5(P2+P0) - P1 + 2P1 - 0.5P2 - 1.5P0 + P0 = P1.
				sprite.position.x = t * t * ( 2 * ( P2[0] + P0[0] ) - 4 * P1[0] ) + t
						* ( 4 * P1[0] - P2[0] - 3 * P0[0] ) + P0[0];
				sprite.position.y = t * t * ( 2 * ( P2[1] + P0[1] ) - 4 * P1[1] ) + t
						* ( 4 * P1[1] - P2[1] - 3 * P0[1] ) + P0[1];
				sprite.position.z = t * t * ( 2 * ( P2[2] + P0[2] ) - 4 * P1[2] ) + t
						* ( 4 * P1[2] - P2[2] - 3 * P0[2] ) + P0[2];
			}
			return false;
		} else {
			return true;
		}
	}

	@Override
	public void end( AnimationManager manager ) {
		if ( translate ) {
			sprite.position.x = P2[0];
			sprite.position.y = P2[1];
			sprite.position.z = P2[2];
		}
	}

}
