package src.data;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.files.FileHandle;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Simple file based state saving, with a passed save name to allow for saving multiple types of data
 * from the same object / char studio.
 */
public class CustomPreferences implements Preferences
{

    /// Values for our one time flags
    private HashMap<String, ? super Object> playerData;

    /**
     * This only blocks flush(). load() still reads the saved file.
     */
    private AtomicBoolean bDisabled;

    private AtomicBoolean bDataReady  = new AtomicBoolean(false);

    private AtomicBoolean bLoadError = new AtomicBoolean(false);

    // The default save data in the ChristmasSweeper
    private Preferences _oldData;

    //Name of our new save data
    private String newSaveName;

    /// Constructor
    public CustomPreferences(String saveName, boolean bDisableSaving)
    {
        // Loading starts on a background thread here. Reads, puts and flush wait until it ends.
        bDisabled = new AtomicBoolean(bDisableSaving);

        // Possible to copy over the old data
        newSaveName = saveName + "_v2";

        // Original save data given from gdx
        _oldData = Gdx.app.getPreferences(saveName);

        // Player data to be queried for
        playerData = new HashMap<String, Object>();

        // start loading in the custom data from the file
        this.load();

    }


    /// Set a one time flag to be remembered
    public Preferences putBoolean(String key, boolean valIn)
    {
        synchronized(playerData){
            playerData.put(key, Boolean.valueOf(valIn));
        }

        return this;
    }

    /// Set a one time flag to be remembered
    public Preferences putInteger(String key, int valIn) {
        synchronized(playerData){
            playerData.put(key, Integer.valueOf(valIn));
        }

        return this;
    }

    /// Set a one time flag to be remembered
    public Preferences putLong(String key, long valIn) {
        synchronized(playerData){
            playerData.put(key, valIn);
        }

        return this;
    }

    /// Set a one time flag to be remembered
    public Preferences putFloat(String key, float valIn) {
        synchronized(playerData){
            playerData.put(key, valIn);
        }

        return this;
    }

    /// Set a one time flag to be remembered
    public Preferences putString(String key, String valIn) {
        synchronized(playerData){
            // String.valueOf turns a null argument into the text "null", so null is never stored.
            playerData.put(key, String.valueOf(valIn));
        }

        return this;
    }

    /// Query a one time flag
    public boolean getBoolean(String key)
    {
        synchronized(playerData){
            // If already cached once get it and cache it and return
            if(playerData.containsKey(key))
            {
                // A key must be read with the type it was written with. For example, a key stored
                // by putInteger and read by getLong throws ClassCastException.
                return (boolean)playerData.get(key);
            }
            // If opposed to have cached we we use it, and cache it
            else if(_oldData.contains(key))
            {
                boolean isOn = _oldData.getBoolean(key);
                // The legacy value is copied into playerData. Later reads skip the old store, and
                // the next flush writes the value to the new file.
                playerData.put(key, isOn);
                return isOn;
            }
        }
        // Missing keys read as false, 0, 0L, 0.0f or "" in the getters below.
        return false;
    }

    /// Query a one time flag
    public int getInteger(String key) {

        synchronized(playerData){
            // If already cached once get it and cache it and return
            if(playerData.containsKey(key))
            {
                return (int)playerData.get(key);
            }
            // If opposed to have cached we we use it, and cache it
            else if(_oldData.contains(key))
            {
                int value = _oldData.getInteger(key);
                playerData.put(key, value);
                return value;
            }
        }

        return 0;
    }

    /// Query a one time flag
    public long getLong(String key) {
        synchronized(playerData){
            // If already cached once get it and cache it and return
            if(playerData.containsKey(key))
            {
                return (long)playerData.get(key);
            }
            // If opposed to have cached we we use it, and cache it
            else if(_oldData.contains(key))
            {
                long value = _oldData.getLong(key);
                playerData.put(key, value);
                return value;
            }
        }

        return 0L;
    }

    /// Query a one time flag
    public float getFloat(String key) {
        synchronized(playerData){
            // If already cached once get it and cache it and return
            if(playerData.containsKey(key))
            {
                return (float)playerData.get(key);
            }
            // If opposed to have cached we we use it, and cache it
            else if(_oldData.contains(key))
            {
                float value = _oldData.getFloat(key);
                playerData.put(key, value);
                return value;
            }
        }

        return 0.0f;
    }

    /// Query a one time flag
    public String getString(String key) {
        synchronized(playerData){
            // If already cached once get it and cache it and return
            if(playerData.containsKey(key))
            {
                return (String)playerData.get(key);
            }
            // If opposed to have cached we we use it, and cache it
            else if(_oldData.contains(key))
            {
                String s = _oldData.getString(key);
                playerData.put(key, s);
                return s;
            }
        }
        return "";
    }

    /// Query a one time flag, with a default value (set to default if no value set already)
    public boolean getBoolean(String key, boolean defValue) {
        synchronized(playerData){
            // If neither container holds something by this key, cache and return default setting
            if(!playerData.containsKey(key) &&  !_oldData.contains(key))
            {
                // The default is stored, not just returned. A later call with another default gets
                // this first value, and flush saves it.
                this.putBoolean(key,defValue);
                return defValue;
            }
        }
        // This runs outside the lock, so another thread may change the key between the check and
        // this read.
        return this.getBoolean(key);
    }

    /// Query a one time flag, with a default value (set to default if no value set already)
    public int getInteger(String key, int defValue) {
        synchronized(playerData){
            // If not in custom container AND not in original one, set and cache this new setting
            if(!playerData.containsKey(key) &&  !_oldData.contains(key))
            {
                this.putInteger(key,defValue);
                return defValue;
            }
        }
        return this.getInteger(key);
    }

    /// Query a one time flag, with a default value (set to default if no value set already)
    public long getLong(String key, long defValue) {
        // If not in custom container AND not in original one, set and cache this new setting
        synchronized(playerData){
            if(!playerData.containsKey(key) &&  !_oldData.contains(key))
            {
                this.putLong(key, defValue);
                return defValue;
            }
        }
        return this.getLong(key);
    }

    /// Query a one time flag, with a default value (set to default if no value set already)
    public float getFloat(String key, float defValue) {
        synchronized(playerData){
            // If not in custom container AND not in original one, set and cache this new setting
            if(!playerData.containsKey(key) &&  !_oldData.contains(key))
            {
                this.putFloat(key, defValue);
                return defValue;
            }
        }
        return this.getFloat(key);
    }

    /// Query a one time flag, with a default value (set to default if no value set already)
    public String getString(String key, String defValue) {
        synchronized(playerData){
            // If not in custom container AND not in original one, set and cache this new setting
            if(!playerData.containsKey(key) &&  !_oldData.contains(key))
            {
                this.putString(key, defValue);
                return defValue;
            }
        }

        return this.getString(key);
    }

    /// Test if a flag exists
    public boolean contains(String key) {
        synchronized(playerData){
            return (playerData.containsKey(key)) || _oldData.contains(key);
        }

    }

    /// Remove a one time flag
    public void remove(String key) {
        synchronized(playerData){
            // The key is removed from both stores, so the legacy value cannot come back through
            // the fallback in the getters.
            if(playerData.containsKey(key))
            {
                playerData.remove(key);
            }
            if(_oldData.contains(key))
            {
                _oldData.remove(key);
            }
        }

        return;
    }

    /// Not implemented, leaves all data untouched
    public void clear() {

    }

    /// A snapshot of all the data, the saved values over the original ones
    public Map<String, ?> get() {

        Map<String, Object> all = new HashMap<String, Object>(_oldData.get());
        all.putAll(customClone());
        return all;

    }

    /// Not supported, always returns null
    public Preferences put( Map<String, ?> vals ) {

        return null;

    }

    /// Ping if our load function has returned or not
    public boolean isReady() {

        return bDataReady.get();

    }

    /**
     * @return True if user is unable to load the file for a specified reason (Serialization Id doesn't match, or other error).
     */
    public boolean isLoadError() { return bLoadError.get(); }

    /// Load up our data from the current hard drive
    private void load() {

        // The whole read holds the playerData lock, and this waits until the loader holds it, so
        // getters, puts and flush, which take the same lock, wait until the read ends.
        final Semaphore locked = new Semaphore(0);
        Thread t = new Thread(new Runnable() {

            public void run() {
                synchronized (playerData) {
                    locked.release();

                    FileHandle fileReader;

                    fileReader = Gdx.files.local(newSaveName + ".obj");

                    ObjectInputStream objReader = null;

                    // With no save file the map stays empty, and the data is still marked ready.
                    if (fileReader != null && fileReader.exists()) {

                        //Prepare our hashmap to be populated
                        HashMap<String,? super Object> tempMap;

                        Gdx.app.log("SAVE_DATA", "Read File Start: " + System.currentTimeMillis());

                        byte[] dataBackIn = fileReader.readBytes();

                        Gdx.app.log("SAVE_DATA", "Read File End: " + System.currentTimeMillis());


                        if(dataBackIn != null)
                        {

                            ByteArrayInputStream byteIn = new ByteArrayInputStream(dataBackIn);

                            try {
                                objReader = new ObjectInputStream(byteIn);

                                // Sneaky cast, throws alot of warnings but should still work
                                Gdx.app.log("SAVE_DATA", "Read Object Start: " + System.currentTimeMillis());

                                // The cast is unchecked. A file holding something other than a
                                // HashMap fails here and sets bLoadError.
                                tempMap = (HashMap<String, ? super Object>) objReader.readObject();

                                Gdx.app.log("SAVE_DATA", "Read Object End  : " + System.currentTimeMillis());

                                // The values go into the same map, still empty here, so every
                                // thread keeps locking the one object.
                                playerData.putAll(tempMap);

                                objReader.close();

                                Gdx.app.log("PREFERENCES", "Loading player save data.");
                            } catch (EOFException ex) {
                                bLoadError.set(true);
                            } catch (ClassNotFoundException cls) {
                                bLoadError.set(true);
                                // Class, IO and other failures all set bLoadError and keep the
                                // empty map. The next flush will overwrite the unreadable file.
                                cMain.thisPtr.fbInstantGames.logException(cls); 
                                cls.printStackTrace();
                            } catch (IOException ioe) {
                                bLoadError.set(true);
                                cMain.thisPtr.fbInstantGames.logException(ioe);
                                ioe.printStackTrace();
                            } catch (Exception exc){
                                bLoadError.set(true);
                                cMain.thisPtr.fbInstantGames.logException(exc);
                                exc.printStackTrace();
                            }
                            finally {

                                try {
                                    byteIn.close();
                                } catch (Exception exc) {

                                }
                            }
                        }
                    }
                    // This is reached on every path, errors included. isReady() means loading
                    // finished, not that it succeeded, so also check isLoadError().
                    bDataReady.set(true);
                }

                Gdx.app.log("SAVE_DATA", "***RELEASED SYNC***");
            }
        });
        t.setName("CustomPreferences-Loader");
        t.start();
        locked.acquireUninterruptibly();

        return;

    }

    /// Create a shallow copy of the player data
    private HashMap<String, ? super Object> customClone()
    {
        // Only keys and value references are copied. The stored Booleans, numbers and Strings are
        // immutable.
        HashMap<String, ? super Object> result = new HashMap<String, Object>();
        synchronized(playerData){
            for(String key : playerData.keySet())
            {
                result.put(key,playerData.get(key));
            }

            return result;
        }
    }

    /// Save out our hashmap
    public void flush() {

        // Debug
        if(bDisabled.get()){
            // With saving disabled, changes live only in memory for this session.
            System.out.println("Saving & Loading disabled");
            return;
        }

        // Each flush starts its own thread. Flushes take turns on the lock, so the file ends up
        // with whichever thread writes last.
        Thread t = new Thread(new Runnable() {

            /// Save the current preferences data out to a local file
            public void run() {


                // Holding the lock while serializing stops puts from changing the map mid-write.
                synchronized (playerData) {

                    // Keys removed from the old store stay removed after a restart.
                    _oldData.flush();

                    FileHandle fileWriter;

                    fileWriter = Gdx.files.local(newSaveName + ".obj");

                    ObjectOutputStream objstream = null;
                    ByteArrayOutputStream bs = null;

                    if (fileWriter != null) {

                        System.out.println(fileWriter.file().getAbsolutePath());
                        System.out.println(fileWriter.file().getAbsoluteFile());

                        bs = new ByteArrayOutputStream();

                        try {
                            objstream = new ObjectOutputStream(bs);
                            //Don't use custom clone, the player data is written out directly

                            Gdx.app.log("SAVE_DATA", "Write Object Start: " + System.currentTimeMillis());
                            objstream.writeObject(playerData);

                            Gdx.app.log("SAVE_DATA", "Write Object End: " + System.currentTimeMillis());


                        } catch (Exception e) {
                            cMain.thisPtr.fbInstantGames.logException(e);
                            // If serialization fails, nothing is written and the previous save
                            // file is left as it was.
                            objstream = null;
                        }

                        if (objstream != null) {
                            Gdx.app.log("PREFERENCES", "Saving out player save data.");

                            Gdx.app.log("SAVE_DATA", "Write File Start: " + System.currentTimeMillis());

                            // The bytes are built in memory first, then written with append false
                            // to replace the whole file.
                            fileWriter.writeBytes(bs.toByteArray(), false);

                            Gdx.app.log("SAVE_DATA", "Write File End: " + System.currentTimeMillis());

                        }
                    }
                }
            }

        });
        t.setName("CustomPreferences-Flush");
        t.start();

    }

}
