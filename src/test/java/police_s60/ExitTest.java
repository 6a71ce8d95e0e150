package police_s60;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static police_s60.Emu.*;

/** Exit ends the game, so it has an emulator of its own. */
public class ExitTest {

    @Test
    public void job18_exitEndsTheLoopAndTheMidlet() throws Exception {
        start();
        menuCursor(5);
        display().keyPressed(SELECT);
        waitFor("MIDlet destroyed", () -> PoMIDlet.instance == null);
        assertFalse(GameCanvas.run);
    }
}
