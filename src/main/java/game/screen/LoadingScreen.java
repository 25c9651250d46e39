package game.screen;

import engine.EngineHolder;
import engine.GameScreen;

import game.GameApp;

import session.GameSession;

public class LoadingScreen implements GameScreen {
    private final GameApp game;

    public LoadingScreen(final GameApp game) {
        this.game = game;
    }

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void show() {
        // Loading starts here and is polled in render.
        game.getEngine().loadAssets();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void render(float delta) {
        EngineHolder.gl.clearColor(1, 1, 1, 1);
        EngineHolder.gl.clear(16384); // color buffer bit

        // Checked every frame. The new session gets no input mode, so PlayScreen opens on the
        // menu.
        if(game.getEngine().getAssets().isLoaded()) {
            final GameSession session = new GameSession();

            game.setScreen(new PlayScreen(game, session));
        }
    }

    @Override
    public void dispose() {

    }
}
