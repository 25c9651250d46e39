/*
 * Spawns one obstacle, a running trex, flying ptero, or raptor that jumps or falls, just past the
 * right edge and moves it left with a Box2D body at the ground's speed. The DinoType chosen in the
 * constructor sets the frames, size, spawn height and, for FALLING and JUMPING, vertical motion.
 * act advances the animation, starts the JUMPING leap at mid-screen and removes the actor off the
 * left edge. The body's user data points back to this actor; land() is public so other code can
 * end a jump and restore level motion.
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
import com.badlogic.gdx.graphics.g2d.Batch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.graphics.g2d.TextureAtlas.AtlasRegion;
import util.Aspect;
import com.badlogic.gdx.math.Vector2;

public class Dinosaur extends Actor {

    private Body body;
    private final PlayScreen screen;
    private final DinoType type;

    /**
     * Accumulated seconds since spawn; the looping animation reads its key frame from this.
     */
    private float stateTime = 0;

    private Animation<TextureRegion> animation;
    private Array<AtlasRegion> frames;
    private TextureRegion currentFrame;

    /**
     * While true, act shows frame 0 instead of animating, and a JUMPING dinosaur cannot jump
     * again.
     */
    private boolean jumping = false;

    public Dinosaur(PlayScreen screen, DinoType type) {
        this.screen = screen;
        this.type = type;
        this.layout();
        this.createBody();
    }

    private void layout() {
        float y = 0f;
        float width = 0f;
        final float viewWidth = this.screen.getFloorStage().getViewport().getWorldWidth();
        final float viewHeight = this.screen.getFloorStage().getViewport().getWorldHeight();

        // Prepare frames
        switch (this.type) {
            case FLYING:
                this.frames = this.screen.getSpriteSheet().findRegions("ptero");
                width = viewWidth * 0.1f;
                y = viewHeight * 0.65f;
                break;

            case FALLING:
                // FALLING starts with the flag set, so it shows a still frame from its first act
                // until land() is called.
                this.jumping = true;
                this.frames = this.screen.getSpriteSheet().findRegions("raptor");
                width = viewWidth * 0.125f;
                // One unit above the running height, so the raptor starts slightly off the ground
                // before its small impulse in createBody.
                y = viewHeight * 0.25f + 1;
                break;

            case JUMPING:
                this.frames = this.screen.getSpriteSheet().findRegions("raptor");
                width = viewWidth * 0.125f;
                y = viewHeight * 0.25f;
                break;    

            // RUNNING and any other value fall through to the trex, the widest sprite at 15% of
            // the world width.
            default:
                this.frames = this.screen.getSpriteSheet().findRegions("trex");
                width = viewWidth * 0.15f;
                y = viewHeight * 0.25f;

        }

        this.setWidth(width);
        // The actor's height is set from width and aspect ratio below.
        this.setY(y);
        this.currentFrame = this.frames.get(0);

        // Each frame lasts 0.1 s; with four frames the loop repeats every 0.4 s of stateTime.
        this.animation = new Animation<>(0.1f, this.frames, Animation.PlayMode.LOOP);
        // Starting x is one unit past the world width. createBody reads it, so it has to be set
        // before that call.
        this.setX(viewWidth + 1);
        this.setHeight(this.getWidth() / Aspect.ratio(this.frames.get(0).getRegionWidth(), this.frames.get(0).getRegionHeight()));
    }

    private void createBody() {
        final BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(this.getX(), this.getY() + this.getHeight() / 4);

        final PolygonShape shape = new PolygonShape();
        // Unlike Cloud and Goat the box spans the full sprite width (half extent width/2) but only
        // half the height.
        shape.setAsBox(this.getWidth() / 2, this.getHeight() / 4);

        final FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.shape = shape;
        fixtureDef.density = 10f;
        fixtureDef.friction = 0f;

        this.body = this.screen.getWorld().createBody(bodyDef);
        this.body.createFixture(fixtureDef);
        // Storing this actor as user data lets code that reads the body's user data, such as
        // contact handling, reach this Dinosaur and call land().
        this.body.setUserData(this);
        shape.dispose();

        this.body.setGravityScale(0f);
        // Leftward speed equal to the speed factor, the same as Ground, so running dinosaurs keep
        // pace with the floor.
        this.body.setLinearVelocity(this.screen.getSpeedFactor() * -1, 0f);

        // FALLING repeats the setGravityScale/applyLinearImpulse sequence from jump() with a vector
        // of 2 instead of 10.5. This runs after the leftward velocity has been set.
        if (this.type == DinoType.FALLING) {
            this.body.setGravityScale(0.5f);
            this.body.applyLinearImpulse(new Vector2(0, 2), this.body.getWorldCenter(), true);
        }
    }

    private void jump() {
        this.jumping = true;
        this.body.setGravityScale(0.5f);
        // An upward impulse of 10.5 on a body with gravity scale 0.5 gives a slow, high arc.
        // jump() runs only from act, and only for JUMPING.
        this.body.applyLinearImpulse(new Vector2(0, 10.5f), this.body.getWorldCenter(), true);
    }

    @Override
    public void act(float delta) {
        this.stateTime += delta;

        if (this.body.getPosition().x < -1) {
            this.remove();
            // Returning right after remove() skips the animation and jump logic, since the body is
            // no longer valid.
            return;
        }

        // JUMPING triggers once getPosition().x crosses half the viewport width. The jumping flag blocks
        // further calls until land() resets it.
        if (this.type == DinoType.JUMPING) {
            // Example: with a world width of 20 the leap starts once the body's x drops below 10,
            // and only if no jump is in progress.
            if (this.body.getPosition().x < this.screen.getFloorStage().getViewport().getWorldWidth() / 2 && !this.jumping) {
                this.jump();
            }
        }

        this.currentFrame = this.jumping ? 
            this.frames.get(0) : 
            this.animation.getKeyFrame(this.stateTime, true);

        super.act(delta);
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        this.setX(this.body.getPosition().x - (this.getWidth() * 0.5f));
        this.setY(this.body.getPosition().y - (this.getHeight() * 0.5f));

        batch.draw(this.currentFrame, this.getX(), this.getY(), this.getWidth(), this.getHeight());
    }

    /**
     * Clears the jumping flag and restores setGravityScale(0f) and the same leftward velocity that
     * createBody set, with zero vertical speed.
     */
    public void land() {
        this.jumping = false;
        this.body.setGravityScale(0f);
        this.body.setLinearVelocity(this.screen.getSpeedFactor() * -1, 0f);
    }

    @Override
    public boolean remove() {
        this.screen.getWorld().destroyBody(this.body);
        return super.remove();
    }

    /**
     * act checks only JUMPING by value, and createBody checks only FALLING. FLYING differs just in
     * frames, size and height, and RUNNING is the switch's default.
     */
    public enum DinoType {
        RUNNING, FLYING, FALLING, JUMPING
    }
}
