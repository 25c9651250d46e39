/*
 * Starts the game with no argument and renders 30 frames, then checks the state the menu opens in.
 * The floor stage must hold two ground segments and one goat, and an input multiplexer must be the
 * input processor. All five icon buttons must be visible, and every label showing a six-digit
 * score, with or without the "HS " prefix, must be hidden.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

import org.junit.Test;

import app.runner.actor.Goat;
import app.runner.actor.Ground;
import game.GameApp;
import game.TestGame;

public class StartTest {

    @Test
    public void loadingGivesWayToTheMenu() throws Exception {
        final GameApp app = TestGame.start(null);
        final PlayScreen screen = TestGame.screen(app);
        TestGame.render(app, 30);

        final Stage floor = screen.getFloorStage();
        assertEquals(2, TestGame.actors(floor, Ground.class).size);
        assertEquals(1, TestGame.actors(floor, Goat.class).size);
        assertTrue(Gdx.input.getInputProcessor() instanceof InputMultiplexer);

        // Theme, stats and trophy top left; audio and touch in the middle; no score labels.
        for (final String icon : new String[] {"\uf186", "\uf080", "\uf091", "\uf001", "\uf25a"}) {
            assertTrue(icon, TestGame.button(screen.getUiStage(), icon).isVisible());
        }
        for (final Label label : TestGame.actors(screen.getUiStage(), Label.class)) {
            // The pattern picks out score labels such as "000070" or "HS 000070" and leaves any
            // other label text unchecked.
            if (label.getText().toString().matches("(HS )?\\d{6}")) {
                assertFalse(label.isVisible());
            }
        }
    }
}
