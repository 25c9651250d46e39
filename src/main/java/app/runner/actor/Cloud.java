/*
 * Spawns one decorative cloud just past the right edge of the floor stage and lets a sensor Box2D
 * body carry it left. layout() must run before createBody() because the body is placed from the
 * actor's position and size. Each draw copies the body position back into the actor bounds, and
 * act removes the cloud, body included, once the body passes x = -1.
 */
package app.runner.actor;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.physics.box2d.FixtureDef;
import game.screen.PlayScreen;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import util.Aspect;
import math.MathUtil;

public class Cloud extends Actor {

    private Body body;
    private final PlayScreen screen;
    private AtlasRegion region;

    public Cloud(PlayScreen screen) {
        this.screen = screen;
        this.layout();
        this.createBody();
    }

    private void layout() {
        final Array<AtlasRegion> clouds = this.screen.getSpriteSheet().findRegions("cloud");
        // The bounds passed are 0 and size - 1, the last valid index; with three "cloud" regions
        // the pick falls among indices 0 to 2.
        this.region = clouds.get(MathUtil.randomInt(0, clouds.size - 1));

        // Width is 7.5% of the world width. Height keeps the region's proportions through
        // Aspect.ratio of its pixel width and height.
        this.setWidth(this.screen.getFloorStage().getViewport().getWorldWidth() * .075f);
        this.setHeight(this.getWidth() / Aspect.ratio(this.region.getRegionWidth(), this.region.getRegionHeight()));

        final float y = MathUtil.randomFloat(
                this.screen.getFloorStage().getHeight() * .5F,
                this.screen.getFloorStage().getHeight() * .75F);

        // The left edge starts one cloud width beyond the stage width, so the cloud begins fully
        // off screen.
        this.setX(this.screen.getFloorStage().getWidth() + this.getWidth());
        this.setY(y);
    }

    private void createBody() {
        final BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(this.getX(), this.getY() + this.getHeight() / 4);

        final PolygonShape shape = new PolygonShape();
        shape.setAsBox(this.getWidth() / 4, this.getHeight() / 4);

        final FixtureDef fixtureDef = new FixtureDef();
        // As a sensor the fixture reports overlaps but gives no collision response, so other
        // bodies pass through clouds.
        fixtureDef.isSensor = true;
        fixtureDef.shape = shape;
        fixtureDef.density = 10f;
        fixtureDef.friction = 0f;

        this.body = this.screen.getWorld().createBody(bodyDef);
        this.body.createFixture(fixtureDef);
        shape.dispose();

        // Gravity scale 0 holds the spawn height. The velocity is -0.5 times the speed factor,
        // half the leftward speed that Ground uses.
        this.body.setGravityScale(0f);
        this.body.setLinearVelocity(this.screen.getSpeedFactor() * -.5f, 0f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        if (this.body.getPosition().x < -1) {
            this.remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);
        // Bounds are rebuilt from getPosition() on every draw, offset by half the size, so
        // getPosition() is treated as the sprite's centre.
        this.setX(this.body.getPosition().x - this.getWidth() * 0.5f);
        this.setY(this.body.getPosition().y - this.getHeight() * 0.5f);
        batch.draw(this.region, this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    @Override
    public boolean remove() {
        // The body is destroyed here, before super.remove(), so the world stops simulating it when
        // the actor leaves the stage.
        this.screen.getWorld().destroyBody(this.body);
        return super.remove();
    }
    
}
