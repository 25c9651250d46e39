package game;

import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.utils.Array;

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
    public static final float FRAME = 1f / 60f;

    private TestGame() {
    }

    public static GameApp start(final ScoreReporter reporter) throws InterruptedException {
        final GameApp app = new GameApp(reporter);
        final HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // The headless loop only creates the game; the test renders it.
        config.updatesPerSecond = -1;
        config.preferencesDirectory = ".prefs-goat-runner-test/";
        new HeadlessApplication(app, config);
        for (final Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().equals("HeadlessApplication")) {
                thread.join();
            }
        }
        Gdx.gl = Gdx.gl20 = gl();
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
        Gdx.app.getPreferences("DGS_TAG").clear();
        Gdx.app.getPreferences("DGS_TAG").flush();

        // The assets load on the asset manager's own thread, between frames.
        final long end = System.currentTimeMillis() + 20000;
        while (!(app.getScreen() instanceof PlayScreen) && System.currentTimeMillis() < end) {
            app.render();
            Thread.sleep(1);
        }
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
     * A press and release at a point of the window, in pixels from its top left.
     */
    public static void click(final float x, final float y) {
        Gdx.input.getInputProcessor().touchDown((int) x, (int) y, 0, 0);
        Gdx.input.getInputProcessor().touchUp((int) x, (int) y, 0, 0);
    }

    /**
     * A press and release on the middle of an actor, through the screen's input processor.
     */
    public static void clickOn(final Actor actor) {
        final Vector2 point = actor.getStage().stageToScreenCoordinates(
                actor.localToStageCoordinates(new Vector2(actor.getWidth() / 2, actor.getHeight() / 2)));
        click(point.x, point.y);
    }

    public static TextButton button(final Stage stage, final String text) {
        for (final TextButton button : actors(stage.getRoot(), TextButton.class, new Array<>())) {
            if (button.getText().toString().equals(text)) {
                return button;
            }
        }
        return null;
    }

    public static <T extends Actor> Array<T> actors(final Group group, final Class<T> type, final Array<T> found) {
        for (final Actor actor : group.getChildren()) {
            if (type.isInstance(actor)) {
                found.add(type.cast(actor));
            }
            if (actor instanceof Group) {
                actors((Group) actor, type, found);
            }
        }
        return found;
    }

    private static GL20 gl() {
        return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class<?>[] {GL20.class},
                (proxy, method, args) -> {
                    final String name = method.getName();
                    // Shaders compile and link, so that batches and renderers can be made.
                    if (name.equals("glGetShaderiv") || name.equals("glGetProgramiv")) {
                        final int parameter = (Integer) args[1];
                        ((IntBuffer) args[2]).put(0,
                                parameter == GL20.GL_COMPILE_STATUS || parameter == GL20.GL_LINK_STATUS ? 1 : 0);
                    }
                    final Class<?> type = method.getReturnType();
                    if (type == int.class) {
                        // Objects that are made get a name other than 0, which GL keeps for none.
                        return name.startsWith("glCreate") || name.startsWith("glGen") ? 1 : 0;
                    } else if (type == boolean.class) {
                        return false;
                    } else if (type == float.class) {
                        return 0f;
                    } else if (type == String.class) {
                        return "";
                    }
                    return null;
                });
    }
}
