/*
 * Drives the running animations from wall-clock time. Each update() scales the elapsed
 * milliseconds by the speed into seconds. It then moves queued additions into the running list and
 * updates every animation, removing and ending those that report completion. add() queues an
 * animation and calls its init immediately, so init runs before its first update. hasAnimation()
 * also keeps reporting true for one trailing pause after the list empties, which update() counts
 * down.
 */
package animation;

import java.util.ArrayList;
import java.util.ListIterator;

public class AnimationManager {
	
	private ArrayList<Animation> animations = new ArrayList<Animation>( );
	private final ArrayList<Animation> additions = new ArrayList<Animation>( );
	private long lastUpdate = System.currentTimeMillis( );
	
	private double speed = 1.0;
	
	private boolean isInPauseMode = false, hadPause = true;
	private double pauseCountdown, pauseLength;
	
	public void update( ) {
		final long now = System.currentTimeMillis( );
		// For example, 50 ms at speed 2.0 gives dt = 0.1.
		double dt = speed * ( now - lastUpdate ) / 1000.0;
		
		if ( isInPauseMode ) {
			pauseCountdown -= dt;
		}
		
		// add() and update() share this queue under the same lock. Draining it here means
		// animations added while the loop below runs wait for the next update.
		synchronized ( additions ) {
			animations.addAll( additions );
			additions.clear( );
		}
		
		ListIterator<Animation> it = animations.listIterator( );
		while ( it.hasNext( ) ) {
			Animation anim = it.next( );
			if ( anim.update( dt, this ) ) {
				// remove finished animation:
				it.remove( );
				anim.end( this );
			}
		}
		
		lastUpdate = now;
	}
	
	public void add( Animation anim ) {
		hadPause = false;
		assert anim != null;
		synchronized ( additions ) {
			additions.add( anim );
		}
		anim.init( this );
	}
	
	public boolean hasAnimation( ) {
		if ( ! animations.isEmpty( ) ) {
			return true;
		}
		// no animations in here:
		if ( isInPauseMode ) {
			// but we're still counting down the pause:
			if ( pauseCountdown <= 0 ) {
				hadPause = true;
				isInPauseMode = false;
				pauseCountdown = pauseLength;
				return false;
			} else {
				return true;
			}
		} else {
			// Only after an add() does the first empty check start pause mode. Later checks return
			// true until update() has brought pauseCountdown to zero or below, then the countdown
			// resets and false is returned.
			if ( ! hadPause ) {
				// no pause so far, count pause down once:
				isInPauseMode = true;
				hadPause = true;
				return true;
			} else {
				return false;
			}
		}
	}
	
	public AnimationManager setSpeed( double speed ) {
		this.speed = speed;
		return this;
	}
	
	public AnimationManager setPause( double pause ) {
		pauseLength = pause;
		pauseCountdown = pause;
		return this;
	}
	
}
