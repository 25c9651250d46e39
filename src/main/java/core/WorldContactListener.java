/*
 * Box2D calls beginContact when two fixtures start touching, and the listener sorts the pair by
 * the user data on their bodies. That user data is either an actor or a name string. A goat and
 * dinosaur pair is passed on to the play screen, and a dinosaur on the ground is told to land. The
 * other three callbacks are empty, so the end of a contact and the solver steps change nothing
 * here.
 */
package core;

import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;

import app.runner.actor.Dinosaur;
import app.runner.actor.Goat;
import game.screen.PlayScreen;

/**
 * The goat meeting a dinosaur ends the run; a dinosaur meeting the static ground lands.
 */
public class WorldContactListener implements ContactListener {
    private final PlayScreen screen;

    public WorldContactListener(final PlayScreen screen) {
        this.screen = screen;
    }

    @Override
    public void beginContact(final Contact contact) {
        // A body without user data gives null, which fails both instanceof and the literal-first
        // equals, so such pairs are ignored.
        final Object a = contact.getFixtureA().getBody().getUserData();
        final Object b = contact.getFixtureB().getBody().getUserData();

        // Box2D gives A and B in no fixed order, so each case is checked both ways round; a goat
        // hit is checked before the ground, ending the run first.
        if (a instanceof Goat && b instanceof Dinosaur || a instanceof Dinosaur && b instanceof Goat) {
            screen.endRun();
        } else if (a instanceof Dinosaur && "StaticGround".equals(b)) {
            ((Dinosaur) a).land();
        } else if (b instanceof Dinosaur && "StaticGround".equals(a)) {
            ((Dinosaur) b).land();
        }
    }

    @Override
    public void endContact(final Contact contact) {
    }

    @Override
    public void preSolve(final Contact contact, final Manifold oldManifold) {
    }

    @Override
    public void postSolve(final Contact contact, final ContactImpulse impulse) {
    }
}
