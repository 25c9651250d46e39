/*
 * Names the two files the asset manager loads: the sprite atlas, and the UI skin, whose loader is
 * handed that atlas's path so the skin's drawables are looked up among the atlas regions.
 */
package core;

import com.badlogic.gdx.assets.AssetDescriptor;
import com.badlogic.gdx.assets.loaders.SkinLoader;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

public final class Assets {
    public static final AssetDescriptor<TextureAtlas> SPRITE_SHEET =
            new AssetDescriptor<>("sprites/sprites.atlas", TextureAtlas.class);

    /**
     * Passing the atlas path makes the skin depend on the atlas, so the asset manager loads the
     * atlas before the skin.
     */
    public static final AssetDescriptor<Skin> SKIN = new AssetDescriptor<>("skin/skin.json", Skin.class,
            new SkinLoader.SkinParameter(SPRITE_SHEET.fileName));

    private Assets() {
    }
}
