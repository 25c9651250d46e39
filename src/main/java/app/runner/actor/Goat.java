/*
 * Builds the goat as a dynamic Box2D body with strong gravity, near the left of the floor stage,
 * where it jumps on request. Spawn size and position come from the "goat" frames and the viewport
 * in loadAnimation(), which has to run before createBody() reads them. Each act picks a frame from
 * the vertical-velocity state, and each draw places the sprite on the body's position tinted with
 * the skin's "secondary-color". The body carries this actor as user data.
 */
package app.runner.actor;

import com.badlogic.gdx.graphics.g2d.Animation;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;

import com.badlogic.gdx.physics.box2d.FixtureDef;
import game.screen.PlayScreen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import util.Aspect;
import com.badlogic.gdx.math.Vector2;

public class Goat extends Actor {

    /**
     * These private copies of position and size drive the body setup and drawing. The width and
     * height passed to batch.draw come from here, not from the actor's own width and height.
     */
    private float x;
    private float y;
    private float width;
    private float height;
    private Body body;
    private TextureRegion frame;
    private float stateTime = 0;
    private Animation<TextureRegion> animation;
    private final PlayScreen screen;

    public Goat(PlayScreen screen) {
        this.screen = screen;
        this.loadAnimation();
        this.createBody();
    }

    private void loadAnimation() {
        final Array<AtlasRegion> frames = this.screen.getSpriteSheet().findRegions("goat");

        this.frame = frames.get(0);
        this.animation = new Animation<>(0.1f, frames, Animation.PlayMode.LOOP);

        this.width = this.screen.getFloorStage().getViewport().getWorldWidth() * .075f;
        this.height = this.width / Aspect.ratio(frames.get(0).getRegionWidth(), frames.get(0).getRegionHeight());
        // Fixed x at 10% of the world width. The goat has no horizontal velocity set, so it stays
        // in this column.
        this.x = this.screen.getFloorStage().getViewport().getWorldWidth() * .1f;
        this.y = this.screen.getFloorStage().getViewport().getWorldHeight() * 0.25f;
    }

    private void createBody() {

        final BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(this.x, this.y + this.height / 4);

        final PolygonShape shape = new PolygonShape();
        // Quarter extents make the collision box half the sprite's width and half its height.
        shape.setAsBox(this.width / 4, this.height / 4);

        final FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 2.5f;
        fixtureDef.friction = 0f;

        this.body = this.screen.getWorld().createBody(bodyDef);
        this.body.createFixture(fixtureDef);
        this.body.setUserData(this);
        // Gravity scale 2.5 pulls the goat down fast, so the 2.75 impulse in jump() gives a short
        // hop.
        this.body.setGravityScale(2.5f);

        shape.dispose();
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        this.stateTime += delta;
        // While airborne the first "goat" region is shown as a still frame. On the ground the
        // looping animation plays from stateTime.
        this.frame = (this.getState() == GoatState.RUNNING) ?
                this.animation.getKeyFrame(this.stateTime, true) :
                this.screen.getSpriteSheet().findRegions("goat").get(0);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        // The copy keeps the original tint after setColor overwrites the batch's colour, so it can
        // be restored after drawing.
        final Color color = batch.getColor().cpy();

        this.setX(this.body.getPosition().x - (this.width * 0.5f));
        this.setY(this.body.getPosition().y - (this.height * 0.5f));

        batch.setColor(this.screen.getSkin().getColor("secondary-color"));
        batch.draw(this.frame, this.getX(), this.getY(), this.width, this.height);
        batch.setColor(color);
    }

    public GoatState getState() {
        // Rounding to two decimals treats tiny drift as zero. A vertical velocity of 0.004 gives
        // round(0.4) = 0, so the state is RUNNING, while 0.006 gives 0.01, so it is JUMPING.
        final float velocity = Math.round(this.body.getLinearVelocity().y * 100) / 100f;

        if (velocity > 0 || velocity < 0) {
            return GoatState.JUMPING;
        }

        return GoatState.RUNNING;
    }

    public void jump() {
        // applyLinearImpulse() is called only while the rounded getLinearVelocity().y is zero, so
        // repeated calls cannot stack.
        if (this.getState() != GoatState.JUMPING) {
            this.body.applyLinearImpulse(new Vector2(0, 2.75f), this.body.getWorldCenter(), true);
        }
    }

    @Override
    public boolean remove() {
        this.screen.getWorld().destroyBody(this.body);
        return super.remove();
    }

    /**
     * Derived from body velocity on each call and never stored, so peak height, where vertical
     * speed nears zero, reads as RUNNING.
     */
    private enum GoatState {
        RUNNING, JUMPING
    }

}
