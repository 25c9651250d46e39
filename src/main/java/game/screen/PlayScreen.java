/*
 * Runs one screen of the runner game, either as a menu or as a live run depending on the session's
 * input mode. A floor stage holds the goat, ground, clouds and dinosaurs over a Box2D world, and a
 * UI stage on its own camera holds buttons, score labels and, in audio mode, the sound meter. show
 * builds everything in a fixed order and starts a run when the mode is AUDIO or TOUCH. render then
 * advances time, physics, spawning and score until endRun sets paused. Changing mode, restarting
 * or returning to the menu each replace this screen with a new PlayScreen, and hide disposes the
 * old one.
 */
package game.screen;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.Box2DDebugRenderer;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.Slider;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ChangeListener;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Align;

import com.badlogic.gdx.physics.box2d.Box2D;
import com.badlogic.gdx.physics.box2d.FixtureDef;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.InputMultiplexer;

import game.GameApp;

import app.runner.actor.Cloud;
import app.runner.actor.Dinosaur;
import app.runner.actor.Goat;
import app.runner.actor.Ground;
import app.runner.actor.Microphone;

import model.ScoreEvent;
import model.InputMode;
import model.ScoreMode;
import model.Themes;

import session.GameSession;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;

import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import core.Assets;
import core.WorldContactListener;

import util.Aspect;

import com.badlogic.gdx.utils.viewport.FitViewport;

import math.MathUtil;
import com.badlogic.gdx.math.Vector2;

public class PlayScreen implements Screen
{
    /**
     * Actors hidden by startRun and shown again by endRun: the stats and trophy buttons, both play
     * buttons, and any continue buttons endRun adds.
     */
    private final Array<Actor> pauseActors = new Array<>();
    /**
     * Buttons that applyTheme gives the round play drawable; endRun appends its continue buttons
     * here.
     */
    private final Array<TextButton> playButtons = new Array<>();
    /**
     * Icon buttons that applyTheme gives a square drawable. The theme button is here but not in
     * pauseActors, so it stays visible during a run.
     */
    private final Array<TextButton> menuButtons = new Array<>();
    /**
     * Labels recolored by applyTheme.
     */
    private final Array<Label> scoreLabels = new Array<>();
    private final GameApp game;
    private final GameSession session;
    private final TextureAtlas spriteSheet;
    private final Skin skin;
    private final Stage floorStage;
    private final Stage uiStage;
    private final World world;
    private final Box2DDebugRenderer debugRenderer;
    private final EventListener inputListener;
    private Goat goat;
    private Label highScoreLabel;
    private Label scoreLabel;
    private Microphone soundMeter;
    private TextButton themeButton;
    private Table playTable;
    private Body groundBody;
    /**
     * The simulation advances only while this is false. startRun clears it and endRun sets it
     * again.
     */
    private boolean paused = true;
    /**
     * Seconds since the last cloud and dinosaur spawn. render adds delta to both even while
     * paused, and each is reset to zero when its spawn happens.
     */
    private float cloudTimer = 0;
    private float dinosaurTimer = 0;
    /**
     * Each streak counts consecutive dinosaurs of one type and only steers spawnDinosaur at
     * difficulty 5 and above. A streak grows when its type is chosen and is reset when its partner
     * type or the other group is chosen.
     */
    private float runStreak = 0;
    private float flyStreak = 0;
    private float fallStreak = 0;
    private float jumpStreak = 0;
    /**
     * Best score for the mode: loadHighScore seeds it with the stored record and updateScore only
     * raises it, so saveHighScore sees a gain only when a run beats the record.
     */
    private int score = 0;
    /**
     * Volume above which the goat jumps, kept at 100 minus the slider value, so the slider range
     * of 5 to 95 gives thresholds from 95 down to 5.
     */
    private float volumeThreshold = 0;
    /**
     * Decides which color pair toggleTheme swaps in next; it starts as LIGHT on every new
     * PlayScreen.
     */
    private Themes.Theme theme = Themes.Theme.LIGHT;

    public PlayScreen(final GameApp game, final GameSession session) {
        this.game = game;
        this.session = session;

        spriteSheet = game.getEngine().getAssets().get(Assets.SPRITE_SHEET);
        skin = game.getEngine().getAssets().get(Assets.SKIN);

        // Both cameras are centered on half their viewport so the world origin sits at the
        // bottom-left corner; resize restores this after each viewport update.
        final OrthographicCamera floorCamera = new OrthographicCamera(Aspect.width(), Aspect.height());
        floorCamera.position.set(floorCamera.viewportWidth / 2f, floorCamera.viewportHeight / 2f, 0);

        final FitViewport floorViewport = new FitViewport(floorCamera.viewportWidth, floorCamera.viewportHeight, floorCamera);

        floorStage = new Stage(floorViewport);
        floorStage.getViewport().apply();

        //UI stage
        final OrthographicCamera uiCamera = new OrthographicCamera(Aspect.uiWidth(), Aspect.uiHeight());

        uiCamera.position.set(uiCamera.viewportWidth / 2f, uiCamera.viewportHeight / 2f, 0);

        final FitViewport uiViewport = new FitViewport(uiCamera.viewportWidth, uiCamera.viewportHeight, uiCamera);

        uiStage = new Stage(uiViewport);
        uiStage.getViewport().apply();

        // Box2D's native library must be initialized before the World is created.
        Box2D.init();

        // Gravity of 10 units pulls downward; the second argument lets resting bodies sleep.
        world = new World(new Vector2(0, -10f), true);
        // The contact listener is given this screen, so collision handling can call back into it.
        world.setContactListener(new WorldContactListener(this));

        debugRenderer = new Box2DDebugRenderer();

        // Any click makes the goat jump. The goat is set only in spawnPlayer, so this listener must
        // not fire before show has run.
        inputListener = new ClickListener() {
            @Override
            public void clicked(final InputEvent e, final float x, final float y) {
                super.clicked(e, x, y);
                goat.jump();
            }
        };

        // Every other reporter use in this class checks for null first, except the continue
        // button's listener, and that button is only built when a reporter exists.
        if(game.getScoreReporter() != null) {
            game.getScoreReporter().setListener(this);
        }
    }//public PlayScreen

    /**
     * Swaps the two skin colors and the theme icon. It uses themeButton, so it is only valid after
     * buildMenuButtons.
     */
    private void toggleTheme() {
        // The old colors are removed before new ones are added under the same names. applyTheme
        // then re-reads them, and render reads primary-color every frame for the clear color.
        skin.remove("primary-color", Color.class);
        skin.remove("secondary-color", Color.class);

        // Each branch sets a matching icon, theme and color pair; the icon set when returning to
        // LIGHT is the one buildMenuButtons starts with.
        if (theme == Themes.Theme.DARK) {
            themeButton.setText("\uf186");
            theme = Themes.Theme.LIGHT;
            skin.add("primary-color", Themes.LIGHT_COLOR);
            skin.add("secondary-color", Themes.DARK_COLOR);
        } else if (theme == Themes.Theme.LIGHT) {
            themeButton.setText("\uf185");
            theme = Themes.Theme.DARK;
            skin.add("primary-color", Themes.DARK_COLOR);
            skin.add("secondary-color", Themes.LIGHT_COLOR);
        }

        applyTheme();
    }//private void toggleTheme

    private void saveHighScore() {
        // Records are stored per input mode in the same preferences file as the slider
        // sensitivity. A missing key reads as 0, so any positive first score counts as a record.
        // With no input mode nothing is compared and only the flush runs.
        final Preferences prefs = Gdx.app.getPreferences("DGS_TAG");
        int oldScore;

        if(session.getInputMode() == InputMode.AUDIO) {
            oldScore = prefs.getInteger("AUDIO_HIGH_SCORE");

            // Strictly greater: equalling the record neither writes nor reports.
            if(score > oldScore) {
                prefs.putInteger("AUDIO_HIGH_SCORE", score);

                if(game.getScoreReporter() != null) {
                    game.getScoreReporter().report(score, ScoreEvent.HIGH_SCORE_AUDIO_MODE);
                    game.getScoreReporter().submitScore(score, ScoreMode.HIGH_SCORE_AUDIO_MODE);
                }
            }//score > oldScore
        }//session.getInputMode() == InputMode.AUDIO
        else if(session.getInputMode() == InputMode.TOUCH) {
            oldScore = prefs.getInteger("TOUCH_HIGH_SCORE");

            if(score > oldScore) {
                prefs.putInteger("TOUCH_HIGH_SCORE", score);

                if(game.getScoreReporter() != null) {
                    game.getScoreReporter().report(score, ScoreEvent.HIGH_SCORE_TOUCH_MODE);
                    game.getScoreReporter().submitScore(score, ScoreMode.HIGH_SCORE_TOUCH_MODE);
                }
            }//score > oldScore
        }//session.getInputMode() == InputMode.TOUCH

        prefs.flush();
    }//private void saveHighScore

    /**
     * The reporter's getVolume value drives both the meter and jumping. Every frame the value stays
     * above the threshold triggers another jump call. Without a reporter, neither happens.
     */
    private void updateVolume() {
        if(game.getScoreReporter() != null) {
            final float volume = game.getScoreReporter().getVolume();

            soundMeter.setLevel(volume);

            // Example: with the slider at 70 the threshold is 30, so a reading of 31 calls jump
            // and a reading of 30 does not.
            if (volume > volumeThreshold) {
                goat.jump();
            }
        }
    }//private void updateVolume

    private void buildMenuButtons() {
        final Table menuTable = new Table();

        menuTable.setFillParent(true);
        // The table fills the UI stage and pins its row of icon buttons to the top-left corner.
        menuTable.pad(Aspect.scale(15f));
        menuTable.setDebug(false);
        menuTable.align(Align.topLeft);
        uiStage.addActor(menuTable);

        themeButton = new TextButton("\uf186", skin, "menu-icon-button");

        final TextButton statsButton = new TextButton("\uf080", skin, "menu-icon-button");
        final TextButton trophyButton = new TextButton("\uf091", skin, "menu-icon-button");
        menuButtons.add(themeButton);
        menuButtons.add(statsButton);
        menuButtons.add(trophyButton);
        // Toggling rewrites the skin colors and restyles every themed widget through applyTheme.
        themeButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent e, final float x, final float y) {
                super.clicked(e, x, y);
                toggleTheme();
            }//public void clicked
        });

        // The stats and trophy buttons do nothing when there is no score reporter.
        statsButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent e, final float x, final float y) {
                super.clicked(e, x, y);
                if(game.getScoreReporter() != null) {
                    game.getScoreReporter().showScores();
                }
            }
        });

        trophyButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent e, final float x, final float y) {
                super.clicked(e, x, y);
                if(game.getScoreReporter() != null) {
                    game.getScoreReporter().showLeaderboard();
                }
            }
        });

        menuTable.add(themeButton).padRight(Aspect.scale(15f));
        menuTable.add(statsButton).padRight(Aspect.scale(15f));
        menuTable.add(trophyButton);

        //Hidden while playing
        pauseActors.add(statsButton);
        pauseActors.add(trophyButton);
    }//private void buildMenuButtons

    /**
     * Built only when an audio run starts, from startRun.
     */
    private void buildSensitivitySlider() {
        // A new meter and slider table are added to the UI stage each time this runs.
        final Table table = new Table();

        table.setFillParent(true);
        table.pad(Aspect.scale(20f));
        table.setDebug(false);
        table.align(Align.bottomRight);

        uiStage.addActor(table);

        soundMeter = new Microphone(this);

        uiStage.addActor(soundMeter);

        final Color sliderKnob = new Color(.5f, .5f, .5f, 1f);
        final Color sliderBg = new Color(.5f, .5f, .5f, 1f);
        final Color sliderFill = new Color(.5f, .5f, .5f, 1f);
        // The range is 5 to 95 in steps of 1. The size arguments come from the window's pixel
        // size, not from the UI viewport.
        final Slider sensitivitySlider = Aspect.createSlider(5f, 95f, 1f, false,
                (int) (Gdx.graphics.getWidth() * .01f),
                (int) (Gdx.graphics.getHeight() * .07f),
                (int) (Gdx.graphics.getWidth() * .15f),
                (int) (Gdx.graphics.getHeight() * .025f),
                sliderKnob, sliderBg, sliderFill);

        final Preferences prefs = Gdx.app.getPreferences("DGS_TAG");

        // A stored sensitivity below 5, including the 0 that a missing key returns, falls back to
        // 50, which gives a threshold of 50.
        sensitivitySlider.setValue(prefs.getFloat("SENSITIVITY") < 5f ? 50f : prefs.getFloat("SENSITIVITY"));
        volumeThreshold = 100f - sensitivitySlider.getValue();

        prefs.flush();

        // Each change is stored at once and updates the threshold used by the next updateVolume
        // call.
        sensitivitySlider.addListener(new ChangeListener() {
            @Override
            public void changed(final ChangeListener.ChangeEvent e, final Actor actor) {
                final Preferences prefs = Gdx.app.getPreferences("DGS_TAG");

                prefs.putFloat("SENSITIVITY", sensitivitySlider.getValue());
                prefs.flush();
                volumeThreshold = 100f - sensitivitySlider.getValue();
            }
        });

        // The meter keeps its own size, and the slider width is a fifth of the UI stage height.
        table.add(soundMeter).fill().padRight(Aspect.scale(20f)).width(soundMeter.getWidth())
                .height(soundMeter.getHeight());
        table.add(sensitivitySlider).fill().align(Align.center).width(uiStage.getHeight() * .2f);
    }//private void buildSensitivitySlider

    private void buildPlayButtons() {
        // playTable is kept as a field so endRun can append a continue button to the same row.
        playTable = new Table();

        playTable.setFillParent(true);
        playTable.setDebug(false);
        uiStage.addActor(playTable);

        final TextButton audioButton = new TextButton("\uf001",
                skin, "play-button");
        final TextButton touchButton =
                new TextButton("\uf25a", skin, "play-button");

        playButtons.add(audioButton);
        playButtons.add(touchButton);

        // Both play buttons are hidden during a run and shown again by endRun.
        pauseActors.add(audioButton);
        pauseActors.add(touchButton);

        // Touch play builds a fresh TOUCH session and screen, and that screen's show starts the
        // run right away.
        touchButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent e, final float x, final float y) {
                final GameSession touchScreenSession = new GameSession();
                touchScreenSession.setInputMode(InputMode.TOUCH);
                game.setScreen(new PlayScreen(game, touchScreenSession));
                super.clicked(e, x, y);
            }//public void clicked
        });

        // Audio play only asks the reporter to start. It changes no screen itself, and without a
        // reporter the button does nothing.
        audioButton.addListener(new ClickListener() {
            @Override
            public void clicked(final InputEvent e, final float x, final float y) {
                if(game.getScoreReporter() != null) {
                    game.getScoreReporter().startGame();
                }

                super.clicked(e, x, y);
            }//public void clicked
        });

        playTable.add(audioButton).padRight(Aspect.scale(50f));
        playTable.add(touchButton);
    }//private void buildPlayButtons

    /**
     * Seeds score with the stored record for the mode, so the high-score label shows it before the
     * first updateScore. With no input mode, score stays 0 and the labels are hidden anyway.
     */
    private void loadHighScore() {
        final Preferences prefs = Gdx.app.getPreferences("DGS_TAG");

        if(session.getInputMode() == InputMode.AUDIO) {
            score = prefs.getInteger("AUDIO_HIGH_SCORE");
        }
        else if(session.getInputMode() == InputMode.TOUCH) {
            score = prefs.getInteger("TOUCH_HIGH_SCORE");
        }

        highScoreLabel.setText("HS " + Aspect.formatScore(score));

        prefs.flush();
    }//loadHighScore

    private void buildScoreLabels() {
        final Table scoreTable = new Table();

        scoreTable.setFillParent(true);
        scoreTable.pad(Aspect.scale(15f));
        scoreTable.setDebug(false);
        scoreTable.align(Align.topRight);
        uiStage.addActor(scoreTable);

        highScoreLabel = new Label("HS 000000", skin, "score");
        scoreLabel = new Label("000000", skin, "score");

        scoreTable.add(highScoreLabel).padRight(Aspect.scale(25f));
        scoreTable.add(scoreLabel);
        scoreTable.row();

        // A menu screen has no input mode and so no score to show.
        if(session.getInputMode() == null) {
            highScoreLabel.setVisible(false);
            scoreLabel.setVisible(false);
        }

        scoreLabels.add(highScoreLabel);
        scoreLabels.add(scoreLabel);
    }//private void buildScoreLabels

    private void updateScore() {
        // Ten points per second of session time, rounded: 12.34 s gives 123. With a record of 500,
        // at 30 s the run label shows 300 and HS stays 500; at 60 s both reach 600.
        final int newScore = Math.round(session.getTime() * 10);

        if (newScore > score) {
            score = newScore;
        }

        scoreLabel.setText(Aspect.formatScore(newScore));
        highScoreLabel.setText("HS " + Aspect.formatScore(score));
    }//private void updateScore

    private void applyTheme() {
        // Colors are read from the skin on every call, so this picks up whatever toggleTheme last
        // stored.
        for (final Label scoreLabel : scoreLabels) {
            scoreLabel.setColor(skin.getColor("secondary-color"));
        }

        for (final TextButton menuButton : menuButtons) {
            // Menu buttons get a 1-by-1 square in the secondary color with primary-color text, the
            // reverse of the cleared background.
            menuButton.getStyle().up = Aspect.createSquareDrawable(skin.getColor("secondary-color"),
                    1, 1);
            menuButton.getStyle().fontColor = skin.getColor("primary-color");
            menuButton.pad(Aspect.scale(7f));
        }//for

        for(final TextButton playButton : playButtons) {
            // The radius is a tenth of uiStage.getHeight(), rounded.
            final int playRadius = MathUtil.round(uiStage.getHeight() * 0.1f);

            // For a UI stage 720 high, the radius is 72, passed as both arguments.
            playButton.getStyle().up = Aspect.createRoundDrawable(skin.getColor("secondary-color"),
                    playRadius, playRadius);
            playButton.getStyle().fontColor = skin.getColor("primary-color");
            playButton.pad(Aspect.scale(25f));
        }//for
    }//private void applyTheme

    public void spawnCloud() {
        // At speed factor 5 the interval is 12 / 2.5 = 4.8 s and the upper bound is 6 s; at factor
        // 6 they are 4 s and 5 s. The bound is redrawn on every call, so each frame compares the
        // timer with a fresh random value.
        final float interval = 12f / (getSpeedFactor() * .5f);
        final float max = interval * 1.25f;
        float time = MathUtil.randomFloat(interval, max);

        if (cloudTimer < time) {
            return;
        }

        floorStage.addActor(new Cloud(this));
        cloudTimer = 0;
    }//public void spawnCloud

    public void spawnDinosaur() {
        // At speed factor 5 the interval is 2.4 s, with a lower bound of 1.8 s in audio mode and
        // 1.2 s otherwise; at factor 6 these are 2 s, 1.5 s and 1 s. The bound is redrawn on every
        // call.
        final float interval = 12f / getSpeedFactor();
        final float min = session.getInputMode() == InputMode.AUDIO ? interval * .75f : interval * .5f;

        float time = MathUtil.randomFloat(min, interval);

        if (dinosaurTimer < time) {
            return;
        }

        dinosaurTimer = 0;

        // Below difficulty 3 only running dinosaurs appear, at 3 and 4 only flying ones, and from
        // 5 the streak rules mix all four types.
        final int difficulty = MathUtil.difficulty(session.getTime());

        if (difficulty < 3) {
            floorStage.addActor(new Dinosaur(this, Dinosaur.DinoType.RUNNING));
        } else if (difficulty >= 5) {
                // By Java precedence this reads (random ≤ .5 and the ground streak ≤ 2) or the air
                // streak ≥ 2. Running or falling is forced after two air spawns of one type, and
                // ruled out after three ground spawns of one type, because that branch has already
                // cleared both air streaks to 0.
                if (MathUtil.random() <= .5f && (fallStreak + runStreak <= 2)
                        ||(jumpStreak + flyStreak >= 2)) {
                    // Running is chosen on random ≤ .75 while runStreak ≤ 2, and is forced once
                    // fallStreak reaches 2. Either ground type clears both air streaks below.
                    if (MathUtil.random() <= .75f && (runStreak <= 2) || (fallStreak >= 2)) {
                        floorStage.addActor(new Dinosaur(this, Dinosaur.DinoType.RUNNING));
                        fallStreak = 0;
                        ++runStreak;
                    } else {
                        floorStage.addActor(new Dinosaur(this, Dinosaur.DinoType.FALLING));
                        ++fallStreak;
                        runStreak = 0;
                    }

                    jumpStreak = 0;
                    flyStreak = 0;
                } else {
                    // The same rule applies to the air group: flying on random ≤ .75 while
                    // flyStreak ≤ 2, jumping otherwise, and flying is forced after two jumping
                    // dinosaurs.
                    if (MathUtil.random() <= .75f && (flyStreak <= 2) || (jumpStreak >= 2)) {
                        floorStage.addActor(new Dinosaur(this, Dinosaur.DinoType.FLYING));
                        jumpStreak = 0;
                        ++flyStreak;
                    } else {
                        floorStage.addActor(new Dinosaur(this, Dinosaur.DinoType.JUMPING));
                        ++jumpStreak;
                        flyStreak = 0;
                    }

                    fallStreak = 0;
                    runStreak = 0;
                }
        } else {
            floorStage.addActor(new Dinosaur(this, Dinosaur.DinoType.FLYING));
        }
    }//public void spawnDinosaur

    public void spawnPlayer() {
        // Replaces goat, which both the click listener and updateVolume call; show runs this
        // before any run starts.
        goat = new Goat(this);
        floorStage.addActor(goat);
    }//public void spawnPlayer

    public void spawnPlatform(boolean initialPlacement) {
        final Ground ground = new Ground(this, initialPlacement);
        floorStage.addActor(ground);
    }//public void spawnPlatform

    public void createGround() {
        // setAsBox takes half-extents, so the fixture is 2 × width wide and height tall. Centered
        // at (width / 2, height / 2) it spans x from -width / 2 to 1.5 × width and y from 0 to
        // height. A world 16 wide and 9 high gives width 32 and height 2.25, so x runs from -16 to
        // 48.
        final float width = floorStage.getViewport().getWorldWidth() * 2f;
        final float height = floorStage.getViewport().getWorldHeight() * .25f;
        final BodyDef bodyDef = new BodyDef();
        bodyDef.type = BodyDef.BodyType.StaticBody;
        bodyDef.position.set(width / 2, height / 2);

        final PolygonShape shape = new PolygonShape();

        shape.setAsBox(width, height / 2);

        final FixtureDef fixtureDef = new FixtureDef();

        fixtureDef.shape = shape;
        fixtureDef.density = 1f;
        groundBody = world.createBody(bodyDef);
        groundBody.createFixture(fixtureDef);
        // The body carries a string as its user data so it can be told apart by that value.
        groundBody.setUserData("StaticGround");
        // Box2D copies the shape into the fixture, so the shape can be freed here.
        shape.dispose();
    }//public void createGround

    /**
     * Starts a run. paused becomes false so render advances the simulation, and menu controls are
     * hidden. Touch mode passes inputListener to floorStage.addListener, and audio mode adds the
     * sensitivity slider.
     */
    public void startRun() {
        paused = false;

        for (final Actor pauseActor : pauseActors) {
            pauseActor.setVisible(false);
        }

        // Touch input is only listened for during a run; endRun removes the listener again.
        if(session.getInputMode() == InputMode.TOUCH) {
            floorStage.addListener(inputListener);
        }
        else if(session.getInputMode() == InputMode.AUDIO) {
            buildSensitivitySlider();
        }
    }//public void startRun

    public void startAudioMode() {
        // The new screen's show sees AUDIO and starts the run at once.
        final GameSession audioModeSession = new GameSession();
        audioModeSession.setInputMode(InputMode.AUDIO);
        game.setScreen(new PlayScreen(game, audioModeSession));
    }//public void startAudioMode

    /**
     * Ends a run. The record is saved before the menu controls return. With a reporter, a button
     * wired to continueGame is also added to playTable.
     */
    public void endRun() {
        // Setting paused first stops render from advancing time, physics, spawning or score while
        // the record is saved.
        paused = true;

        saveHighScore();

        for(final Actor pauseActor : pauseActors) {
            pauseActor.setVisible(true);
        }

        if(session.getInputMode() == InputMode.AUDIO) {
            if(game.getScoreReporter() != null) {
                game.getScoreReporter().startAudio();
            }
        }

        if(game.getScoreReporter() != null) {
            // A new continue button is built on each endRun call and joins playButtons, so later
            // applyTheme calls restyle it too.
            final TextButton continueButton =
                    new TextButton("\uf01e",
                            skin, "play-button");

            pauseActors.add(continueButton);
            playButtons.add(continueButton);

            continueButton.addListener(new ClickListener() {
                @Override
                public void clicked(final InputEvent e, final float x, final float y) {
                    game.getScoreReporter().continueGame();
                    super.clicked(e, x, y);
                }
            });

            playTable.add(continueButton).padLeft(Aspect.scale(50f));
        }

        // In audio mode the listener was never added, so this removal finds nothing.
        floorStage.removeListener(inputListener);
    }//public void endRun

    @Override
    public void pause() {

    }

    @Override
    public void resume() {

    }

    @Override
    public void hide() {
        // Every screen change makes a new PlayScreen, so a hidden one is never shown again.
        dispose();
    }

    @Override
    public void show() {
        // Order matters here. buildScoreLabels must precede applyTheme and loadHighScore, which
        // use its labels. The play and menu buttons must exist before startRun hides them.
        createGround();
        spawnPlatform(true);
        spawnPlatform(false);
        spawnPlayer();
        buildPlayButtons();
        buildScoreLabels();
        buildMenuButtons();
        applyTheme();
        loadHighScore();

        // The multiplexer stops at the first processor that handles an event, and uiStage is
        // listed first, so buttons take input before floorStage and its jump listener.
        final InputMultiplexer inputMultiplexer = new InputMultiplexer(uiStage, floorStage);

        Gdx.input.setInputProcessor(inputMultiplexer);

        // With no input mode the screen stays a menu: the play buttons stay visible and paused
        // stays true.
        if (session.getInputMode() == InputMode.AUDIO || session.getInputMode() == InputMode.TOUCH) {
            startRun();
        }
    }//public void show

    @Override
    public void resize(int width, int height) {
        // Updating a viewport this way does not center its camera, so each camera is moved back to
        // half its viewport, keeping the origin at the bottom-left.
        floorStage.getViewport().update(width, height);
        floorStage.getCamera().position.set(floorStage.getCamera().viewportWidth / 2f,
                floorStage.getCamera().viewportHeight / 2f, 0);
        uiStage.getViewport().update(width, height);
        uiStage.getCamera().position.set(uiStage.getCamera().viewportWidth / 2f, uiStage.getCamera().viewportHeight / 2f, 0);
    }//public void resize

    @Override
    public void render(float delta) {
        // Both spawn timers advance even while paused.
        cloudTimer += delta;
        dinosaurTimer += delta;

        // The clear color follows the skin's primary color, so a theme toggle shows on the next
        // frame.
        final Color color = skin.getColor("primary-color");

        Gdx.gl.glClearColor(color.r, color.g, color.b,
                color.a);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
        floorStage.getBatch().setProjectionMatrix(floorStage.getCamera().combined);

        if (!paused) {
            // Session time drives score, speed factor and difficulty, so it only advances during a
            // run.
            session.setTime(session.getTime() + delta);

            if(session.getInputMode() == InputMode.AUDIO) {
                updateVolume();
            }

            floorStage.getCamera().update();
            // Actors move by the graphics delta, while Box2D steps a fixed 1/60 s with 6 velocity
            // and 2 position iterations whatever the frame time.
            floorStage.act(Gdx.graphics.getDeltaTime());

            world.step(1f / 60f, 6, 2);

            // Spawning runs after the step, and updateScore reads the time advanced above.
            spawnDinosaur();
            spawnCloud();
            updateScore();
        }//if (!paused)

        // The floor stage is drawn even while paused, so the last frame of a run stays on screen.
        // The UI stage keeps acting so its buttons still respond.
        floorStage.draw();
        uiStage.getBatch().setProjectionMatrix(uiStage.getCamera().combined);
        uiStage.getCamera().update();
        uiStage.act(Gdx.graphics.getDeltaTime());
        uiStage.draw();
    }//public void render

    @Override
    public void dispose() {
        floorStage.dispose();
        uiStage.dispose();
        debugRenderer.dispose();
        world.dispose();
    }//public void dispose

    public void restartGame() {
        // The new session keeps the mode and the elapsed time, so speed factor, difficulty and the
        // run score carry on from where the run ended rather than from zero.
        final GameSession restartedSession = new GameSession();
        restartedSession.setInputMode(session.getInputMode());
        restartedSession.setTime(session.getTime());

        game.setScreen(new PlayScreen(game, restartedSession));
    }//public void restartGame

    public TextureAtlas getSpriteSheet() {
        return spriteSheet;
    }//public TextureAtlas getSpriteSheet

    public Skin getSkin() {
        return skin;
    }//public Skin getSkin

    public Stage getUiStage() {
        return uiStage;
    }//public Stage getUiStage

    public float getSpeedFactor() {
        // Five for the first 60 seconds of session time and six after that; both spawn intervals
        // divide by it.
        return session.getTime() < 60 ? 5f : 6f;
    }//public float getSpeedFactor

    public World getWorld() {
        return world;
    }//public World getWorld

    public Stage getFloorStage() {
        return floorStage;
    }//public Stage getFloorStage

    public void returnToMenu() {
        // A session with no input mode gives a menu screen: no run starts and the score labels are
        // hidden.
        final GameSession newSession = new GameSession();

        game.setScreen(new PlayScreen(game, newSession));
    }//public void returnToMenu

}//public class PlayScreen
