/*
 * MIDlet entry point that builds the game canvas, restores the saved high-score table and player
 * details, and shows the canvas when started. The saved settings come as one delimited string from
 * ScoreSubmitForm.recTemp after loadScores. A stored score is read separately from a record store.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotOpenException;

public class JBS_N240_320 extends MIDlet
{
	public static String playerName;
	public static String playerEmail;
	public GameCanvas gameCanvas;
	public static String[] topNames = {"A", "B", "C", "D", "E"};
	public static String playerCountry;
	private static int storedScore;
	public static int[] topScores = new int[5];
	/**
	 * Raw key codes that the intro screen compares with its input to detect the soft keys.
	 */
	public static int rightSoftKey = -6;
	public static int leftSoftKey = -7;
	
	public JBS_N240_320()
	{
		super();
		gameCanvas = new GameCanvas(this);
		ScoreSubmitForm.loadScores();
		String loadedRecord = ScoreSubmitForm.recTemp;
		System.out.println("temp " + loadedRecord);
				try
		{
			// The record is laid out as
			// name0@score0/name1*score1~name2^score2(name3)score3!name4#score4%playerName&playerEmail$.
			// Each field is cut at the first occurrence of its delimiters, so names must not
			// contain those characters. A null record, a missing delimiter or a non-numeric score
			// throws, and fields not yet parsed keep their defaults, such as names A to E and
			// scores of 0.
			topNames[0] = loadedRecord.substring(0, loadedRecord.indexOf('@'));
			topScores[0] = Integer.parseInt(loadedRecord.substring(loadedRecord.indexOf('@') + 1, loadedRecord.indexOf('/')));
			topNames[1] = loadedRecord.substring(loadedRecord.indexOf('/') + 1, loadedRecord.indexOf('*'));
			topScores[1] = Integer.parseInt(loadedRecord.substring(loadedRecord.indexOf('*') + 1, loadedRecord.indexOf('~')));
			topNames[2] = loadedRecord.substring(loadedRecord.indexOf('~') + 1, loadedRecord.indexOf('^'));
			topScores[2] = Integer.parseInt(loadedRecord.substring(loadedRecord.indexOf('^') + 1, loadedRecord.indexOf('(')));
			topNames[3] = loadedRecord.substring(loadedRecord.indexOf('(') + 1, loadedRecord.indexOf(')'));
			topScores[3] = Integer.parseInt(loadedRecord.substring(loadedRecord.indexOf(')') + 1, loadedRecord.indexOf('!')));
			topNames[4] = loadedRecord.substring(loadedRecord.indexOf('!') + 1, loadedRecord.indexOf('#'));
			topScores[4] = Integer.parseInt(loadedRecord.substring(loadedRecord.indexOf('#') + 1, loadedRecord.indexOf('%')));
			this.playerName = loadedRecord.substring(loadedRecord.indexOf('%') + 1, loadedRecord.indexOf('&'));
			this.playerEmail = loadedRecord.substring(loadedRecord.indexOf('&') + 1, loadedRecord.indexOf('$'));
                }
			catch(Exception ere)
			{
			   ere.printStackTrace();
			   System.out.println("Here is an exception in reading Game settings" + ere);
		        }
		try
		{
			 // If any record-store call fails, storedScore stays 0.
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
		// Only an unconditional destroy ends the MIDlet; otherwise the call returns without
		// effect.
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
