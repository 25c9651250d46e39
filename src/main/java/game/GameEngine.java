/*
 * loadAssets only queues the atlas and the skin; they load as the manager is updated, and the skin
 * waits for its atlas.
 */
package game;

import com.badlogic.gdx.assets.AssetManager;

import core.Assets;

/**
 * Holds the asset manager that the screens load from.
 */
public class GameEngine {
    private final AssetManager assets = new AssetManager();

    public void loadAssets() {
        assets.load(Assets.SPRITE_SHEET);
        assets.load(Assets.SKIN);
    }

    public AssetManager getAssets() {
        return assets;
    }
}
