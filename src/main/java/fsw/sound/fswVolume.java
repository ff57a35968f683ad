/*
 * Keeps volume and mute settings as static fields and copies them to and from a libGDX Preferences
 * store. load replaces the defaults with stored values, and save persists the current ones.
 */
package fsw.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class fswVolume
{
    public static float sfxVolume   = 0.65f;
    public static float musicVolume = 0.2f;
    public static float voiceVolume = 1;

    public static float sfxMute   = 1;
    public static float musicMute = 1;

    /**
     * All five keys are read only when sfxVolume exists, so the defaults stay on first run. A
     * store holding sfxVolume but missing another key gives 0 for that key, the Preferences
     * default.
     */
    public static void load()
    {
        Preferences settings = Gdx.app.getPreferences("elven_solitaire_sound");

        if (settings.contains("sfxVolume"))
        {
            sfxVolume = settings.getFloat("sfxVolume");
            musicVolume = settings.getFloat("musicVolume");
            voiceVolume = settings.getFloat("voiceVolume");
            sfxMute = settings.getFloat("sfxMute");
            musicMute = settings.getFloat("musicMute");
        }

        settings.flush();
    }

    /**
     * flush writes the values to persistent storage; until then they may not survive a restart.
     */
    public static void save()
    {
        Preferences settings = Gdx.app.getPreferences("elven_solitaire_sound");
        settings.putFloat("sfxVolume", sfxVolume);
        settings.putFloat("musicVolume", musicVolume);
        settings.putFloat("voiceVolume", voiceVolume);
        settings.putFloat("sfxMute", sfxMute);
        settings.putFloat("musicMute", musicMute);
        settings.flush();
    }
}
