/*
 * Draws a microphone icon fixed in the UI stage, with a part of it tinted in the skin's
 * "secondary-color" that rises from the bottom by the value given to setLevel. The icon is drawn
 * in white first and the cropped part over it, and the batch colour is restored afterwards.
 */
package app.runner.actor;

import com.badlogic.gdx.scenes.scene2d.Actor;

import game.screen.PlayScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import util.Aspect;

public class Microphone extends Actor {

    /**
     * Treated as a percentage: 0 shows no fill and 100 fills the whole icon.
     */
    private float level = 0f;
    private AtlasRegion icon;
    private final PlayScreen screen;

    public Microphone(PlayScreen screen) {
        this.screen = screen;
        this.layout();
    }

    private void layout() {
        this.icon = this.screen.getSpriteSheet().findRegion("microphone");
        this.setWidth(this.screen.getUiStage().getViewport().getWorldWidth() * 0.03f);
        this.setHeight(this.getWidth() / Aspect.ratio(this.icon.getRegionWidth(), this.icon.getRegionHeight()));
        this.setX(this.screen.getUiStage().getViewport().getWorldWidth() * 0.75f);
        this.setY(this.screen.getUiStage().getViewport().getWorldHeight() * 0.1f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        final Color color = batch.getColor().cpy();

        // Example: with a 64-pixel-high region and level 25, h = 16 and y = 48, so the crop keeps
        // the bottom 16 texture rows and is drawn at a quarter of the actor's height from its
        // bottom edge.
        final float percent = this.level / 100;
        final int h = (int) (this.icon.getRegionHeight() * percent);
        final int y = this.icon.getRegionHeight() - h;

        final TextureRegion croppedRegion = new TextureRegion(
                this.icon, 0, y, this.icon.getRegionWidth(), h
        );

        // White draws the base icon without tint, and the fill then goes over it in the secondary
        // colour.
        batch.setColor(Color.WHITE);
        batch.draw(this.icon, this.getX(), this.getY(), this.getWidth(), this.getHeight());
        batch.setColor(this.screen.getSkin().getColor("secondary-color"));

        batch.draw(croppedRegion, this.getX(), this.getY(), this.getWidth(), this.getHeight() * 
            Math.abs(croppedRegion.getRegionHeight() * 1.0f / this.icon.getRegionHeight()));

        batch.setColor(color);
    }

    public void setLevel(float level) {
        this.level = level;
    }

    @Override
    public boolean remove() {
        return super.remove();
    }

}
