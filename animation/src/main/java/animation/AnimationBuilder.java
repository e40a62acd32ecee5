/*
 * Builds a tree of serial and parallel animation groups with a stack of open groups. serial() or
 * parallel() pushes a group, add() and delay() append to the group on top, and end() closes the
 * top group into its parent or, at the bottom, keeps it as the result. Calls must nest, and a
 * group must be open before any add(); build() returns null until the outermost group is closed.
 */
package animation;

import java.util.Stack;

public class AnimationBuilder {

	private MetaAnim finished = null;
	private Stack<MetaAnim> animStack = new Stack<MetaAnim>();

	public AnimationBuilder add( Animation anim ) {
		if ( finished != null ) {
			throw new RuntimeException( "Builder finished already" );
		}
		animStack.peek().add( anim );
		return this;
	}

	public AnimationBuilder delay( double time ) {
		add( new PauseAnim( time ) );
		return this;
	}

	public AnimationBuilder serial( ) {
		if ( finished != null ) {
			throw new RuntimeException( "Builder finished already" );
		}
		animStack.push( new MetaAnim.SerialAnim( ) );
		return this;
	}

	public AnimationBuilder parallel( ) {
		if ( finished != null ) {
			throw new RuntimeException( "Builder finished already" );
		}
		animStack.push( new MetaAnim.ParallelAnim( ) );
		return this;
	}

	public AnimationBuilder end( ) {
		MetaAnim res = animStack.pop( );
		if ( animStack.isEmpty( ) ) {
			finished = res;
		} else {
			animStack.peek( ).add( res );
		}
		return this;
	}

	public Animation build( ) {
		return finished;
	}

	private static class PauseAnim implements Animation {

		private double remaining;

		public PauseAnim( double time ) {
			remaining = time;
		}

		@Override
		public void init( AnimationManager manager ) {

		}

		@Override
		public boolean update( double time, AnimationManager manager ) {
			// The pause finishes only once remaining drops below zero, so delay(0) still lasts one
			// update.
			remaining -= time;
			return remaining < 0;
		}

		@Override
		public void end( AnimationManager manager ) {

		}

	}
}
