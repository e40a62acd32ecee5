/*
 * Maps a progress value t to an eased value for animation timing.
 */
package animation;

public interface ParameterMap {
	
	public double map( double t );
	
}
