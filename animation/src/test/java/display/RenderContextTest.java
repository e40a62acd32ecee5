/*
 * Fills a render context with many text tasks and checks their drawing order through a Graphics
 * stub that records the y of each drawString.
 */
package display;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.newdawn.slick.Color;
import org.newdawn.slick.Graphics;

public class RenderContextTest {

    @Test
    public void tasksAreDrawnBackToFrontThoughManyShareADepth() {
        RenderContext context = Stage.createOrtho().createContext();
        context.init();
        // the tiles of a 14*14 board, column by column, each row at its own depth
        for (int x = 0; x < 14; x++) {
            for (int y = 0; y < 14; y++) {
                // Every tile of a row shares depth y, so 14 tasks tie at each of the 14 depths.
                context.addTextTask("tile", Color.white, new Vector3D(x * 160, y * 139, y), false);
            }
        }
        final List<Float> drawn = new ArrayList<>();
        context.render(new Graphics() {
            @Override
            public void setColor(Color color) {
            }

            @Override
            public void drawString(String text, float x, float y) {
                drawn.add(y);
            }
        });
        assertEquals(14 * 14, drawn.size());
        for (int i = 1; i < drawn.size(); i++) {
            // Screen y must never decrease from one drawn task to the next.
            assertTrue(drawn.get(i - 1) <= drawn.get(i));
        }
    }
}
