/*
 * Test game state that draws five tiles of different types in a column, 189 units apart, on an
 * unscaled orthographic stage so the tile artwork can be checked. init loads images through
 * ImageManager before building any BoardTile. update does nothing, so the scene stays still and
 * render only redraws it.
 */
package obvezo;

import core.TileType;

import display.Stage;

import org.newdawn.slick.GameContainer;
import org.newdawn.slick.Graphics;
import org.newdawn.slick.SlickException;
import org.newdawn.slick.state.BasicGameState;
import org.newdawn.slick.state.StateBasedGame;

import sprites.BoardTile;
import sprites.ImageManager;

public class StateTestDrawing extends BasicGameState {

    private Stage stage;
    
    @Override
    public int getID() { return LabyrinthGame.TEST_DRAWING;}

    @Override
    public void init(GameContainer gc, StateBasedGame sbg) throws SlickException {
        ImageManager.init();
        
        stage = Stage.createOrtho();
        stage.setScale(1);
        
        stage.addChild(new BoardTile("T1", TileType.BLANK, true).move(10, 0));
        stage.addChild(new BoardTile("T2", TileType.LTB, true).move(10, 189));
        stage.addChild(new BoardTile("T3", TileType.LR, true).move(10, 378));
        stage.addChild(new BoardTile("T4", TileType.TB, true).move(10, 567));
        stage.addChild(new BoardTile("T5", TileType.TR, true).move(10, 756));
        
    }

    @Override
    public void render(GameContainer gc, StateBasedGame sbg, Graphics gr) throws SlickException
    {
        stage.renderStage(gr);
    }

    @Override
    public void update(GameContainer gc, StateBasedGame sbg, int delta) throws SlickException {

    }
}
