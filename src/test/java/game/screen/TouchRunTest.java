/*
 * Drives whole touch runs through the TestGame helpers: start the app, open a touch run, render
 * frames, click, and read back actor positions, physics bodies, button visibility and label text.
 * The tests check four things: that a run scrolls the ground and clouds and counts the score, that
 * a click makes the goat jump only from the ground, and that meeting a dinosaur ends the run and
 * stores the record. A fresh screen must then show that record, and the theme button swaps the
 * skin's colours and back. Each test starts its own app, so no state is shared between them.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import app.runner.actor.Cloud;
import app.runner.actor.Dinosaur;
import app.runner.actor.Goat;
import app.runner.actor.Ground;
import game.GameApp;
import game.TestGame;
import model.Themes;

public class TouchRunTest {
    private static final String[] MENU = {"\uf080", "\uf091", "\uf001", "\uf25a"};

    @Test
    public void touchButtonStartsARunThatScrolls() throws Exception {
        final GameApp app = TestGame.start(null);
        final PlayScreen screen = TestGame.touchRun(app);
        final Stage ui = screen.getUiStage();
        for (final String icon : MENU) {
            assertFalse(icon, TestGame.button(ui, icon).isVisible());
        }
        assertTrue(TestGame.button(ui, "\uf186").isVisible());

        // The frame count is tied to the "000070" score asserted after the loop, so changing
        // either the count or the screen's scoring breaks that check.
        for (int frame = 0; frame < 420; frame++) {
            TestGame.render(app, 1);
            // Dinosaurs are taken off as they come, so that the run goes on.
            for (final Dinosaur dinosaur : TestGame.actors(screen.getFloorStage(), Dinosaur.class)) {
                assertEquals(Dinosaur.DinoType.RUNNING, TestGame.type(dinosaur));
                // Removing every dinosaur as soon as it appears means the goat never meets one,
                // which would otherwise end the run before 420 frames.
                dinosaur.remove();
            }
            final Array<Ground> grounds = TestGame.actors(screen.getFloorStage(), Ground.class);
            assertEquals(2, grounds.size);
            // The two segments chain: one starts where the other ends.
            assertEquals(screen.getFloorStage().getWidth(),
                    Math.abs(grounds.get(0).getX() - grounds.get(1).getX()), 0.1f);
        }
        assertEquals("000070", TestGame.label(ui, "\\d{6}").getText().toString());
        assertTrue(TestGame.label(ui, "HS \\d{6}").isVisible());

        // By now a cloud has come in; it drifts left more slowly than the ground.
        final Cloud cloud = TestGame.actors(screen.getFloorStage(), Cloud.class).first();
        final Ground ground = TestGame.actors(screen.getFloorStage(), Ground.class).first();
        final float cloudX = cloud.getX();
        final float groundX = ground.getX();
        TestGame.render(app, 10);
        assertTrue(cloud.getX() < cloudX);
        // Both changes are negative, so the ground moving further left gives the smaller number.
        // For example, a ground change of -20 and a cloud change of -5 pass, because -20 < -5.
        assertTrue(ground.getX() - groundX < cloud.getX() - cloudX);
    }

    @Test
    public void clickMakesTheGoatJumpOnceAndClearARunner() throws Exception {
        final GameApp app = TestGame.start(null);
        final PlayScreen screen = TestGame.touchRun(app);
        TestGame.render(app, 10);
        final Body goat = TestGame.body(screen, TestGame.goat(screen));
        // The goat's resting height, used at the end to prove it never left the ground for the
        // flyer.
        final float ground = goat.getPosition().y;

        final Dinosaur runner = new Dinosaur(screen, Dinosaur.DinoType.RUNNING);
        screen.getFloorStage().addActor(runner);
        final Body dinosaur = TestGame.body(screen, runner);
        // Waits until the runner is less than 1.9 units ahead of the goat; the 600-frame cap stops
        // a runner that never arrives from hanging the test.
        for (int frame = 0; frame < 600 && dinosaur.getPosition().x - goat.getPosition().x > 1.9f; frame++) {
            TestGame.renderOnly(app, runner);
        }
        TestGame.click(600, 200);
        TestGame.renderOnly(app, runner);
        final float rising = goat.getLinearVelocity().y;
        assertTrue(rising > 0);
        // A click in the air does nothing.
        TestGame.click(600, 200);
        // No frame is rendered between the two clicks, so an unchanged upward velocity shows the
        // second click was ignored while airborne.
        assertEquals(rising, goat.getLinearVelocity().y, 0.001f);
        // Renders until the runner is more than 1.5 units behind the goat. The menu icon still
        // being hidden afterwards shows the run did not end.
        for (int frame = 0; frame < 600 && dinosaur.getPosition().x > goat.getPosition().x - 1.5f; frame++) {
            TestGame.renderOnly(app, runner);
        }
        assertFalse(TestGame.button(screen.getUiStage(), "\uf25a").isVisible());

        // A flyer passes over a goat that stays on the ground.
        final Dinosaur flyer = new Dinosaur(screen, Dinosaur.DinoType.FLYING);
        screen.getFloorStage().addActor(flyer);
        for (int frame = 0; frame < 600 && TestGame.body(screen, flyer).getPosition().x > goat.getPosition().x - 1.5f;
                frame++) {
            TestGame.renderOnly(app, flyer);
        }
        // The goat's height is back at its recorded ground level, within 0.01.
        assertEquals(ground, goat.getPosition().y, 0.01f);
        assertFalse(TestGame.button(screen.getUiStage(), "\uf25a").isVisible());
    }

    @Test
    public void meetingADinosaurEndsTheRunAndKeepsTheRecord() throws Exception {
        final GameApp app = TestGame.start(null);
        final PlayScreen screen = TestGame.touchRun(app);
        TestGame.renderUntilTheRunEnds(app);
        for (final String icon : MENU) {
            assertTrue(icon, TestGame.button(screen.getUiStage(), icon).isVisible());
        }
        // The record is read back from the preferences. A value above zero shows that ending the
        // run saved the score.
        final int record = Gdx.app.getPreferences("DGS_TAG").getInteger("TOUCH_HIGH_SCORE");
        assertTrue(record > 0);

        final Body goat = TestGame.body(screen, TestGame.goat(screen));
        TestGame.click(600, 200);
        // Once the run is over, a click leaves the goat with no vertical speed.
        assertEquals(0, goat.getLinearVelocity().y, 0.01f);

        final PlayScreen next = TestGame.touchRun(app);
        // A new touch run must come with a new screen rather than reusing the old one.
        assertNotSame(screen, next);
        // The screen left behind has let go of its stages.
        assertEquals(0, screen.getFloorStage().getActors().size);
        assertEquals(0, screen.getUiStage().getActors().size);
        // The record is zero-padded to six digits, so a record of 70 must read "HS 000070" on the
        // new screen.
        assertEquals(String.format("HS %06d", record), TestGame.label(next.getUiStage(), "HS \\d{6}").getText().toString());
    }

    @Test
    public void themeButtonSwapsTheColoursAndBack() throws Exception {
        final GameApp app = TestGame.start(null);
        final PlayScreen screen = TestGame.screen(app);
        final TextButton theme = TestGame.button(screen.getUiStage(), "\uf186");

        TestGame.clickOn(theme);
        // assertSame needs the skin to hold the very Themes constants, not equal copies.
        assertSame(Themes.DARK_COLOR, screen.getSkin().getColor("primary-color"));
        assertSame(Themes.LIGHT_COLOR, screen.getSkin().getColor("secondary-color"));
        assertEquals("\uf185", theme.getText().toString());
        assertSame(Themes.DARK_COLOR, theme.getStyle().fontColor);

        TestGame.clickOn(theme);
        assertSame(Themes.LIGHT_COLOR, screen.getSkin().getColor("primary-color"));
        assertSame(Themes.DARK_COLOR, screen.getSkin().getColor("secondary-color"));
        assertEquals("\uf186", theme.getText().toString());
    }
}
