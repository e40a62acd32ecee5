/*
 * Drives animations by hand in fixed time steps and checks what they have done after each step.
 * Each test gets a fresh AnimationManager, and note() builds one-shot animations that append to
 * the shared log, so the order of parts can be read off it.
 */
package animation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import display.Sprite;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AnimationTest {

    private final AnimationManager manager = new AnimationManager();
    private final List<String> log = new ArrayList<>();

    /**
     * Only the returned animation's once() appends the text, so the log shows when a builder
     * reached that part.
     */
    private Animation note(final String text) {
        return new OneTimeAnimation() {
            @Override
            public void once(AnimationManager manager) {
                log.add(text);
            }
        };
    }

    @Test
    public void serialPartsRunInTurnAndParallelPartsTogether() {
        Animation anim = new AnimationBuilder().serial()
                .add(note("a")).delay(1.0).add(note("b"))
                .parallel().add(note("c")).delay(1.0).add(note("d")).end()
                .add(note("e"))
                .end().build();
        anim.init(manager);
        // each step of 0.6s: a part that ends hands on to the next one at once
        List<List<String>> steps = new ArrayList<>();
        boolean finished = false;
        while (!finished) {
            // A copy is taken before each update, so entry n is the log after n steps of 0.6 s: a
            // is already there from init, b appears after three steps, c and d arrive together in
            // one step, and e comes two steps later. Seven entries mean the seventh update
            // returned true.
            steps.add(new ArrayList<>(log));
            finished = anim.update(0.6, manager);
        }
        assertEquals(List.of(List.of("a"), List.of("a"), List.of("a"), List.of("a", "b"),
                             List.of("a", "b", "c", "d"), List.of("a", "b", "c", "d"),
                             List.of("a", "b", "c", "d", "e")), steps);
    }

    @Test
    public void aSpriteMoveEndsWhereItWasSent() {
        Sprite sprite = new Sprite("token") {
        };
        sprite.move(10, 20, 1);
        // The sprite starts at (10, 20, 1) and is sent to (110, -80, 3) over 1.0 s by way of (60,
        // -200, 2).
        SpriteAnimation move = new SpriteAnimation(sprite, 1.0).translateTo(110, -80, 3).via(60, -200, 2).bounce();
        move.init(manager);
        assertFalse(move.update(0.5, manager));
        assertTrue(sprite.position.y < -80);
        // 0.5 + 0.6 passes the 1.0 s duration, so this update reports the move done, and end()
        // leaves the exact target.
        assertTrue(move.update(0.6, manager));
        move.end(manager);
        assertEquals(110, sprite.position.x, 0);
        assertEquals(-80, sprite.position.y, 0);
        assertEquals(3, sprite.position.z, 0);
    }

    @Test
    public void aJumpLeavesTheGroundAndComesBackEachPeriod() {
        Sprite sprite = new Sprite("winner") {
        };
        sprite.move(0, 50, 0);
        Animation jump = PeriodicAnimation.jump(sprite, 91, 10);
        jump.init(manager);
        // Accumulated time 0.01 s keeps y at 50, 0.75 s puts it at 50 - 91, and 1.5 s brings it
        // back to 50, each within 0.1.
        jump.update(0.01, manager);
        assertEquals(50, sprite.position.y, 0.1);
        jump.update(0.74, manager);
        assertEquals(50 - 91, sprite.position.y, 0.1);
        jump.update(0.75, manager);
        assertEquals(50, sprite.position.y, 0.1);
    }

    @Test
    public void aPathOfOnePointHoldsTheSpriteThere() {
        Sprite sprite = new Sprite("token") {
        };
        Animation stay = new SpritePathAnimation.Builder(sprite, 1.0).to(30, 40, 5).build();
        stay.init(manager);
        assertFalse(stay.update(0.5, manager));
        assertTrue(stay.update(0.6, manager));
        assertEquals(30, sprite.position.x, 0);
        assertEquals(40, sprite.position.y, 0);
    }

    @Test
    public void theManagerPausesOnceAfterItsAnimationsThenStaysIdle() {
        manager.setPause(0);
        manager.add(note("a"));
        manager.update();
        // With a pause of 0, one busy answer still follows the queued animation, and every later
        // query reports idle.
        assertTrue(manager.hasAnimation());
        assertFalse(manager.hasAnimation());
        assertFalse(manager.hasAnimation());
    }

    @Test
    public void theSampledEasingStaysCloseToTheExactCurve() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed));
        try {
            ParameterMapTools.main(new String[0]);
        } finally {
            // Restoring System.out in finally keeps a failing main from capturing later output.
            System.setOut(out);
        }
        String[] lines = printed.toString().trim().split("\n");
        assertEquals(50, lines.length);
        for (String line : lines) {
            // Each of the 50 lines must carry a number after " : " below 0.05 in absolute value.
            assertTrue(line, Math.abs(Double.parseDouble(line.split(" : ")[1])) < 0.05);
        }
    }
}
