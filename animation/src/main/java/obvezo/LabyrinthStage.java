/*
 * Drives the labyrinth view by turning server messages into sprites and timed animations on one
 * AnimationManager. The server-message methods build the board, place player tokens and
 * objectives, and queue tile and player moves, while update and render are called each frame to
 * advance and draw them. initializeBoard has to run before any tile method, because it allocates
 * the tile array and computes the board size, scale and free-tile slot that positions depend on.
 * setPlayers has to run before any player method, because it creates the tokens and per-player
 * delay counters. tileMoveTime and playerMoveTime hold accumulated delays so later animations wait
 * for earlier ones, and resetTimes clears them.
 */
package obvezo;

import animation.Animation;
import animation.AnimationBuilder;
import animation.AnimationManager;
import animation.MetaAnim;
import animation.OneTimeAnimation;
import animation.PeriodicAnimation;
import animation.SpriteAnimation;

import core.BoardEdge;
import core.Position;
import core.TileType;

import display.Sprite;
import display.Stage;
import display.Vector2D;
import display.Vector3D;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Set;

import org.newdawn.slick.Graphics;

import sprites.BoardTile;
import sprites.Token;

/**
 * A specific stage for labyrinth. Defines high level operations to modify the
 * labyrinth stage.
 * 
 */
public class LabyrinthStage
{
    private boolean isReady = false;

    // game info:
    private int width;
    private int height;

    // game state info:
    private String[] players = null;
    /**
     * Seconds of delay per player index. movePlayer and jumpPlayer add to it, so a later move of
     * the same player starts after its earlier ones.
     */
    private float[] playerMoveTime = null;
    /**
     * Seconds used by free-tile rotations. It is added to the start delay of tile, player and
     * collection animations so they wait for the rotations.
     */
    private float tileMoveTime = 0;
    /**
     * Grid span plus fixed margins. It is also the divisor that turns a y position into the third
     * coordinate passed to translateTo, so that value grows with the row.
     */
    private Vector2D boardDim = null;
    /**
     * Slot where the tile outside the board waits: one column past the right edge at the middle
     * row, shifted left by a scaled offset.
     */
    private Vector2D freeTilePos = null;
    /**
     * Indexed by tile id, with width*height+1 slots for the board cells plus the free tile.
     */
    private BoardTile[] tiles = null;

    // initial load info:
    private int tilesLoaded = 0;

    // graphics:
    private Stage stage = (Stage) Stage.createOrtho().setScale(0.5f).move(100, 100);
    private final AnimationManager animManager;
    private ArrayList<MetaAnim> animQueue = new ArrayList<MetaAnim>();

    public LabyrinthStage() throws IOException
    {
        this(1.0, 0.5);
    }

    /**
     * speed and pause are passed straight to the AnimationManager.
     */
    public LabyrinthStage(double speed, double pause) throws IOException
    {
        animManager = new AnimationManager().setSpeed(speed).setPause(pause);
    }

    /**
     * Queued delays and motions only progress when this is called.
     */
    public void update()
    {
        animManager.update();
    }

    public void render(Graphics gr)
    {
        // nothing is drawn until every tile has been created
        if (tiles != null && tilesLoaded >= tiles.length)
        {
            stage.renderStage(gr);
        }
    }

    public boolean hasAnimation()
    {
        return animManager.hasAnimation();
    }

    /******************************************************
     * Server message methods: for use by the view server *
     ******************************************************/
    /**
     * Adds a token for each player to the stage.
     * @param names the player names
     */
    public void setPlayers(String[] names)
    {
        // Player index i gets the token name "player" + i, and later methods look the token up by
        // that name, so every playerId must be an index into names.
        players = names;
        playerMoveTime = new float[names.length];
        for (int i = 0; i < names.length; i++)
        {
            Token token = Token.createPlayerToken("player" + i, players[i]);
            System.out.println("View: added player " + players[i]);
            stage.addChild(token);
        }
    }

    /**
     * Reads playerMoveTime, so setPlayers has to have run first.
     */
    public void resetTimes()
    {
        tileMoveTime = 0;
        for (int i = 0; i < playerMoveTime.length; i++)
        {
            playerMoveTime[i] = 0;
        }

    }

    public void initializeBoard(int width, int height)
    {
        // Ids passed to addTile must fall in 0..width*height.
        tiles = new BoardTile[width * height + 1];
        // Pixel span of the grid; for a 6x6 board gridToPosition gives (960, 834).
        Vector2D dim = gridToPosition(width, height).sub(gridToPosition(0, 0));
        // Adds fixed margins; a 6x6 board gives (1592, 1117.5).
        boardDim = new Vector2D(dim.x + 632, dim.y + 283.5f);
        
        // The smaller ratio wins so the whole board fits the window: 1024/1592 ≈ 0.643 and
        // 786/1117.5 ≈ 0.703, so the scale is 0.643.
        float scaleX = Main.WIDTH / boardDim.x;
        float scaleY = Main.HEIGHT / boardDim.y;
        stage.setScale(Math.min(scaleX, scaleY));
        
        // Centres the board using the scaled size minus fixed offsets, so it depends on the scale
        // set just above.
        stage.position.x = Main.WIDTH *0.5f - (boardDim.x-474) *stage.getScale()*0.5f;
        stage.position.y = Main.HEIGHT*0.5f - (boardDim.y-94.5f-60) *stage.getScale()*0.5f;

        // For 6x6 this is gridToPosition(7, 3) = (1120, 417), then x drops by 79*0.643 ≈ 50.8 to
        // about 1069.2.
        freeTilePos = gridToPosition(width + 1, height / 2);
        freeTilePos.x -= 79*stage.getScale();
    }

    /**
     * The sprite is named "tile" + id and is not positioned here; createTile or createFreeTile
     * place it.
     */
    public void addTile(int id, TileType type, boolean movable)
    {
        tiles[id] = new BoardTile("tile" + id, type, movable);
        stage.addChild(tiles[id]);
    }

    public void moveTile(int id, int x, int y)
    {
        // The tile slides to cell (x, y) over 0.5 s after a 0.5 s delay plus the rotation time.
        Vector2D pos = gridToPosition(x, y);
        Animation anim = new AnimationBuilder().serial().
                delay(0.5+tileMoveTime).
                add(new SpriteAnimation(tiles[id], 0.5).translateTo(pos.x, pos.y, pos.y/boardDim.y).smooth()).
                end().build();
        queueAnimation(anim);
    }

    public void insertFreeTile(int id, int x, int y, BoardEdge edge)
    {
        // The tile first arcs from the free slot, via the midpoint, to the cell just outside the
        // edge, then slides into (x, y). Its delay is 0.5 s shorter than moveTile's, which is the
        // length of that first leg.
        Vector2D pos = gridToPosition(x, y);
        // Steps back one cell against the push direction; with edge.mx = 1 the tile enters at
        // column x-1.
        Vector2D insertPos = gridToPosition(x - edge.mx, y - edge.my);
        
        AnimationBuilder ab = new AnimationBuilder().serial();
        ab.delay(tileMoveTime);
        ab.add(new SpriteAnimation(tiles[id], 0.5).
                translateTo(insertPos.x, insertPos.y, insertPos.y/boardDim.y).
                via((insertPos.x+freeTilePos.x)*0.5f, (insertPos.y+freeTilePos.y)*0.5f, 1.01f).smooth());
        ab.add(new SpriteAnimation(tiles[id], 0.5).
                translateTo(pos.x, pos.y, pos.y/boardDim.y).smooth());
        queueAnimation(ab.end().build());
    }

    public void createTile(int id, int x, int y)
    {
        // The tile starts above the view by one screen height in stage units plus a tile height,
        // then drops into place.
        Vector2D pos = gridToPosition(x, y);
        tiles[id].position.x = pos.x;
        tiles[id].position.y = pos.y - Main.HEIGHT/stage.getScale() - BoardTile.HEIGHT;

        // Start delay grows along rows and columns; cell (3, 2) starts after 2.3 s.
        Animation anim = new AnimationBuilder().serial().
                delay(x * 0.1 + y * 1).
                add(new SpriteAnimation(tiles[id], 2.5).
                translateTo(pos.x, pos.y, pos.y/boardDim.y).
                via(pos.x, pos.y - BoardTile.HEIGHT, 1.0f)).
                end().build();
        queueAnimation(anim);
        // render draws nothing until this count reaches tiles.length.
        tilesLoaded++;
    }

    public void createFreeTile(int id, int x, int y)
    {
        // x and y only set the start delay here; the target is always the free-tile slot.
        Vector2D pos = freeTilePos.copy();
        tiles[id].position.x = pos.x;
        tiles[id].position.y = pos.y - Main.HEIGHT/stage.getScale() - BoardTile.HEIGHT;

        Animation anim = new AnimationBuilder().serial().
                delay(x * 0.1 + y * 1).
                add(new SpriteAnimation(tiles[id], 2.5).
                translateTo(pos.x, pos.y, pos.y/boardDim.y).
                via(pos.x, pos.y, 9)).
                end().build();
        queueAnimation(anim);
        tilesLoaded++;
    }

    public void makeTileFree(int id, int x, int y, BoardEdge edge)
    {
        // Cell just outside the edge the tile leaves through, the reverse of insertFreeTile's
        // entry cell.
        Vector2D exitPos = gridToPosition(x - edge.mx, y - edge.my);

        // The tile slides out of the board, then arcs via the midpoint to the free-tile slot,
        // after the same delay as moveTile.
        AnimationBuilder ab = new AnimationBuilder().serial().delay(0.5+tileMoveTime);
        ab.add(new SpriteAnimation(tiles[id], 0.5).
                translateTo(exitPos.x, exitPos.y, exitPos.y/boardDim.y).smooth());
        ab.add(new SpriteAnimation(tiles[id], 0.5).
                translateTo(freeTilePos.x, freeTilePos.y, freeTilePos.y/boardDim.y).
                via((exitPos.x+freeTilePos.x)*0.5f, (exitPos.y+freeTilePos.y)*0.5f, 1.01f).smooth());
        queueAnimation(ab.end().build());
    }

    /**
     * Adds the player to a tile. 
     * @param id The id of the tile
     * @param playerId The id of the player
     * @param x X coordinate of the tile (used for rendering)
     * @param y Y coordinate of the tile (used for rendering)
     */
    public void putPlayerOnTile(int id, final int playerId, int x, int y)
    {
        // Moves the token from its current parent to the tile, at the tile's centre offset and
        // raised by 100 in z.
        Sprite player = stage.findDescendant("player" + playerId);
        player.position = getTileCenter();
        player.position.z += 100;
        tiles[id].addChild(player.detach());
    }

    public void jumpPlayer(final int id, final int playerId, int x, int y)
    {
        final Sprite player = stage.findDescendant("player" + playerId);
        // The jump starts at the token's global position because the token may still be attached
        // to a tile.
        final Vector3D startPos = player.getGlobalPosition();
        final Vector3D endPos = getTileCenter(x, y);
        final Vector3D mid = startPos.add(endPos).scale(0.5f);
        // Raises the midpoint 567 units so the 2 s path arcs upward between the two centres.
        mid.y -= 567;
        startPos.z += 100;
        endPos.z += 100;
        mid.z += 120;
        
        // Later moves of this player wait the 2 s the jump takes.
        playerMoveTime[playerId] += 2;

        AnimationBuilder ab = new AnimationBuilder().serial();

        ab.add(new OneTimeAnimation()
        {
            @Override
            public void once(AnimationManager manager)
            {
                // Reparents the token to the stage at its global start so it can cross tiles.
                player.position = startPos.copy();
                stage.addChild(player.detach());
            }
        });

        ab.add(new SpriteAnimation(player, 2.0).
                translateTo(endPos).
                via(mid).bounce());

        ab.add(new OneTimeAnimation()
        {
            @Override
            public void once(AnimationManager manager)
            {
                // Attaches the token to the target tile when the jump ends.
                putPlayerOnTile(id, playerId, x, y);
            }
        });

        queueAnimation(ab.end().build());
    }

    public void addObjectiveToTile(int id, int objectiveId, int x, int y)
    {
        // The x offset is in [-30, -15) and the y offset in [10, 15), and z follows the y offset.
        Sprite objective = Token.createObjective("objective" + objectiveId);
        objective.position = getTileCenter();
        objective.position.x += Math.random() * 15 - 30;
        float yOff = (float)(10+Math.random()*5);
        objective.position.y += yOff;
        objective.position.z = 10 + yOff;
        tiles[id].addChild(objective);
    }

    /****************************************************************
     * Animation methods: for the actual animation of player moves. *
     ****************************************************************/
    public void movePlayer(final int id, final int playerId, final Position[] path)
    {
        // A path of zero or one position means no movement, and the method returns before changing
        // playerMoveTime.
        if(path.length <= 1) return;
        final Sprite player = stage.findDescendant("player" + playerId);
        AnimationBuilder ab = new AnimationBuilder().serial();

        // Waits 1.5 s plus this player's earlier moves and any rotations.
        ab.delay(1.5+playerMoveTime[playerId]+tileMoveTime);
        // A 4-position path adds 1.5 + 2 + 0.5 = 4 s for the next move of this player.
        playerMoveTime[playerId] += 1.5 + path.length * 0.5 + 0.5;

        ab.add(new OneTimeAnimation()
        {
            @Override
            public void once(AnimationManager manager)
            {
                // Lifts the token off its tile onto the stage at the centre of the first path
                // cell.
                player.position = getTileCenter(path[0].x, path[0].y);
                player.position.z += 100;
                player.detach();
                stage.addChild(player);
            }
        });
        // Each further cell is a 0.5 s hop to its centre, raised by 100 in z.
        for (int i = 1; i < path.length; i++)
        {
            Position pos = path[i];

            Vector3D tilePos = getTileCenter(pos.x, pos.y);
            tilePos.z += 100;
            ab.add(new SpriteAnimation(player, 0.5).translateTo(tilePos));
        }
        final int lastX = path[path.length - 1].x;
        final int lastY = path[path.length - 1].y;
        ab.add(new OneTimeAnimation()
        {
            @Override
            public void once(AnimationManager manager)
            {
                // Re-attaches the token to the destination tile.
                putPlayerOnTile(id, playerId, lastX, lastY);
            }
        }).end();
        queueAnimation(ab.build());
    }

    private Vector2D gridToPosition(int x, int y)
    {
        // Cells are 160 by 139 units, so (2, 3) maps to (320, 417).
        return new Vector2D(x * 160, y * 139);
    }

    /*************************************************************
     * Rotation methods, for animating rotations on tiles.       *
     *************************************************************/
    public void rotateFreeTile(final int id, int rotations)
    {
        // Each rotation turns the tile at once, then waits 0.5 s; three rotations take 1.5 s.
        AnimationBuilder ab = new AnimationBuilder().serial();
        final float rotTime = 0.5f;
        for (int i = 0; i < rotations; i++)
        {
            ab.add(new OneTimeAnimation()
            {
                @Override
                public void once(AnimationManager manager)
                {
                    tiles[id].rotate();
                }
            });
            ab.delay(rotTime);
        }
        // Tile and player animations queued after this wait for the rotations.
        tileMoveTime += rotations*rotTime;
        queueAnimation(ab.end().build());
    }

    private Vector3D getTileCenter()
    {
        // Offset from a tile's origin to its centre.
        return new Vector3D(79f, 69.5f, 10);
    }

    private Vector3D getTileCenter(int x, int y)
    {
        // Stage-space centre of a cell; (1, 1) gives x 239 and y 208.5.
        return gridToPosition(x, y).to3D().add(getTileCenter());
    }

    public void collectObjectives(final int playerId, final int tileId, final int[] objectives)
    {
        // Removal waits for this player's queued moves and any rotations.
        AnimationBuilder ab = new AnimationBuilder().serial().delay(playerMoveTime[playerId]+tileMoveTime);
        
        ab.add(new OneTimeAnimation()
        {
            @Override
            public void once(AnimationManager manager)
            {
                for (int i = 0; i < objectives.length; i++)
                {
                    int objectiveId = objectives[i];
                    // Each listed objective is looked up by name on the tile when the step runs.
                    Sprite objective = tiles[tileId].getChild("objective" + objectiveId);
                    objective.detach();
                }
            }
        });
        queueAnimation(ab.end().build());
    }

    private void queueAnimation(Animation anim)
    {
        animManager.add(anim);
    }
    
    public void displayWinners(Set<Integer> winners)
    {
        for (Integer i : winners) {
            Sprite player = stage.findDescendant("player" + i);
            // Starts a repeating jump on each winner's token.
            queueAnimation(PeriodicAnimation.jump(player, 91, 9999999));
        }
    }
}
