/*
 * Holds one registered sound's name, asset path, gain and lazily fetched Sound. It also keeps a
 * replay cooldown and, for stepped entries, a cycling counter that fswSound uses to pick numbered
 * variants.
 */
package fsw.sound;

import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Sound;

public class fswSoundData
{
    public String  songName;
    public String  assetName;
    public float   volume;
    public Sound   sound;
    public boolean loaded;

    /**
     * Seconds left before canPlay allows another play; update keeps lowering it below zero, which
     * still counts as ready.
     */
    private float   playAgainIn = 0;
    private int     startIndex  = 0;
    private int     endIndex    = 0;
    private int     stepIndex   = 0;
    private boolean bSteppedSound = false;

    public fswSoundData(String name, String asset, float vol, AssetManager assetMan)
    {
        songName = name;
        assetName = asset;
        volume = vol;
        loaded = false;
        sound = null;
    }

    public void initStepped(int start, int end)
    {
        startIndex      = start;
        endIndex        = end;
        stepIndex       = start;
        bSteppedSound   = true;
    }

    public boolean isStepped()
    {
        return bSteppedSound;
    }

    public void update(float delta)
    {
        playAgainIn -= delta;
    }

    public boolean canPlay()
    {
        return (playAgainIn <= 0);
    }

    public void setPlayAgainIn(float amount)
    {
        playAgainIn = amount;
    }

    /**
     * Returns the current index and then advances, wrapping past endIndex to startIndex: with
     * start 1 and end 3, successive calls give 1, 2, 3, 1.
     */
    public String step()
    {
        int step = stepIndex;
        stepIndex++;
        if(stepIndex > endIndex)
        {
            stepIndex = startIndex;
        }

        return String.valueOf(step);
    }
}
