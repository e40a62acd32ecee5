package setup;

import core.LufBoard;
import core.LufBoardEvent;

import java.util.LinkedList;
import java.util.List;

/**
 * Abstract superclass for a builder class that is used to create new {@link LufBoard LufBoards}.
 */
public abstract class BoardBuilder {
    /**
     * Resulting boards are required to have this many number of players.
     * The value -1 is used as uninitialised so it is sensible to check this possibility before building the board.
     */
    protected int numPlayers = -1;

    /**
     * All the visitors that will be added to the resulting board.
     */
    protected List<LufBoardEvent.Visitor> visitors = new LinkedList<>();

    /**
     * Visitors are kept in insertion order and may repeat. A visitor added twice is attached to
     * the board twice.
     */
    public BoardBuilder addVisitor(LufBoardEvent.Visitor visitor) {
        visitors.add(visitor);
        return this;
    }

    /**
     * Add all the visitors to the newly built board.
     *
     * @param board  Board that will get the visitors.
     */
    protected void addVisitorsToBoard(LufBoard board) {
        // Visitors are attached in the order they were added to this builder.
        for (LufBoardEvent.Visitor visitor : visitors)
            board.addVisitor(visitor);
    }

    /**
     * Build the actual board object. See sub classes for detailed explanation of the different ways this works.
     * @return new board.
     */
    public abstract LufBoard build();

    /**
     * Set how many players this board must have.
     *
     * @param numPlayers How many players there should be
     * @return this builder for chaining operations
     */
    public BoardBuilder setNumPlayers(int numPlayers) {
        // No range check is made, so -1 stays in place until this is called.
        this.numPlayers = numPlayers;
        return this;
    }

}
