package src.io;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.Gdx;

import src.data.cPlayerData;

/**
 * Sends "FI_"-prefixed analytics events only while the player still counts as a fresh install.
 */
public class cFreshInstallLogger
{
    public static cFreshInstallLogger instance;
    
    private long lastCheckTime=0;
    private boolean bLastCheckResult;
    
    public cFreshInstallLogger()
    {
        // Every construction replaces the shared instance. getInstance() only builds one when none
        // exists.
        instance = this;
        
        bLastCheckResult = true;
        lastCheckTime=0;
        
        //Perform an initial check if we are fresh install
        checkIfFreshInstall();
    }
    
    public static cFreshInstallLogger getInstance()
    {
        if (instance == null)
            instance = new cFreshInstallLogger();
        
        return instance;
    }
    
    private boolean checkIfFreshInstall()
    {
        //already checked and found we're not a fresh install, return false
        if(!bLastCheckResult)
            return false;
        
        //Check if game player data is flagged as fresh install
        if (!cPlayerData.getBoolean("fresh_install", true))
            return false;
        
        //only query the instant games info if more than 0.5 seconds passed since the last recorded check
        if(System.currentTimeMillis()-lastCheckTime > 500)
        {
            if(!cMain.thisPtr.fbInstantGames.isFreshInstall())
            {
                bLastCheckResult = false;
                lastCheckTime = System.currentTimeMillis();
                
                //set a flag in the player data to avoid further checks
                if(!bLastCheckResult)
                {
                    Gdx.app.log("FRESHINSTALL", "Player is no longer considered a Fresh Install, setting flag in player data.");
                    cPlayerData.setBoolean("fresh_install", false);
                }
            }
        }
        
        return bLastCheckResult;
    }
    
    public void logFreshInstallEvent(String event)
    {
        //FI stands for FreshInstall
        if(checkIfFreshInstall())
        {
            String fiEvent = "FI_"+event;
            
            // Longer names are cut to 37 characters plus "...". For example, a 45-character name
            // becomes 40 characters.
            if(fiEvent.length() > 39)
                fiEvent = fiEvent.substring(0, 37)+"...";
            
            Gdx.app.log("FRESHINSTALL", "Player is a fresh install, logging event: "+fiEvent);
            cMain.thisPtr.fbInstantGames.logFirebaseEvent(fiEvent);
            
            //If we log the first level play, set to not fresh install
            if(event.equals("PlayFirstLevel")){
                // This only clears the in-memory flag. The "fresh_install" entry in player data is
                // not written here.
                bLastCheckResult = false;
            }
        }
    }
}
