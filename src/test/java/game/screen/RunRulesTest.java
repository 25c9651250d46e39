/*
 * Checks the rules of a run on screens that are built straight from a chosen session time and set
 * on the app, skipping the menu. The checks cover which dinosaur types spawn at each difficulty,
 * when the touch record is stored, and how dinosaurs land on the ground. start gets a null
 * reporter.
 */
package game.screen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.utils.Array;

import org.junit.Test;

import app.runner.actor.Dinosaur;
import app.runner.actor.Dinosaur.DinoType;
import game.GameApp;
import game.TestGame;
import model.InputMode;
import session.GameSession;

/**
 * The rules that a run rests on: which dinosaurs come when, the record, and the contacts.
 */
public class RunRulesTest {

    @Test
    public void dinosaursComeByDifficulty() throws Exception {
        final GameApp app = TestGame.start(null);

        // spawns builds a new screen for each range, so runners from 0 to 30 s are judged apart
        // from flyers from 30 to 50 s.
        for (final DinoType type : spawns(app, 0, 30)) {
            assertEquals(DinoType.RUNNING, type);
        }
        // Levels 3 and 4 send only flyers.
        for (final DinoType type : spawns(app, 30, 50)) {
            assertEquals(DinoType.FLYING, type);
        }

        // From level 5 on, the mix: every type comes, and no streak grows past its rule.
        final Array<DinoType> mix = spawns(app, 50, 1000);
        for (final DinoType type : DinoType.values()) {
            assertTrue(type.name(), mix.contains(type, true));
        }
        // Joined with commas, so a streak shows up as text such as FALLING,FALLING,FALLING.
        final String sequence = mix.toString(",");
        assertFalse(sequence.contains(repeat(DinoType.FALLING, 3)));
        assertFalse(sequence.contains(repeat(DinoType.JUMPING, 3)));
        assertFalse(sequence.contains(repeat(DinoType.FLYING, 3)));
        // Runners may come three in a row, but never four.
        assertFalse(sequence.contains(repeat(DinoType.RUNNING, 4)));
    }

    @Test
    public void aRunStoresTheRecordOnlyWhenItGoesPastIt() throws Exception {
        final GameApp app = TestGame.start(null);
        final Preferences prefs = Gdx.app.getPreferences("DGS_TAG");
        // A stored touch record of 100 for the runs to beat.
        prefs.putInteger("TOUCH_HIGH_SCORE", 100);
        prefs.flush();

        // Starting at 5 s leaves the score short of 100, so ending the run keeps the record.
        PlayScreen screen = run(app, 5f);
        // One frame has the screen fill in its labels, the stored record among them.
        screen.render(TestGame.FRAME);
        assertEquals("HS 000100", TestGame.label(screen.getUiStage(), "HS \\d{6}").getText().toString());
        screen.endRun();
        assertEquals(100, prefs.getInteger("TOUCH_HIGH_SCORE"));

        // Starting at 12 s gives a score past the record, and 120 is stored.
        screen = run(app, 12f);
        screen.render(TestGame.FRAME);
        assertEquals("HS 000120", TestGame.label(screen.getUiStage(), "HS \\d{6}").getText().toString());
        screen.endRun();
        assertEquals(120, prefs.getInteger("TOUCH_HIGH_SCORE"));
    }

    @Test
    public void dinosaursLandOnTheGround() throws Exception {
        final GameApp app = TestGame.start(null);
        final PlayScreen screen = TestGame.touchRun(app);
        // Out of the way, so that nothing but the ground stops them.
        TestGame.goat(screen).remove();
        // Half the floor stage's width, 4.5 m in the 9 m world.
        final float middle = screen.getFloorStage().getWidth() / 2;

        for (final DinoType type : new DinoType[] {DinoType.FALLING, DinoType.JUMPING}) {
            final Dinosaur dinosaur = new Dinosaur(screen, type);
            screen.getFloorStage().addActor(dinosaur);
            final Body body = TestGame.body(screen, dinosaur);
            float takeOff = Float.NaN;
            // At most 240 frames, 4 s; the loop stops once takeoff has been seen and gravity is
            // back at 0, which means the dinosaur has landed.
            for (int frame = 0; frame < 240 && !(!Float.isNaN(takeOff) && body.getGravityScale() == 0); frame++) {
                // Takeoff is the x of the first frame in which the body has gravity on, read
                // before that frame renders.
                if (Float.isNaN(takeOff) && body.getGravityScale() > 0) {
                    takeOff = body.getPosition().x;
                }
                TestGame.renderOnly(app, dinosaur);
            }
            if (type == DinoType.JUMPING) {
                // A jumper leaves the ground about a tenth of a metre short of the middle, within
                // 0.1.
                assertEquals(middle - 0.1f, takeOff, 0.1f);
            }
            // Landing leaves gravity off, no vertical speed, and a slide to the left at the
            // screen's speed factor.
            assertEquals(type.name(), 0f, body.getGravityScale(), 0f);
            assertEquals(type.name(), 0f, body.getLinearVelocity().y, 0f);
            assertEquals(type.name(), -screen.getSpeedFactor(), body.getLinearVelocity().x, 0.001f);
            dinosaur.remove();
        }

        // Past the left edge it is taken off, and does not hop on its destroyed body.
        final Dinosaur gone = new Dinosaur(screen, DinoType.JUMPING);
        screen.getFloorStage().addActor(gone);
        // x = -2 m puts the dinosaur past the left edge before its next act.
        TestGame.body(screen, gone).setTransform(-2, 1, 0);
        gone.act(TestGame.FRAME);
        assertNull(gone.getStage());
        // The private jumping flag must still be false after removal.
        final java.lang.reflect.Field jumping = Dinosaur.class.getDeclaredField("jumping");
        jumping.setAccessible(true);
        assertFalse(jumping.getBoolean(gone));
    }

    /**
     * A touch run from the given session time on, as a continued run starts.
     */
    private static PlayScreen run(final GameApp app, final float time) {
        final GameSession session = new GameSession();
        session.setInputMode(InputMode.TOUCH);
        session.setTime(time);
        // Set straight on the app, replacing the menu; the session's time is where this screen's
        // time starts.
        final PlayScreen screen = new PlayScreen(app, session);
        app.setScreen(screen);
        return screen;
    }

    /**
     * The dinosaurs that a touch run sends between two session times, a frame long enough for one
     * each, taken off as they come.
     */
    private static Array<DinoType> spawns(final GameApp app, final float from, final float until) {
        final PlayScreen screen = run(app, from);
        final Array<DinoType> types = new Array<>();
        // Each render is one 2.4 s step, enough for one spawn: 0 to 30 s gives 12 renders, and 50
        // to 1000 s about 395.
        for (float time = from + 2.4f; time < until; time += 2.4f) {
            screen.render(2.4f);
            // Each dinosaur is recorded and removed, so the next render finds only new ones.
            for (final Dinosaur dinosaur : TestGame.actors(screen.getFloorStage(), Dinosaur.class)) {
                types.add(TestGame.type(dinosaur));
                dinosaur.remove();
            }
        }
        return types;
    }

    private static String repeat(final DinoType type, final int times) {
        // Worked example: RUNNING and 4 give RUNNING,RUNNING,RUNNING,RUNNING, in the same comma
        // form as the joined sequence.
        return String.join(",", java.util.Collections.nCopies(times, type.name()));
    }
}
