import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class JBS_N240_320 extends MIDlet
{
	public static String sessionToken;
	public static String serverHost;
	public GameCanvas gameCanvas;
	public static String[] itemNames = {"A", "B", "C", "D", "E"};
	public static String defaultLabel;
	private static int storedScore;
	public static int[] itemPrices = new int[5];
	public static int rightSoftKey = -6;
	public static int leftSoftKey = -7;
	
	public JBS_N240_320()
	{
		super();
		gameCanvas = new GameCanvas(this);
		ScoreSubmitForm.loadScores();
		String loadedScore = ScoreSubmitForm.recTemp;
		System.out.println("temp " + loadedScore);
				try
		{
			itemNames[0] = loadedScore.substring(0, loadedScore.indexOf('@'));
			itemPrices[0] = Integer.parseInt(loadedScore.substring(loadedScore.indexOf('@') + 1, loadedScore.indexOf('/')));
			itemNames[1] = loadedScore.substring(loadedScore.indexOf('/') + 1, loadedScore.indexOf('*'));
			itemPrices[1] = Integer.parseInt(loadedScore.substring(loadedScore.indexOf('*') + 1, loadedScore.indexOf('~')));
			itemNames[2] = loadedScore.substring(loadedScore.indexOf('~') + 1, loadedScore.indexOf('^'));
			itemPrices[2] = Integer.parseInt(loadedScore.substring(loadedScore.indexOf('^') + 1, loadedScore.indexOf('(')));
			itemNames[3] = loadedScore.substring(loadedScore.indexOf('(') + 1, loadedScore.indexOf(')'));
			itemPrices[3] = Integer.parseInt(loadedScore.substring(loadedScore.indexOf(')') + 1, loadedScore.indexOf('!')));
			itemNames[4] = loadedScore.substring(loadedScore.indexOf('!') + 1, loadedScore.indexOf('#'));
			itemPrices[4] = Integer.parseInt(loadedScore.substring(loadedScore.indexOf('#') + 1, loadedScore.indexOf('%')));
			this.sessionToken = loadedScore.substring(loadedScore.indexOf('%') + 1, loadedScore.indexOf('&'));
			this.serverHost = loadedScore.substring(loadedScore.indexOf('&') + 1, loadedScore.indexOf('$'));
                }
			catch(Exception ere)
			{
			   ere.printStackTrace();
			   System.out.println("Here is an exception in reading Game settings" + ere);
		        }
		try
		{
			 this.storedScore = ItemQueue.loadIntFromStore("_BurgerJoint",2);
		}
		catch(RecordStoreNotOpenException e)
		{
		    e.printStackTrace();
		}
		catch(InvalidRecordIDException e)
		{
		    e.printStackTrace();
		}
		catch(RecordStoreException e)
		{
		    e.printStackTrace();
		}        
                System.out.println(this.storedScore);
	}

	public void destroyApp(boolean unconditional) throws MIDletStateChangeException
	{
		if (unconditional)
		{
		   notifyDestroyed();
		}
	
	}

	protected void pauseApp()
	{

	}

	protected void startApp()
	{
	   
	    Display.getDisplay(this).setCurrent(gameCanvas);

	}	
	
}
