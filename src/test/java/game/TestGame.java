/*
 * start boots GameApp on the headless backend and waits until create has finished. It then swaps
 * in the no-op GL, a fixed window and an input that keeps its processor, and renders until the
 * menu's PlayScreen is up. The other helpers find actors by type or text, send clicks through the
 * screen's processor, and read bodies and private fields. All of this works through libGDX's
 * static Gdx globals and the static loudness, so tests in one JVM share them. microphone must be
 * called before the reporter opens its recorder.
 */
package game;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.audio.AudioRecorder;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudioRecorder;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.GdxRuntimeException;

import app.runner.actor.Dinosaur;
import app.runner.actor.Goat;
import game.screen.PlayScreen;

/**
 * Starts {@link GameApp} on libGDX's headless backend, as the desktop launcher hands it to its
 * window, and lets a test render its frames one by one. Stand-ins for what the headless backend
 * leaves out: a GL20 that draws nothing, an 800 x 480 window at 60 frames a second, and an input
 * that keeps its processor so that clicks go through the screen's multiplexer.
 */
public final class TestGame {
    public static final int WIDTH = 800;
    public static final int HEIGHT = 480;
    /**
     * Every frame's delta, so each render moves the session on by exactly 1/60 s.
     */
    public static final float FRAME = 1f / 60f;

    /**
     * What the microphone stand-in hears: the peak of each block of samples that it hands out.
     */
    private static volatile short loudness;

    private TestGame() {
    }

    /**
     * Returns the app after one extra frame on its first PlayScreen, the menu; the reporter may be
     * null for tests that never use it. After 20 s without a PlayScreen it stops waiting and
     * returns anyway.
     */
    public static GameApp start(final ScoreReporter reporter) throws InterruptedException {
        final GameApp app = new GameApp(reporter);
        final HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // The headless loop only creates the game; the test renders it.
        config.updatesPerSecond = -1;
        // Records and sensitivity are kept in a test-only folder, apart from a player's stored
        // preferences.
        config.preferencesDirectory = ".prefs-goat-runner-test/";
        new HeadlessApplication(app, config);
        // With updates off, the headless thread ends once create has run, so joining it means the
        // globals below are replaced only after create.
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("HeadlessApplication")) {
                thread.join();
            }
        }
        // Both fields are set, so code that reads either one gets the no-op GL.
        Gdx.gl = Gdx.gl20 = gl();
        // Fixed size and delta make Aspect's sizes and the frame timing the same on every machine.
        Gdx.graphics = new MockGraphics() {
            @Override
            public int getWidth() {
                return WIDTH;
            }

            @Override
            public int getHeight() {
                return HEIGHT;
            }

            @Override
            public float getDeltaTime() {
                return FRAME;
            }
        };
        // Keeps whatever processor the screen installs, so click can send events to it.
        Gdx.input = new MockInput() {
            private InputProcessor processor;

            @Override
            public void setInputProcessor(final InputProcessor processor) {
                this.processor = processor;
            }

            @Override
            public InputProcessor getInputProcessor() {
                return processor;
            }
        };
        // A fixed seed makes every MathUtils.random draw, spawns included, repeat from one test
        // run to the next.
        MathUtils.random.setSeed(1);
        // Wipes records and sensitivity left by earlier tests; the flush writes the empty state
        // out.
        Gdx.app.getPreferences("DGS_TAG").clear();
        Gdx.app.getPreferences("DGS_TAG").flush();

        // The assets load on the asset manager's own thread, between frames.
        final long end = System.currentTimeMillis() + 20000;
        // Each render lets the loading screen poll the manager, and the 1 ms sleep leaves the
        // loader thread time to work.
        while (!(app.getScreen() instanceof PlayScreen) && System.currentTimeMillis() < end) {
            app.render();
            Thread.sleep(1);
        }
        // The first frame lays the tables out, so that their buttons can be clicked.
        app.render();
        return app;
    }

    public static PlayScreen screen(final GameApp app) {
        return (PlayScreen) app.getScreen();
    }

    public static void render(final GameApp app, final int frames) {
        for (int frame = 0; frame < frames; frame++) {
            app.render();
        }
    }

    /**
     * Renders until the run ends (its play buttons come back), ten seconds of frames at most.
     */
    public static void renderUntilTheRunEnds(final GameApp app) {
        final PlayScreen screen = screen(app);
        // Stops on the first frame where the menu's button shows again; that button's text is
        // matched exactly.
        for (int frame = 0; frame < 600 && !button(screen.getUiStage(), "\uf25a").isVisible(); frame++) {
            app.render();
        }
    }

    /**
     * A press and release at a point of the window, in pixels from its top left.
     */
    public static void click(final float x, final float y) {
        // The point goes through as ints with pointer 0 and button 0, the left button; both events
        // reach the same processor, so a button sees a whole click.
        Gdx.input.getInputProcessor().touchDown((int) x, (int) y, 0, 0);
        Gdx.input.getInputProcessor().touchUp((int) x, (int) y, 0, 0);
    }

    /**
     * Gives the game a microphone stand-in in place of the headless backend's silent one, or, where
     * {@code present} is false, a machine with no microphone to open.
     */
    public static void microphone(final boolean present) {
        // Replaces Gdx.audio until it is set again, so a test calls this before the reporter asks
        // for a recorder.
        Gdx.audio = new MockAudio() {
            @Override
            public AudioRecorder newAudioRecorder(final int samplingRate, final boolean isMono) {
                if (!present) {
                    throw new GdxRuntimeException("No microphone");
                }
                return new MockAudioRecorder() {
                    @Override
                    public void read(final short[] samples, final int offset, final int numSamples) {
                        // Every block is silent except its first sample, so the block's peak is
                        // the absolute value of loudness; the 2 ms sleep paces the capture thread
                        // instead of letting it spin.
                        java.util.Arrays.fill(samples, offset, offset + numSamples, (short) 0);
                        samples[offset] = loudness;
                        try {
                            Thread.sleep(2);
                        } catch (final InterruptedException e) {
                            Thread.currentThread().interrupt();
                        }
                    }
                };
            }
        };
    }

    /**
     * Makes the microphone stand-in hear the given peak, and waits until the reporter has it.
     */
    public static void hear(final ScoreReporter reporter, final int peak) throws InterruptedException {
        loudness = (short) peak;
        final long end = System.currentTimeMillis() + 5000;
        // Compares with the same float expression the reporter uses, so equality is exact: 8192
        // waits for 25.0. It gives up after 5 s.
        while (reporter.getVolume() != peak / 32768f * 100f && System.currentTimeMillis() < end) {
            Thread.sleep(1);
        }
    }

    /**
     * Starts a touch run from the menu, through its touch button.
     */
    public static PlayScreen touchRun(final GameApp app) {
        clickOn(button(screen(app).getUiStage(), "\uf25a"));
        // The click may switch screens, so the screen is fetched again after a render.
        app.render();
        return screen(app);
    }

    /**
     * The world body that holds the given user data (an actor, or the static ground's name).
     */
    public static Body body(final PlayScreen screen, final Object userData) {
        final Array<Body> bodies = new Array<>();
        screen.getWorld().getBodies(bodies);
        for (final Body body : bodies) {
            // Matched by identity, so a name string matches only when it is the same object, as
            // equal string literals are in Java. The method returns null when nothing matches.
            if (body.getUserData() == userData) {
                return body;
            }
        }
        return null;
    }

    public static Dinosaur.DinoType type(final Dinosaur dinosaur) {
        try {
            // Reads Dinosaur's private type field by reflection; if the field is missing or cannot
            // be read, the failure becomes an IllegalStateException.
            final java.lang.reflect.Field type = Dinosaur.class.getDeclaredField("type");
            type.setAccessible(true);
            return (Dinosaur.DinoType) type.get(dinosaur);
        } catch (final ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    public static Goat goat(final PlayScreen screen) {
        // Array.first throws when the stage holds no goat.
        return actors(screen.getFloorStage(), Goat.class).first();
    }

    /**
     * A press and release on the middle of an actor, through the screen's input processor.
     */
    public static void clickOn(final Actor actor) {
        // The centre goes from local to stage to screen coordinates, which run down from the top
        // left as click expects.
        final Vector2 point = actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        click(point.x, point.y);
    }

    public static TextButton button(final Stage stage, final String text) {
        for (final TextButton button : actors(stage, TextButton.class)) {
            // Exact text comparison; the first matching button is returned, or null when none
            // matches.
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        return null;
    }

    /**
     * The first label whose whole text matches the pattern.
     */
    public static Label label(final Stage stage, final String pattern) {
        for (final Label label : actors(stage, Label.class)) {
            // String.matches needs the whole text to fit, so the pattern \d{6} skips a label such
            // as HS 000100.
            if (label.getText().toString().matches(pattern)) {
                return label;
            }
        }
        return null;
    }

    /**
     * The stage's actors of the given type, those inside groups and tables too.
     */
    public static <T extends Actor> Array<T> actors(final Stage stage, final Class<T> type) {
        return collect(stage.getRoot(), type, new Array<>());
    }

    /**
     * Depth first, each parent before its children, so results come in drawing order; a matching
     * group is added and then searched as well.
     */
    private static <T extends Actor> Array<T> collect(final Group group, final Class<T> type, final Array<T> found) {
        for (final Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                collect((Group) actor, type, found);
            }
        }
        return found;
    }

    /**
     * A frame in which only the given dinosaur runs: those that the screen spawns are taken off.
     */
    public static void renderOnly(final GameApp app, final Dinosaur kept) {
        final PlayScreen screen = screen(app);
        // Render first, so dinosaurs spawned in this frame are taken off before the next one; they
        // have already acted once.
        app.render();
        for (final Dinosaur dinosaur : actors(screen.getFloorStage(), Dinosaur.class)) {
            if (dinosaur != kept) {
                dinosaur.remove();
            }
        }
    }

    private static GL20 gl() {
        // Every GL20 call answers with a default for its return type; calls that fill buffers
        // leave them untouched, except for the two status queries.
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    final String name = method.getName();
                    // Shaders compile and link, so that batches and renderers can be made.
                    if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                        // args[1] is the queried parameter. Compile and link status get 1 in the
                        // buffer's first slot, and other queries such as log length get 0, so
                        // shader checks pass with empty logs.
                        final int parameter = (Integer) args[1];
                        ((IntBuffer) args[2]).put(0,
                                parameter == GL20.GL_COMPILE_STATUS || parameter == GL20.GL_LINK_STATUS ? 1 : 0);
                    }
                    final Class<?> type = method.getReturnType();
                    if (type == int.class) {
                        // Objects that are made get a name other than 0, which GL keeps for none.
                        return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
                    } else if (type == boolean.class) {
                        // False answers queries such as glIsEnabled.
                        return false;
                    } else if (type == float.class) {
                        return 0f;
                    } else if (type == String.class) {
                        return "";
                    }
                    // Null covers void methods and any other return type.
                    return null;
                });
    }
}
