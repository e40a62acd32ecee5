/*
 * Runs a single action: once() fires from init, and update reports completion immediately, so the
 * manager ends it on its first update.
 */
package animation;

public abstract class OneTimeAnimation implements Animation {

	@Override
	public final void init( AnimationManager manager ) {
		once( manager );
	}
	
	public abstract void once( AnimationManager manager );
	
	@Override
	public final boolean update( double time, AnimationManager manager ) {
		return true; // we're finished
	}
	
	@Override
	public final void end( AnimationManager manager ) { }

	
}
