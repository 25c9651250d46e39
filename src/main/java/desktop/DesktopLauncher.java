package desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import game.GameApp;

public class DesktopLauncher {
    public static void main(final String[] args) {
        final Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
        config.setTitle("Goat Runner");
        config.setWindowedMode(800, 480);
        new Lwjgl3Application(new GameApp(null), config);
    }
}
