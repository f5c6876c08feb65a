/*
 * Runs the start-up sequence: a loading screen with a progress bar, then a prompt asking whether
 * to enable sound, then the title image with looping intro music. update loads the three images
 * and the music player. getImage renders one frame per call and advances timer and stage.
 * keyPressed answers the sound prompt and returns the next screen index.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class IntroScreen implements Drawable
{
	private Image introImage;
	private Image loadingImage;
	private Image soundImage;
	
	private int stage;  //Sound = 1 , Loading = 0 ,Main = 2
	private int timer;
	
	private boolean ready;
	
	/**
	 * Drops the images and clears ready so the canvas calls update again, restarting at the
	 * loading stage, the next time this screen is shown.
	 */
	public final void reset()
	{
		loadingImage = null;
		introImage = null;
                soundImage = null;
		ready = false;
	}
	public final void update()
	{
		stage = 0;
		timer = 21;
		
		try 
		{
			loadingImage = Image.createImage("/graphics/loading.png");
			introImage = Image.createImage("/graphics/intro.png");  
		        soundImage = Image.createImage("/graphics/sound.png");     
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
		
		GameCanvas.music = ResourceUtil.loadPlayer("/sound/intro.mid");
		
		ready = true;
	}
	public final Image getImage()
	{
		final Image i = Image.createImage(128, 160);
		final Graphics g = i.getGraphics();

		switch(stage)
		{
			case 0: //Loading state
		                if (timer > 0)
		                { 
				        timer --;
				       
		      	                g.setColor(0xFFFFFF);   //In hex
	     	         	        g.fillRect(0, 0, 128, 160);
				 
				        g.drawImage(loadingImage, 64, 80, 3);      //Centering loading image

				        g.setColor(0, 0, 0);   
				        g.drawRect(13, 149, 101, 9);   //Loading progess bar 

				        g.setColor(255, 0, 0);
				        // 101/20 is integer division and gives 5 px per tick. The first frame
				        // takes timer from 21 to 20 and draws a width of 0; when timer reaches 1
				        // the bar is 19*5 = 95 px wide and the stage switches.
				        g.fillRect(14, 150, (20-timer) * (101/20), 8);
				        if (timer == 1) 
				        {	
					       stage = 1; //Ask for sound
				        }
		                }  
			break;
			
			case 1:  //Sound state
                                 // Takes timer from 1 to 0 on the first prompt frame, which lets
                                 // FIRE through in keyPressed.
                                 if (timer != 0)
                                 {
                                        timer --;
                                 }   

		                 g.drawImage(soundImage, 64, 80, 3);      //Centering sound image
		                 g.drawString("Yes(*)", 5, 160, Graphics.LEFT|Graphics.BOTTOM);
		                 g.drawString("No(#)",123,160,Graphics.RIGHT | Graphics.BOTTOM);    
			break;
			
			case 2:  //Main screen
		                g.drawImage(introImage, 0, 0, 20);    //20 is top-left
		                // Only a player in the PREFETCHED state is started; once playing it leaves
		                // that state, so later frames do not restart it. A loop count of -1
		                // repeats without end.
		                if(GameScreen2.soundEnabled && GameCanvas.music != null && GameCanvas.music.getState() == Player.PREFETCHED)
			        {
				   //Looping the music
				   GameCanvas.music.setLoopCount(-1);
				   try
				   {
					GameCanvas.music.start();
				   }
				   catch (MediaException e)
				   {
					e.printStackTrace();
				   }
				 
				}
			break;
		}
		return i;
	}  
	public final int keyPressed(int src)
	 {
	 	if (src == '*' || src == JBS_N240_320.rightSoftKey)
	 	{
	 	      if (stage == 1) { GameScreen2.soundEnabled = true; stage = 2; }
	 	}
	 	else if (src == '#' || src == JBS_N240_320.leftSoftKey)
	 	{
	 	      if(stage == 1) { GameScreen2.soundEnabled = false; stage = 2;}
	 	}
	 	
	 	// Returns 1 to move to the game screen; any other key keeps index 0.
	 	if(src == Canvas.FIRE && timer == 0) 
	 	{
	 	 	return 1; 
	 	}
	 	return 0;
	 }
	 /**
	  * Returning the current index means a key release never changes the screen.
	  */
	 public final int keyReleased(int src){  return GameCanvas.currentScreen; }
	public final void setScreen(int screen){}
	public final boolean isActive(){ return ready; }
}
