/*
 * Starts the desktop build: an 800 x 480 LWJGL3 window running GameApp, handed the desktop
 * reporter that supplies the microphone and the score service.
 */
package desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import game.GameApp;

public class DesktopLauncher {
    public static void main(final String[] args) {
        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Goat Runner");
        config.setWindowedMode(800, 480);
        // PlayScreen steps its world 1/60 s a frame, so frames come at 60 a second even where
        // vertical sync doesn't hold them back.
        config.setForegroundFPS(60);
        new Lwjgl3Application(new GameApp(new DesktopScoreReporter()), config);
    }
}
