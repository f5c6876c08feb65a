/*
 * Collects a player's name and email for a finished game's score, then either records the score
 * locally or sends it to a score server on a background thread and records it afterwards.
 * setSubmitState must supply the score and the mode before the OK command is handled. Local
 * recording merges the score into the midlet's top-five arrays, flattens them with the player
 * details into the static recTemp string, and writes it as record 1 of the "_BurgerJoint" record
 * store. loadScores reads that record into recTemp, and creates it with defaults when the store is
 * empty, which gives saveScores the record 1 it overwrites.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public final class ScoreSubmitForm extends Form implements CommandListener { //Form used for scorekeeping
    
    private HttpConnection hConnection; //connection used to submit score online
    /**
     * Holds the most recent serialized score string, and is set by both saveScores and loadScores.
     */
    public static String recTemp; //used to temporarily store scores
    /**
     * Shared by the static and instance methods: each operation opens the store, and
     * closeRecordStore closes it and resets this field to null.
     */
    private static RecordStore scoreStore = null; //used to store scores
    private Command cmdOK;
    private Command cmdCancel;
    private TextField txtName; //fields for entering the user name and email
    private TextField txtEmail;
    private JBS_N240_320 midlet;
    
    private int currentScore;
    /**
     * Set by setSubmitState: true sends OK through submitOnline, false through saveScores only,
     * and it stays false until set.
     */
    private boolean doOnline;
    
    public ScoreSubmitForm(JBS_N240_320 midlet) {
        super("Submit Your Score");
        this.midlet = midlet;
        cmdOK = new Command("OK", Command.SCREEN, 1);
        cmdCancel = new Command("Cancel", Command.CANCEL, 1);
        
        txtName = new TextField("Your name:", "", 15, TextField.ANY);
        txtEmail = new TextField("Email:", "", 30, TextField.ANY);
        
        addCommand(cmdOK);
        addCommand(cmdCancel);
        
        append(txtName);
        append(txtEmail);
        
        setCommandListener(this);
    }
    
    final void setSubmitState( boolean online, int score) {
        doOnline = online;
        currentScore = score;
    }
    
    /**
     * Restores the entry form after an online submission has cleared its items and removed OK. In
     * MIDP, adding a command that is already present has no effect.
     */
    final void rebuild() {
        deleteAll();
        append(txtName);
        append(txtEmail);
        addCommand(cmdOK);
    }
    
    public final void commandAction(Command c, Displayable d) {
        if (c == cmdOK) {
            // Both fields must be non-empty. The alert shows for three seconds, after which the
            // display returns to this form.
            if (txtName.getString().length() == 0 || txtEmail.getString().length() == 0) {
                Alert a = new Alert("ERROR");
                a.setString("Name and email can not be blank");
                a.setType(AlertType.ERROR);
                a.setTimeout(3000);
                Display.getDisplay(midlet).setCurrent(a);
                return;
            }
            midlet.playerName = txtName.getString();
            midlet.playerEmail = txtEmail.getString();
            // Offline path: save at once and go straight back to the game canvas.
            if (!doOnline) {
                saveScores();
                GameCanvas.screens[1].setScreen(0);
                Display.getDisplay(midlet).setCurrent(midlet.gameCanvas);
                return;
            }
            // Online path: echo the submitted details on the form before the background submission
            // appends its wait message.
            append("Name:" + midlet.playerName + "\nEmail: " + midlet.playerEmail + "\nScore: " + currentScore + "\n");
            new Thread(new Runnable() { //the connection waits for the server, so it runs off the event thread
                public void run() {
                    submitOnline();
                }
            }).start();
        } else if (c == cmdCancel) {
            GameCanvas.screens[1].setScreen(0);
            Display.getDisplay(midlet).setCurrent(midlet.gameCanvas);
        }
    }
    
    public final void saveScores() {
        int temp = currentScore;
        String tempName = midlet.playerName;
        // The score bubbles down the descending list, with its name carried alongside. For scores
        // 50,40,30,20,10 and a new 35, slot 2 takes 35, 30 moves to slot 3, 20 to slot 4, and 10
        // drops off. Because the test is strict, a tied score lands after the existing equal one.
        for(int counter = 0; counter < 5; counter++) {
            // insert the current score into the sorted top five list
            if(midlet.topScores[counter] < temp) {
                int itemp = midlet.topScores[counter];
                midlet.topScores[counter] = temp;
                temp = itemp;
                String s = midlet.topNames[counter];
                midlet.topNames[counter] = tempName;
                tempName = s;
            }
        }
        // top five names and scores, then player name, email and country, joined by marker characters
        recTemp = midlet.topNames[0] + "@" + midlet.topScores[0] + "/" +
                midlet.topNames[1] + "*" + midlet.topScores[1] + "~" +
                midlet.topNames[2] + "^" + midlet.topScores[2] + "(" +
                midlet.topNames[3] + ")" + midlet.topScores[3] + "!" +
                midlet.topNames[4] + "#" + midlet.topScores[4] + "%" +
                midlet.playerName + "&" + midlet.playerEmail + "$" +
                midlet.playerCountry + "+";
        // writeUTF stores a two-byte length followed by modified UTF-8, which loadScores reads
        // back with readUTF. An encoding error becomes a RecordStoreException so that one handler
        // covers both failures.
        try {
            
            ByteArrayOutputStream r = null;
            DataOutputStream d = null;
            byte[] b;
            
            try {
                r = new ByteArrayOutputStream();
                
                d = new DataOutputStream(r);
                
                d.writeUTF(recTemp);
                
                b = r.toByteArray();
                d.close();
            } catch (java.io.IOException e) {
                throw new RecordStoreException();
            }
            
            scoreStore = RecordStore.openRecordStore("_BurgerJoint", true);
            
            // Overwrites record 1 in place. If loadScores has not created that record yet,
            // setRecord throws into the handler below.
            scoreStore.setRecord(1,b,0,b.length);
            
            closeRecordStore();
        } catch (RecordStoreException e) {
            System.out.println("xxxxxxxxx");
        }
    }
    private void submitOnline(){
        append("Please wait while retrieving online scores...");
        
        try {
            // Spaces in the name and country become underscores, and the score and the fixed
            // series value are sent as query parameters.
            String url =  "http://www.gamescores.example/backend/scoresubmission.asp?game=BurgerJoint&name="+midlet.playerName.replace(' ','_')+"&score="+currentScore+"&series="+"N60"+"&email="+midlet.playerEmail+"&country="+midlet.playerCountry.replace(' ','_');
            hConnection = (HttpConnection)Connector.open(url);
            // getResponseCode sends the request and waits for the reply, and the response body is
            // never read.
            hConnection.getResponseCode();	//blocking call
            
            // On success the form is emptied and OK removed, which leaves only Cancel so the score
            // cannot be sent twice.
            while (size()>0) {
                delete(size()-1);
            }
            removeCommand(cmdOK);
        } catch (Exception e) {
            e.printStackTrace();
            while (size()>=1) {
                delete(size()-1);
            }
            append("Connection Failed\n");
        }
        // Runs after either outcome, so the score is kept locally even when the server could not
        // be reached.
        saveScores();
    }
    
    public static void loadScores() {
        
        try {
            scoreStore = RecordStore.openRecordStore("_BurgerJoint", true);
            // An empty store gets a default record, which becomes record 1 because record IDs
            // start at 1.
            if (scoreStore.getNumRecords() == 0) {
                
                ByteArrayOutputStream r = null;
                DataOutputStream d = null;
                byte[] b;
                try {
                    try {
                        r = new ByteArrayOutputStream();
                        d = new DataOutputStream(r);
                        
                        // Uses the same marker layout that saveScores builds, with single-letter
                        // names, zero scores and empty player fields.
                        recTemp = "A@0/B*0~C^0(D)0!E#0%&$+";
                        d.writeUTF(recTemp);
                        b = r.toByteArray();
                        d.close();
                        
                        
                    } catch (IOException e) {
                        System.out.println(e);
                        throw new RecordStoreException();
                        
                    }
                    
                    scoreStore.addRecord(b,0,b.length);
                } catch (RecordStoreException e) {
                    // Closing here and again at the end does no harm, because closeRecordStore
                    // nulls the field after the first close.
                    closeRecordStore();
                    System.out.println(e);
                    
                }
            } else {
                byte[] results = scoreStore.getRecord(1);
                // getRecord returns null for a record with no data, and in that case recTemp keeps
                // its previous value.
                if (results != null) {
                    
                    DataInputStream d = null;
                    try {
                        ByteArrayInputStream r = null;
                        r = new ByteArrayInputStream(results);
                        d = new DataInputStream(r);
                        recTemp = d.readUTF();
                        d.close();
                        // An empty stored string falls back to the default layout.
                        if (recTemp.equals("")) {
                            recTemp = "A@0/B*0~C^0(D)0!E#0%&$+";
                        }
                    } catch (IOException e) {;}
                    
                }
            }
        } catch (RecordStoreException e) {
            System.out.println(e);
        }
        
        closeRecordStore();
    }
    
    private static void closeRecordStore() {
        // The null check makes repeated calls do nothing. Close errors are ignored, and the field
        // is cleared regardless.
        if (scoreStore != null) {
            try {
                scoreStore.closeRecordStore();
            } catch (RecordStoreException e) {}
            scoreStore = null;
        }
    }
}
