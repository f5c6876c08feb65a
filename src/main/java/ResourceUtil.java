/*
 * Static helpers for a shared Random, for loading a prepared audio Player from a bundled resource,
 * and for downloading an HTTP response and splitting it into strings at a delimiter.
 */
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.HttpConnection;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class ResourceUtil {
    
    public static Random random = new Random();
    
    public static Player loadPlayer(String filename){
        
        Player p = null;
        
        InputStream in =	new Object().getClass().
                getResourceAsStream( filename );
        try{
            
            // The content type comes from the last four characters of the name: .mid gives
            // audio/midi and .wav gives audio/x-wav.
            if (filename.substring(filename.length()-4,filename.length()).equals(".mid"))
                p=Manager.createPlayer(in,"audio/midi");
            else if (filename.substring(filename.length()-4,filename.length()).equals(".wav"))
                p=Manager.createPlayer(in,"audio/x-wav");
            // Realizing and prefetching up front acquires the media resources, so later start
            // calls have less delay. On an I/O or media error the trace is printed and the player
            // is still returned, possibly unprepared.
            p.realize();
            p.prefetch();
        }
        catch(IOException ex){
            ex.printStackTrace();
        }
        catch(MediaException ex){
            ex.printStackTrace();
        }
        
        
        return p;
    }
    
    public static String[] fetchDelimited(String url, String delimiter){
        
        HttpConnection c = null;
        InputStream	is = null;
        StringBuffer b = null;
        
        Vector v = new Vector();
        
        try {
            c = (HttpConnection) Connector.open(url);
            
            is = c.openInputStream();
            
            b = new StringBuffer();
            int ch;
            // Each byte read becomes one char directly, and after every char the buffer is checked
            // for the delimiter, which is cut off before the piece is stored. For example, "a;b;c"
            // with ";" yields a, b and c, and "a;;b" yields an empty middle piece.
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
                if(b.toString().endsWith(delimiter)){
                    b.delete(b.length()-delimiter.length(),b.length());
                    v.addElement(b);
                    b = new StringBuffer();
                }
            }
            // Text after the last delimiter is kept, but a trailing delimiter adds no empty piece.
            if(b.length()!=0){
                v.addElement(b);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A connect or read failure returns null rather than the pieces gathered so far.
            return null;
        } finally {
            try {
                c.close();	//close the socket and clean up
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        
        String[] topScores = new String[v.size()];
        for (int a = 0; a < topScores.length; a++) {
            topScores[a] = ((StringBuffer) v.elementAt(a)).toString();
        }
        
        return topScores;
    }
}
