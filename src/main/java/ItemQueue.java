/*
 * Keeps up to ten Walker references in insertion order, adding at the tail and removing from the
 * head by shifting the array down, and resets each Walker that moves forward to state 0. A static
 * helper reads a single int from record 2 of a named record store, and creates a zeroed record
 * when record 2 is absent.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class ItemQueue {
    
    private Walker[] items; //array that contains the items
    private int count;	//number of items currently in the queue
    private int capacity;  //number of items the queue can currently store
    
    
    /**
     * The array is sized at ten slots, and count starts at zero by default.
     */
    public ItemQueue(int initialCapacity){
        capacity = 10;
        items = new Walker[capacity];
    }
    
    
    /**
     * When all slots are filled, the item is not stored and the caller is not told.
     */
    public final void add(Walker item){
        if (count != capacity) {
            items[ count ] = item;
            count ++;
            
        }
    }
    
    
    public final void removeFirst(){
        // With items A, B, C, slot 0 gets B and slot 1 gets C, both set to state 0, and every
        // later slot receives null.
        for (int c = 0; c < capacity-1; c++) {
            items[c] = items[c+1];
            if (items[c]!=null) {
                items[c].setState(0);
            }
        }
        items[capacity-1]=null;
        count--;
    }
    
    public final int size() {
        return count;
    }
    
    public final Walker get(int index){
        
        // An empty queue returns null for any index, while a non-empty queue throws for indexes at
        // or beyond count.
        if (count == 0) {
            return null;
        }
        
        if (index<count) {
            return items[index];
        }
        
        else {
            throw new IndexOutOfBoundsException();
        }
        
    }
    
    private ItemQueue(){
    }
    
    
    public static int loadIntFromStore(String store, int offset) throws RecordStoreException {
        int value = 0;
        RecordStore rs = RecordStore.openRecordStore(store, true);
        byte[] results = null;
        try {
            results = rs.getRecord(2);
        } catch (InvalidRecordIDException e) {
            byte[] b = new byte[4];
            rs.addRecord(b,0,b.length);
            return 0;
        }
        try {
            ByteArrayInputStream b = null;
            DataInputStream d = null;
            b = new ByteArrayInputStream(results);
            d = new DataInputStream(b);
            value = d.readInt();
            d.close();
            b.close();
        } catch (IOException e) {
            
        }
        rs.closeRecordStore();
        return value;
    }
    
}
