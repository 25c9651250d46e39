/*
 * Starts the engine's asset load when shown, then each frame clears to white and polls the load,
 * switching to a PlayScreen on a new GameSession once it finishes.
 */
package game.screen;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.Screen;

import game.GameApp;

import session.GameSession;

public class LoadingScreen implements Screen {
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
    public void hide() {

    }

    @Override
    public void show() {
        game.getEngine().loadAssets();
    }

    @Override
    public void resize(int width, int height) {

    }

    @Override
    public void render(float delta) {
        Gdx.gl.glClearColor(1, 1, 1, 1);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // PlayScreen fetches its sprite sheet and skin from these assets in its constructor, hence
        // the wait.
        if(game.getEngine().getAssets().update()) {
            final GameSession session = new GameSession();

            game.setScreen(new PlayScreen(game, session));
        }
    }

    @Override
    public void dispose() {

    }
}
