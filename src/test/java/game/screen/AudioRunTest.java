/*
 * Runs audio games through the desktop reporter and the test microphone. The tests cover the
 * menu's audio button, the sensitivity slider and its stored value, the way back to the menu when
 * no microphone opens, and what ending and continuing a run does. Each test starts a fresh app and
 * sets up the microphone before clicking, because the reporter opens the recorder on that click.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;

import org.junit.Test;

import app.runner.actor.Microphone;
import desktop.DesktopScoreReporter;
import game.GameApp;
import game.TestGame;

public class AudioRunTest {

    @Test
    public void audioButtonOpensARunWhereTheLevelMakesTheGoatJump() throws Exception {
        final DesktopScoreReporter reporter = new DesktopScoreReporter();
        final GameApp app = TestGame.start(reporter);
        TestGame.microphone(true);
        final Preferences prefs = Gdx.app.getPreferences("DGS_TAG");
        // Stored before the click, so the new screen's slider starts from it.
        prefs.putFloat("SENSITIVITY", 75f);
        prefs.flush();

        final PlayScreen screen = audioRun(app);
        final Slider slider = TestGame.actors(screen.getUiStage(), Slider.class).first();
        assertEquals(75f, slider.getValue(), 0f);
        // The screen adds one Microphone actor to the UI stage in an audio run.
        assertEquals(1, TestGame.actors(screen.getUiStage(), Microphone.class).size);
        final Body goat = TestGame.body(screen, TestGame.goat(screen));

        // Sensitivity 75: a level of 25 is at the threshold, and only above it does the goat jump.
        TestGame.hear(reporter, 8192);
        // A peak of 8192 gives a level of exactly 25.0, right at the threshold, so five frames
        // pass without a jump.
        TestGame.render(app, 5);
        assertEquals(0f, goat.getLinearVelocity().y, 0.01f);
        // 8193 gives about 25.003, just past the threshold, and one frame is enough to start the
        // jump.
        TestGame.hear(reporter, 8193);
        TestGame.render(app, 1);
        assertTrue(goat.getLinearVelocity().y > 0);

        TestGame.hear(reporter, 0);
        // Silence and 90 frames, 1.5 s, let the goat come down before the next check.
        TestGame.render(app, 90);
        // Moving the slider writes the new value to the preferences straight away.
        slider.setValue(70f);
        assertEquals(70f, prefs.getFloat("SENSITIVITY"), 0f);
        TestGame.hear(reporter, 8193);
        // Lower sensitivity raises the threshold past 25.003, so the same peak now leaves the goat
        // still.
        TestGame.render(app, 5);
        assertEquals(0f, goat.getLinearVelocity().y, 0.01f);
    }

    @Test
    public void sensitivityStartsFromFiftyWhereNoneOrTooLowIsStored() throws Exception {
        final GameApp app = TestGame.start(new DesktopScoreReporter());
        TestGame.microphone(true);
        final Preferences prefs = Gdx.app.getPreferences("DGS_TAG");

        for (final float stored : new float[] {Float.NaN, 4.9f}) {
            // stored == stored is false only for NaN, so the first pass stores nothing and checks
            // an empty preference; the second stores 4.9, which is too low.
            if (stored == stored) {
                prefs.putFloat("SENSITIVITY", stored);
                prefs.flush();
            }
            final PlayScreen screen = audioRun(app);
            assertEquals(50f, TestGame.actors(screen.getUiStage(), Slider.class).first().getValue(), 0f);
            // Back to the menu and one frame, so the next pass finds the menu's audio button.
            screen.returnToMenu();
            app.render();
        }
    }

    @Test
    public void withNoMicrophoneTheAudioButtonLeavesThePlayerOnTheMenu() throws Exception {
        final GameApp app = TestGame.start(new DesktopScoreReporter());
        TestGame.microphone(false);

        final PlayScreen screen = audioRun(app);
        // The audio button still shows and no slider was made, so the player stayed on the menu.
        assertTrue(TestGame.button(screen.getUiStage(), "\uf001").isVisible());
        assertEquals(0, TestGame.actors(screen.getUiStage(), Slider.class).size);
    }

    @Test
    public void theEndOfARunReportsTheRecordAndContinuesInItsModeAndTime() throws Exception {
        final DesktopScoreReporter reporter = new DesktopScoreReporter();
        final GameApp app = TestGame.start(reporter);
        TestGame.microphone(true);
        // Silence from the start, so the level never makes the goat jump.
        TestGame.hear(reporter, 0);

        final PlayScreen screen = audioRun(app);
        TestGame.renderUntilTheRunEnds(app);
        final Preferences prefs = Gdx.app.getPreferences("DGS_TAG");
        // Only the audio record was written; the touch record is still at its cleared 0.
        final int record = prefs.getInteger("AUDIO_HIGH_SCORE");
        assertTrue(record > 0);
        assertEquals(0, prefs.getInteger("TOUCH_HIGH_SCORE"));

        final ByteArrayOutputStream printed = new ByteArrayOutputStream();
        final PrintStream out = System.out;
        // System.out is replaced to catch what the score service prints, and it is put back in
        // finally even if a click throws.
        System.setOut(new PrintStream(printed, true));
        try {
            TestGame.clickOn(TestGame.button(screen.getUiStage(), "\uf091"));
            TestGame.clickOn(TestGame.button(screen.getUiStage(), "\uf080"));
        } finally {
            System.setOut(out);
        }
        // The same audio record appears once as submitted to the leaderboard and once as reported
        // as an event.
        assertEquals(String.format("Leaderboards:%n  HIGH_SCORE_AUDIO_MODE %d%nEvents:%n  HIGH_SCORE_AUDIO_MODE %d%n",
                record, record), printed.toString());

        TestGame.clickOn(TestGame.button(screen.getUiStage(), "\uf01e"));
        app.render();
        final PlayScreen next = TestGame.screen(app);
        assertEquals(1, TestGame.actors(next.getUiStage(), Slider.class).size);
        final String score = TestGame.label(next.getUiStage(), "\\d{6}").getText().toString();
        // The continued run starts from the ended run's score, give or take one point for the
        // frame rendered since.
        assertEquals(record, Integer.parseInt(score), 1);
    }

    /**
     * Clicks the audio button on the menu and renders the screen that it leads to.
     */
    private static PlayScreen audioRun(final GameApp app) {
        // The click runs the reporter's startGame, and one render shows the screen it leads to.
        TestGame.clickOn(TestGame.button(TestGame.screen(app).getUiStage(), "\uf001"));
        app.render();
        return TestGame.screen(app);
    }
}
