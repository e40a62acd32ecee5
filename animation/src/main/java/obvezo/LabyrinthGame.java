/*
 * Slick state-based game with two states, a game view and a test drawing; Slick's StateBasedGame
 * enters the first state added, so the game view is shown at start.
 */
package obvezo;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.state.StateBasedGame;

public class LabyrinthGame extends StateBasedGame {

    public static final int TEST_DRAWING = 1;
    public static final int SHOW_GAME = 2;

    public LabyrinthGame() {
        super("Labyrinth View");
    }

    public void initStatesList(GameContainer container) {

        addState(new StateViewGame());
        addState(new StateTestDrawing());
    }
}
