/*
 * Keeps the reporter that the launcher passes in and builds the engine in create, so getEngine
 * returns null until libGDX has called create. Screens reach both through the getters.
 */
package game;

import com.badlogic.gdx.Game;

import game.screen.LoadingScreen;

/**
 * The application. It makes the asset holder and opens on the loading screen, which hands over to
 * the menu once the assets are in.
 */
public class GameApp extends Game {
    private final ScoreReporter scoreReporter;
    private GameEngine engine;

    public GameApp(final ScoreReporter scoreReporter) {
        this.scoreReporter = scoreReporter;
    }

    @Override
    public void create() {
        engine = new GameEngine();
        setScreen(new LoadingScreen(this));
    }

    public GameEngine getEngine() {
        return engine;
    }

    public ScoreReporter getScoreReporter() {
        return scoreReporter;
    }
}
