/*
 * Hosts the game's screens on a full-screen canvas and routes input and painting to whichever one
 * currentScreen indexes. Each screen's keyPressed or keyReleased returns the next screen index. A
 * change resets the old screen and starts a transition sprite, and key input is ignored while it
 * runs. Painting calls update on a screen that is not yet active, then draws either the transition
 * or the screen's image.
 */
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Player;

public final class GameCanvas extends Canvas
{
	private JBS_N240_320 midlet;
	
	public static int currentScreen;
	public static Drawable[] screens;
	public static Player music;
	
	private Sprite transition;
	private boolean transitioning;
	
	public static ScoreSubmitForm scoreForm;
        
	
	public GameCanvas(JBS_N240_320 parent)
	{
		super();
		this.setFullScreenMode(true);
		transition = new Sprite();
		midlet = parent;
		Timer timer = new Timer();
		// Runs first after 80 ms and then every 80 ms; the RepaintTask is given this canvas.
		timer.schedule(new RepaintTask(this), 80, 80);
		this.scoreForm = new ScoreSubmitForm(midlet);
                
		GameScreen2.soundEnabled = true;

		// Starts on the intro screen, whose keyPressed returns 1 to reach the game screen, so
		// array indices must match the numbers screens return.
		currentScreen = 0;
		screens = new Drawable[4];
		screens[0] = new IntroScreen();
		screens[1] = new GameScreen(midlet);
		screens[2] = new GameScreen2();

	}
	
	public final void keyPressed(int src)
	{
		if(transitioning) { return; }
		
		int previous = currentScreen;
		
		// Directional and fire keys are passed as game-action codes so screens can compare them
		// with Canvas constants; any other key, such as '*', '#' or a soft key, passes its raw key
		// code.
		final int code = this.getGameAction(src);
		if(code == RIGHT || code == LEFT || code == UP || code == DOWN || code == FIRE)
		{
			currentScreen = screens[currentScreen].keyPressed(code);
		}
		else
		{
			currentScreen = screens[currentScreen].keyPressed(src);
		}
		
		if(previous != currentScreen)
		{
			screens[previous].reset();
			transitioning = true;
			transition.reset();
		}
		System.gc();
	}
	public final void keyReleased(int src)
	{
		if(transitioning) { return; }
		
		int previous = currentScreen;
		if(currentScreen == 2)  //GS2 which has release
		{
			final int code = this.getGameAction(src);
			if (code == RIGHT || code == LEFT || code == UP || code == DOWN || code == FIRE)
			{
				currentScreen = screens[currentScreen].keyReleased(code);
			}
			else
			{
				currentScreen = screens[currentScreen].keyReleased(src);
			}
			
		}
		
		if(previous != currentScreen)
		{
			screens[previous].reset();
			transitioning = true;
			transition.reset();
		}
		System.gc();
	}
	
	public final void paint(final Graphics g)
	{
		g.setClip(0, 0, 128, 160);
		// A screen that was reset on exit reports inactive, so its resources load again here the
		// first time it is painted after becoming current.
		if(!screens[currentScreen].isActive()) { screens[currentScreen].update(); }
		if(transitioning)
		{
			// State 0 captures the new screen's image, state 1 keeps decaying it, and state 2 ends
			// the transition so the next paint draws the screen directly.
			switch(transition.getState())  
			{
				case 0:
					transition.setImage(screens[currentScreen].getImage());
					transition.decay();
					break;
				case 1:
					transition.decay();
					break;
				case 2:
					transitioning = false;
					break;
			}
			transition.draw(g); //the next screen shows while the transition runs
		}
		else 
		{ 
			g.drawImage(screens[currentScreen].getImage(), 0, 0, 20); //Draw start from TopLeft
		}
		System.gc();
	}
}
