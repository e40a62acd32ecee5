/*
 * Contract for a timed step: init once, update until true, end.
 */
package animation;

public interface Animation {

	public void init(AnimationManager manager);

	public boolean update(double time, AnimationManager manager);
	
	public void end(AnimationManager manager);
	
}
