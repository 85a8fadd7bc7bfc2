/*
 * Small wrappers around MIDP record stores and resource loading. Each store method opens the named
 * store, performs one operation and closes it, turning any exception into a return value: false,
 * -1, or a one-byte array holding -1. Only createRecordStore creates a store; the others open with
 * creation off and so fail on a missing store.
 */
import java.io.DataInputStream;
import java.io.InputStream;

import javax.microedition.rms.RecordStore;

public final class RecordStoreUtil 
{
    public static boolean createRecordStore(String name) 
    {
        try 
        {
            // Opening with create true makes the store when it is absent; an existing store is
            // just opened and closed.
            RecordStore.openRecordStore(name, true).closeRecordStore();
            return true;
        } 
        catch(Exception ex) 
        {
            return false;
        }
    }
    
    public static boolean recordStoreExists(String name) 
    {
        try 
        {
            // Opening without create throws for a missing store, which becomes false.
            RecordStore.openRecordStore(name, false).closeRecordStore();
            return true;
        } 
        catch(Exception ex) 
        {
            return false;
        }
    }
    
    public static int addRecord(String name, byte[] data) 
    {
        int recordId = -1; 
        RecordStore store = null; 
        try 
        {
            store = RecordStore.openRecordStore(name, false);
            recordId = store.addRecord(data, 0, data.length);
            store.closeRecordStore();
            return recordId;
        } 
        catch(Exception ex) 
        {
            // recordId is set before the close, so if only closing fails the caller still gets the
            // new id. It stays -1 when the store is missing or the add fails.
            closeRecordStore(store);
            return recordId;
        }
    }
    
    public static boolean setRecord(String name, int recordId, byte[] data) 
    {
        RecordStore store = null; 
        try 
        {
            store = RecordStore.openRecordStore(name, false);
            // Replaces the data of an existing record id; a missing id or store gives false.
            store.setRecord(recordId, data, 0, data.length);
            store.closeRecordStore();
            return true;
        } 
        catch(Exception ex) 
        {
            closeRecordStore(store);
            return false;
        }
    }
    
    public static int getRecordCount(String name) 
    {
        try 
        {
            RecordStore store = RecordStore.openRecordStore(name, false);
            int count = store.getNumRecords();
            store.closeRecordStore();
            return count;
        } 
        catch(Exception ex) 
        {
            // -1 means the store could not be opened or counted, which stays distinct from a real
            // count of 0.
            return -1;
        }
    }
    
    public static byte[] readRecord(String name, int recordId) 
    {
        RecordStore store = null; 
        try 
        {
            store = RecordStore.openRecordStore(name, false);
            byte[] data = new byte[store.getRecordSize(recordId)];
            store.getRecord(recordId, data, 0);
            store.closeRecordStore();
            return data;
        } 
        catch(Exception ex) 
        {
            closeRecordStore(store);
            // Failure returns a one-byte array holding -1, never null.
            return new byte[]{-1};
        }
    }
    
    /**
     * Closes a store that a failed call left open; a store that is null or closed already stays
     * as it is.
     */
    private static void closeRecordStore(RecordStore store) 
    {
        try 
        {
            if(store != null) 
                store.closeRecordStore();
        } 
        catch(Exception ex) 
        {
        }
    }
    
    public static DataInputStream openResource(String path) 
    {
        try 
        {
            InputStream stream = path.getClass().getResourceAsStream(path);
            // Returns null when the resource is absent or the lookup throws.
            return stream == null ? null : new DataInputStream(stream);
        } 
        catch(Exception ex) 
        {
            return null;
        }
    }
}
