/*
 * Combines several animations into one. The parallel form advances every child each tick and drops
 * the finished ones. The serial form runs children one at a time, initialising each one as the
 * previous one ends. Both finish when their child list is empty, and because children are removed
 * as they finish, a group runs only once. end() ends whatever children remain.
 */
package animation;

import java.util.ArrayList;
import java.util.ListIterator;

public abstract class MetaAnim implements Animation {
	
	protected ArrayList<Animation> inner = new ArrayList<Animation>( );

	public void add( Animation anim ) {
		assert( anim != this );
		assert( anim != null );
		this.inner.add( anim );
	}
	
	@Override
	public void end( AnimationManager manager ) {
		for ( Animation animation : this.inner ) {
			animation.end( manager );
		}
	}
	
	public boolean isEmpty( ) {
		return inner.isEmpty( );
	}
	
	public static class ParallelAnim extends MetaAnim {
		
		public void init( AnimationManager manager ) {
			for ( Animation animation : this.inner ) {
				animation.init( manager );
			}
		}
		
		public boolean update( double time, AnimationManager manager ) {
			ListIterator<Animation> it = inner.listIterator( );
			while ( it.hasNext( ) ) {
				Animation anim = it.next( );
				if ( anim.update( time, manager ) ) {
					it.remove( );
					anim.end( manager );
				}
			}
			// A parallel group with no children finishes on its first update.
			return inner.isEmpty( );
		}
	}
	
	public static class SerialAnim extends MetaAnim {
		
		public void init( AnimationManager manager ) {
			if ( ! this.inner.isEmpty( ) ) {
				this.inner.get( 0 ).init( manager );
			}
		}
		
		public boolean update( double time, AnimationManager manager ) {
			if ( this.inner.isEmpty( ) ) {
				return true;
			} else {
				Animation current = this.inner.get( 0 );
				boolean finished = current.update( time, manager );
				if ( finished ) {
					current.end( manager );
					// Removing the finished child makes the next child index 0. It is initialised
					// here, but its first update comes on the next tick, not this one.
					this.inner.remove( 0 );
					if ( ! this.inner.isEmpty( ) ) {
						this.inner.get( 0 ).init( manager );
					}
				}
				return this.inner.isEmpty( );
			}
		}
	}
}
