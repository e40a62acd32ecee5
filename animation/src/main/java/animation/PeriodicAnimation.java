/*
 * Repeats one motion shape period after period until a total duration runs out. It applies the
 * motion to a sprite relative to the position captured at init and restores that position at end.
 * Subclasses supply updateInternal, which receives the phase t in [0,1). jump() builds one that
 * lowers y by up to height and back once per 1.5-second period.
 */
package animation;

import display.Sprite;
import display.Vector3D;

/**
 * Represents an animation which is played for a given amount of time, repeating
 * the same t-distribution period after period.
 */
public abstract class PeriodicAnimation implements Animation {
	
	private final Sprite sprite;
	private final double duration, period;
	protected Vector3D baseline;
	private double time;
	
	public PeriodicAnimation( Sprite sprite, double duration, double period ) {
		this.sprite = sprite;
		this.duration = duration;
		this.period = period;
	}
	
	@Override
	public void init( AnimationManager manager ) {
		baseline = sprite.position.copy( );
	}
	
	@Override
	public boolean update( double time, AnimationManager manager ) {
		// A step that would reach or pass the duration ends the animation without a final
		// updateInternal call.
		if ( duration - this.time > time ) {
			this.time += time;
			// Phase within the current period: with period 1.5 and 2.0 seconds elapsed, one whole
			// period is removed, leaving 0.5/1.5 ≈ 0.33.
			double t = ( this.time - ( (int)( this.time / period ) ) * period ) / period;
			updateInternal( sprite, t, manager );
			return false;
		} else {
			return true;
		}
	}
	
	public abstract void updateInternal( Sprite sprite, double t, AnimationManager manager );
	
	protected Vector3D getBaseline( ) {
		return baseline;
	}
	
	@Override
	public void end( AnimationManager manager ) {
		sprite.position = baseline.copy( );
	}
	
	public static PeriodicAnimation jump( Sprite target, final double height, final double duration ) {
		return new PeriodicAnimation( target, duration, 1.5 ) {
			public void updateInternal( Sprite target, double t, AnimationManager manager ) {
				target.position.y = (float)( baseline.y
						+ Math.cos( t * Math.PI * 2 ) * height * 0.5 - height * 0.5 );
			}
		} ;
	}
	
}
