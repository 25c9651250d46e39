/*
 * Builds a strip of floor tiles, one floor-stage width wide, that a sensor Box2D body slides left
 * at the speed factor. The near strip starts centred on screen and the far one directly to its
 * right. Once a strip has fully left the screen, act removes it, and remove() asks the screen for
 * a new far platform, so strips keep chaining.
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
import math.MathUtil;

public class Ground extends Actor {

    private float tileWidth;
    private float tileHeight;

    private AtlasRegion[] tiles;

    private Body body;
    private final PlayScreen screen;

    public Ground(PlayScreen screen, boolean near) {
        this.screen = screen;

        this.layout(near);
        this.createBody();
    }

    private void layout(boolean near) {
        // Five tiles of a quarter world width each cover 1.25 widths, so neighbouring strips
        // overlap when drawn.
        this.tiles = new AtlasRegion[5];
        this.tileWidth = this.screen.getFloorStage().getViewport().getWorldWidth() / 4;
        this.tileHeight = this.screen.getFloorStage().getViewport().getWorldHeight() * 0.05f;

        final Array<AtlasRegion> ground = this.screen.getSpriteSheet().findRegions("ground");

        for (int i = 0; i < this.tiles.length; i++) {
            this.tiles[i] = ground.get(0);
        }

        // One inner tile gets a random ground variant
        final int index = MathUtil.randomInt(1, this.tiles.length - 2);
        final int tileIndex = MathUtil.randomInt(1, ground.size - 1);
        this.tiles[index] = ground.get(tileIndex);

        this.setWidth(this.screen.getFloorStage().getWidth());
        this.setHeight(this.screen.getFloorStage().getHeight() * 0.25f);
        this.setY(this.getHeight() / 2f);
        // The body is centred on this x: at 0.5 width the strip covers 0 to width, and at 1.5
        // width it covers width to 2 widths, directly after the near strip.
        this.setX(near ? this.screen.getFloorStage().getWidth() * 0.5F : this.screen.getFloorStage().getWidth() * 1.5F);
    }

    private void createBody() {
        final BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.DynamicBody;
        bodyDef.position.set(this.getX(), this.getY());

        final PolygonShape shape = new PolygonShape();
        // The half extents match the actor's size, so the body spans the whole strip. It is a
        // sensor with zero gravity, so the goat does not land on this body.
        shape.setAsBox(this.getWidth() / 2, this.getHeight() / 2);

        final FixtureDef fixtureDef = new FixtureDef();
        fixtureDef.isSensor = true;
        fixtureDef.shape = shape;
        fixtureDef.density = 10f;
        fixtureDef.friction = 0f;

        this.body = this.screen.getWorld().createBody(bodyDef);
        this.body.createFixture(fixtureDef);
        shape.dispose();

        this.body.setGravityScale(0f);
        this.body.setLinearVelocity(this.screen.getSpeedFactor() * -1, 0f);
    }

    @Override
    public void act(float delta) {
        super.act(delta);

        // The body's x is its centre, so below -width/2 the right edge has passed 0 and the strip
        // is fully off screen.
        if (this.body.getPosition().x < - this.getWidth() / 2) {
            this.remove();
        }
    }

    @Override
    public void draw(Batch batch, float parentAlpha) {
        super.draw(batch, parentAlpha);

        this.setX(this.body.getPosition().x - (this.getWidth() * 0.5f));
        // Adding half the height puts getY() at the top of the body's box, the surface line.
        this.setY(this.body.getPosition().y + (this.getHeight() * 0.5f));

        for (int i = 0; i < this.tiles.length; i++) {
            final float x = this.getX() + (this.tileWidth * i);
            // Each tile is lowered by tileHeight / 1.25. With tileHeight 10 it is drawn from 8
            // below the surface to 2 above it.
            final float y = this.getY() - this.tileHeight / 1.25f;
            batch.draw(this.tiles[i], x, y, this.tileWidth, this.tileHeight);
        }
    }

    @Override
    public boolean remove() {
        // Any removal of a strip spawns its replacement first, and only then is this body
        // destroyed.
        this.screen.spawnPlatform(false);
        this.screen.getWorld().destroyBody(this.body);
        return super.remove();
    }

}
