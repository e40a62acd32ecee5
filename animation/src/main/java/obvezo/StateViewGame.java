/*
 * Game state that shows the live game. init creates a Director for the port in Main.KNOCK_PORT,
 * and enter starts it. Each frame, render and update forward to the Director. An IOException from
 * the Director constructor is only logged.
 */
package obvezo;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

/**
 * Sets up the game itself in it's initialization.
 */
public class StateViewGame extends BasicGameState
{
    Director director = null;
    
    @Override
    public int getID() { return LabyrinthGame.SHOW_GAME; }

    @Override
    public void init(GameContainer container, StateBasedGame game) throws SlickException {
        try {
            // Reads Main.KNOCK_PORT, so the port has to be set from the command line before this
            // state is initialised.
            director = new Director(Main.KNOCK_PORT);
        } catch (IOException ex) {
            Logger.getLogger(StateViewGame.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    @Override
    public void enter(GameContainer container, StateBasedGame game) throws SlickException {
        // Runs each time the game switches into this state.
        director.start();
    }

    @Override
    public void render(GameContainer container, StateBasedGame game, Graphics gr) throws SlickException {
        director.render(gr);
    }

    @Override
    public void update(GameContainer container, StateBasedGame game, int delta) throws SlickException {
        director.update();
    }
    
}
