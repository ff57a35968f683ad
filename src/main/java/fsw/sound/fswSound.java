/*
 * Plays named sound effects and music through a libGDX AssetManager, exposed as a singleton in
 * thisPtr with static wrappers that forward to it. The constructor queues every asset for loading
 * and keeps names and soundData as parallel arrays, so one index addresses both. Effect requests
 * go into per-frame play lists that doFinalFramePlay drains, so it must be called each frame after
 * the playSound calls. update must also run every frame to tick cooldowns, fire delayed effects
 * and retry music that could not start. One Music track is tracked as current and restarted when
 * it completes.
 */
package fsw.sound;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.utils.Array;

import fsw.utils.fswCallback;

public class fswSound implements Music.OnCompletionListener
{
    private AssetManager  assets;
    /**
     * Lower-cased lookup keys; entry i here and entry i of soundData describe the same sound, so
     * both must be appended together.
     */
    private Array<String> names;
    private Array<String> originalNames;
    /**
     * These three arrays are parallel per-frame queues that playSound fills and doFinalFramePlay
     * empties.
     */
    private Array<String> playList;
    private Array<Number> playVolumes;
    private Array<Boolean> playLooped;

    private Array<fswSoundData> soundData;
    /**
     * Pool of delayed-effect slots; a slot is free when its delay is zero or less.
     */
    private Array<delayData>    delay;

    /**
     * Global gains applied when a track or effect is played.
     */
    public static float musicVolumeMult;
    public static float sfxVolumeMult;

    /**
     * Base that updateMusicVolume rescales by the multiplier.
     */
    private float currentMusicBaseVolume = 0.15f;

    private Music currentMusic = null;

    private fswCallback musicCompleteCallback;

    private fswCallback musicStartedCallback;

    /**
     * Track that playMusic failed to start; update retries it, and an empty string means nothing
     * is pending.
     */
    private String onLoadPlayMusicName   = "";
    private float  onLoadPlayMusicVolume = 1;

    /**
     * Created once by init and cleared by dispose.
     */
    public static fswSound thisPtr;

    public Array<String> getOriginalSoundNames()
    {
        return originalNames;
    }

    public void setOriginalSoundName(int index, String name)
    {
        originalNames.set(index, name);
    }

    /**
     * Looks the name up case-insensitively and asks the asset manager about its stored path;
     * unknown names give false.
     */
    public boolean isSoundLoaded(String name)
    {
        int idx = names.indexOf(name.toLowerCase(), false);

        if (idx != -1)
        {
            return (assets.isLoaded(soundData.get(idx).assetName));
        }

        return false;
    }

    /**
     * Acts only on a name whose current asset is loaded. It unloads that asset, queues the new
     * path for loading as Music, and points every entry whose songName equals name exactly at the
     * new path. The new asset is only queued, so it becomes usable once the asset manager has
     * finished loading it.
     */
    public boolean reloadSound(String name, String path)
    {
        boolean res = false;
        if (isSoundLoaded(name))
        {
            int idx = names.indexOf(name.toLowerCase(), false);
            assets.unload(soundData.get(idx).assetName);

            assets.load(path, Music.class);

            Gdx.app.log("MUSIC", "Reloaded sound: " + soundData.get(idx).assetName + " to " + path);

            // set new asset files
            for (int i = 0; i < soundData.size; i++)
            {
                fswSoundData data = soundData.get(i);
                if (data.songName.equals(name))
                {
                    data.assetName = path;
                }
            }

            res = true;
        }
        else
        {
            res = false;
        }

        return res;
    }

    /**
     * soundFiles holds pairs: a file name followed by its volume as a decimal string, e.g. click,
     * 0.5, menuMusic, 1. Each name maps to sfx/NAME.mp3 and is loaded as Music when it contains
     * music in any case, otherwise as Sound. A volume that does not parse throws
     * NumberFormatException, and an odd-length array reads past its end on the last pair.
     */
    public fswSound(String[] soundFiles, AssetManager assetMan, fswCallback onMusicComplete, fswCallback onMusicStarted)
    {
        musicVolumeMult = 1;
        sfxVolumeMult = 1;

        assets = assetMan;

        int items = soundFiles.length;

        musicCompleteCallback = onMusicComplete;
        musicStartedCallback = onMusicStarted;

        playList = new Array<String>(20);
        playVolumes = new Array<Number>(20);
        playLooped = new Array<Boolean>(20);

        names = new Array<String>(items / 2);
        originalNames = new Array<String>(items / 2);
        soundData = new Array<fswSoundData>(items / 2);
        delay = new Array<delayData>(50);

        // The pool is filled up front so delayed requests only reuse slots and never grow it.
        for (int i = 0; i < 50; i++)
        {
            delay.add(new delayData());
        }

        for (int i = 0; i < items; i += 2)
        {
            if (soundFiles[i].indexOf("Music") != -1 || soundFiles[i].toLowerCase().indexOf("music") != -1)
            {
                assets.load("sfx/" + soundFiles[i] + ".mp3", Music.class);
            }
            else
            {
                assets.load("sfx/" + soundFiles[i] + ".mp3", Sound.class);
            }

            names.add(soundFiles[i].toLowerCase());

            // we will use these for reloading
            originalNames.add(soundFiles[i].toLowerCase());
            soundData.add(new fswSoundData(soundFiles[i], "sfx/" + soundFiles[i] + ".mp3", Float.valueOf(soundFiles[i + 1]), assets));
        }
    }

    public static void init(String[] soundFiles, AssetManager assets)
    {
        init(soundFiles, assets, null, null);
    }

    /**
     * A second call while an instance exists is ignored, along with its file list and callbacks.
     */
    public static void init(String[] soundFiles, AssetManager assets, fswCallback onMusicComplete, fswCallback onMusicStarted)
    {
        if (thisPtr == null)
        {
            thisPtr = new fswSound(soundFiles, assets, onMusicComplete, onMusicStarted);
        }
    }

    public static void setupSteppedSoundStatic(String baseSound, String ext, int start, int end)
    {
        if (thisPtr != null)
        {
            thisPtr.setupSteppedSound(baseSound, ext, start, end);
        }
    }

    /**
     * Registers a base name whose asset path is just ext and is never loaded itself. playSound
     * turns it into baseSound+start through baseSound+end in turn, and those names must already be
     * registered from soundFiles.
     */
    public void setupSteppedSound(String baseSound, String ext, int start, int end)
    {
        fswSoundData dat =  new fswSoundData(baseSound, ext, 1, assets);
        names.add(baseSound.toLowerCase());
        soundData.add(dat);

        dat.initStepped(start, end);
    }

    public static void updateStatic(float delta)
    {
        if (thisPtr != null)
        {
            thisPtr.update(delta);
        }
    }

    /**
     * Cooldowns tick first. Then each delayed effect whose timer crosses zero this frame is queued
     * through playSound with no cooldown, so the next doFinalFramePlay plays it.
     */
    public void update(float delta)
    {
        for (int i = 0; i < soundData.size; i++)
        {
            soundData.get(i).update(delta);
        }

        for (int i = 0; i < delay.size; i++)
        {
            delayData dat = delay.get(i);

            if (dat.delay > 0)
            {
                dat.delay -= delta;

                if (dat.delay <= 0)
                {
                    playSound(dat.sound, dat.volume);
                }
            }
        }

        // The pending name is cleared before the retry because playMusic stores it again on
        // failure, which keeps retrying once per update until the track plays.
        if (onLoadPlayMusicName.length() != 0)
        {
            String name = onLoadPlayMusicName;
            onLoadPlayMusicName = "";
            playMusic(name, onLoadPlayMusicVolume);
        }
    }

    public static void playSoundStatic(String name, float volume, float resetTime, boolean looped)
    {
        // so we don't crash on a failed load..
        if (thisPtr != null)
        {
            thisPtr.playSound(name, volume, resetTime, looped);
        }
    }

    public static void playSoundStatic(String name, float volume, float resetTime)
    {
        // so we don't crash on a failed load..
        if (thisPtr != null)
        {
            thisPtr.playSound(name, volume, resetTime);
        }
    }

    public void playSound(String name, float volume, float resetTime)
    {
        playSound(name, volume, resetTime, false);
    }

    /**
     * Queues an effect rather than playing it. A stepped base name becomes its next numbered
     * variant, and that variant's own cooldown and load state then apply. The Sound is fetched
     * from the asset manager the first time the asset is found loaded. Requests that are cooling
     * down or not loaded are dropped. resetTime starts the cooldown: 0.1 blocks that entry until
     * update has subtracted 0.1 seconds.
     */
    public void playSound(String name, float volume, float resetTime, boolean looped)
    {
        int idx = names.indexOf(name.toLowerCase(), false);

        if (idx != -1)
        {
            fswSoundData dat = soundData.get(idx);

            if (dat != null)
            {
                if (dat.isStepped())
                {
                    // need a stepped name
                    name += dat.step();

                    // get new index name because steps are stored in a different spot in the data
                    idx = names.indexOf(name.toLowerCase(), false);

                    if (idx == -1)
                    {
                        // this didn't exist.
                        return;
                    }

                    dat = soundData.get(idx);
                }

                if (dat.sound == null && assets.isLoaded(dat.assetName))
                {
                    dat.sound = assets.get(dat.assetName, Sound.class);
                    dat.loaded = true;
                }

                if (dat.canPlay() && dat.loaded)
                {
                    // Matches on the name as given, case-sensitively, so repeated requests in one
                    // frame become one playback with summed volume.
                    int playIdx = playList.indexOf(name, false);

                    if (playIdx == -1)
                    {
                        playList.add(name);
                        playVolumes.add(volume);
                        playLooped.add(looped);
                    }
                    else
                    {
                        // Repeat match1 requests within a frame keep the first volume instead of
                        // adding to it.
                        if (!name.equals("match1"))
                        {
                            // we're just increasing the volume on the sounds :D
                            playVolumes.set(playIdx, playVolumes.get(playIdx).floatValue() + volume);
                        }
                    }

                    dat.setPlayAgainIn(resetTime);
                }
            }
        }
    }

    /**
     * Plays everything queued since the last call, then empties the queues. The final volume is
     * the summed request volume times the entry's volume times sfxVolumeMult, capped at 0.9. On an
     * entry of 0.8, two requests of 0.5 give 0.8, while three give 1.2, which is capped to 0.9.
     */
    public void doFinalFramePlay()
    {
        // if statements to help avoid crashes if sounds are not loaded
        for (int i = 0; i < playList.size; i++)
        {
            int idx = names.indexOf(playList.get(i).toLowerCase(), false);

            if (idx != -1)
            {
                fswSoundData dat = soundData.get(idx);

                if (dat.loaded)
                {
                    // this allows us to increase the volume of stacked sounds, but maintain the relative level between each sound
                    float vol = playVolumes.get(i).floatValue() * dat.volume * sfxVolumeMult;

                    if (vol > 0.9f)
                    {
                        vol = 0.9f;
                    }

                    // play it
                    long id = dat.sound.play(vol);

                    // Effects with typing in their name loop just like looped requests and keep
                    // playing until stopSfx.
                    if (playList.get(i).toLowerCase().indexOf("typing") != -1 || playLooped.get(i).booleanValue())
                    {
                        dat.sound.setLooping(id, true);
                    }
                }
            }
        }

        playVolumes.clear();
        playList.clear();
        playLooped.clear();
    }

    /**
     * Stops every instance of the named Sound; nothing happens before a playSound has fetched it.
     */
    public void stopSfx(String name)
    {
        int idx = names.indexOf(name.toLowerCase(), false);

        if (idx != -1)
        {
            if (soundData.get(idx).sound != null)
            {
                soundData.get(idx).sound.stop();
            }
        }
    }

    public static void doAmazonSoundFix(String name, float vol)
    {
        playSoundStatic(name, vol);
    }

    public static boolean playSfxAsMusicStatic(String name, float volume, boolean looped)
    {
        if (thisPtr != null)
        {
            return thisPtr.playSfxAsMusic(name, volume, looped);
        }

        return false;
    }

    /**
     * The stream is not made currentMusic and gets no completion listener, so playMusic will not
     * stop it and it is not restarted when it ends.
     */
    public boolean playSfxAsMusic(String name, float volume, boolean looped)
    {
        int idx = names.indexOf(name.toLowerCase(), false);

        if (idx != -1)
        {
            fswSoundData dat = soundData.get(idx);

            if (dat.canPlay() && (dat.loaded || assets.isLoaded(dat.assetName)))
            {
                Music mus = assets.get(dat.assetName, Music.class);
                mus.setLooping(looped);
                mus.play();
                mus.setVolume(volume * musicVolumeMult);

                return true;
            }
        }

        return false;
    }

    public static boolean playMusicStatic(String name, float volume)
    {
        // so we don't crash on a failed load..
        if (thisPtr != null)
        {
            return thisPtr.playMusic(name, volume);
        }

        return false;
    }

    /**
     * If the asset is the current track and already playing, only its volume changes. Otherwise
     * the old track stops, this one starts with this object as completion listener, and the
     * started callback runs. A name that is unknown, cooling down or not yet loaded fails and,
     * unless it contains -1, is stored for update to retry.
     */
    public boolean playMusic(String name, float volume)
    {
        Gdx.app.log("MUSIC", "Attempting to play music: " + name);

        boolean res = false;
        int idx = names.indexOf(name.toLowerCase(), false);

        if (idx != -1)
        {
            fswSoundData dat = soundData.get(idx);

            if (dat != null)
            {
                if (dat.canPlay() && (dat.loaded || assets.isLoaded(dat.assetName)))
                {
                    Music mus = assets.get(dat.assetName, Music.class);

                    if (mus.isPlaying() && mus == currentMusic)
                    {
                        currentMusic = mus;

                        if (currentMusic != null)
                        {
                            currentMusic.setVolume(volume * musicVolumeMult);
                        }
                    }
                    else
                    {
                        if (currentMusic != null)
                        {
                            currentMusic.stop();
                        }

                        currentMusic = assets.get(dat.assetName, Music.class);

                        if (currentMusic != null)
                        {
                            Gdx.app.log("MUSIC", "Playing song: " + name + " : " + dat.assetName);

                            currentMusic.setOnCompletionListener(this);
                            currentMusic.setVolume(musicVolumeMult * volume);

                            currentMusic.play();
                            currentMusic.setVolume(volume * musicVolumeMult);

                            if (musicStartedCallback != null)
                            {
                                musicStartedCallback.invoke();
                            }
                        }
                    }

                    res = true;
                }
            }
        }
        if (!res)
        {
            Gdx.app.log("MUSIC", "Could not play song: " + name);

            // queue the song to be retried on the next update, unless its name contains "-1"
            if (name.indexOf("-1") == -1)
            {
                onLoadPlayMusicName = name;
                onLoadPlayMusicVolume = volume;
            }
        }

        return res;
    }

    /**
     * Restarts the finished track, then runs the started callback before the complete callback.
     */
    @Override
    public void onCompletion(Music music)
    {
        music.play();

        if (musicStartedCallback != null)
        {
            musicStartedCallback.invoke();
        }

        if (musicCompleteCallback != null)
        {
            musicCompleteCallback.invoke();
        }
    }

    public static void updateMusicVolumeStatic(float volume)
    {
        if (thisPtr != null)
        {
            thisPtr.updateMusicVolume(volume);
        }
    }

    /**
     * Rescales the current track to currentMusicBaseVolume times the new multiplier, not to the
     * volume given to playMusic.
     */
    public void updateMusicVolume(float volume)
    {
        musicVolumeMult = volume;

        if (currentMusic != null)
        {
            currentMusic.setVolume(currentMusicBaseVolume * musicVolumeMult);
        }
    }

    public static void stopMusicStatic(String name)
    {
        // so we don't crash on a failed load..
        if (thisPtr != null)
        {
            thisPtr.stopMusic(name);
        }
    }

    /**
     * Stops the named track only if it is found, off cooldown, loaded and playing; currentMusic
     * still refers to it afterwards.
     */
    public void stopMusic(String name)
    {
        int idx = names.indexOf(name.toLowerCase(), false);

        if (idx != -1)
        {
            fswSoundData dat = soundData.get(idx);

            if (dat != null)
            {
                if (dat.canPlay() && (dat.loaded || assets.isLoaded(dat.assetName)))
                {
                    Music mus = assets.get(dat.assetName, Music.class);

                    if (mus != null)
                    {
                        if (mus.isPlaying())
                        {
                            Gdx.app.log("MUSIC", "Stop: " + name);
                            mus.stop();
                        }
                    }
                }
            }
        }
    }

    /**
     * True only when the named entry is loaded and its Music is playing; unknown or unloaded names
     * give false.
     */
    public boolean isMusicPlaying(String name)
    {
        boolean res = false;
        int idx = names.indexOf(name.toLowerCase(), false);

        if (idx != -1)
        {
            fswSoundData dat = soundData.get(idx);

            if (dat != null)
            {
                if (dat.loaded || assets.isLoaded(dat.assetName))
                {
                    Music mus = assets.get(dat.assetName, Music.class);

                    if (mus != null)
                    {
                        if (mus.isPlaying())
                        {
                            res = true;
                        }
                    }
                }
            }
        }

        return res;
    }

    public static void playSoundStatic(String name)
    {
        // so we don't crash on a failed load..
        if (thisPtr != null)
        {
            thisPtr.playSound(name, 1.0f, 0.0f);
        }
    }

    public static void playSoundStatic(String name, float volume)
    {
        // so we don't crash on a failed load..
        if (thisPtr != null)
        {
            thisPtr.playSound(name, volume, 0.0f);
        }
    }

    public static void playSoundStaticDelayed(String name, float delayAmount)
    {
        playSoundStaticDelayed(name, 1, delayAmount);
    }

    /**
     * Takes the first free slot. If every slot is still counting down, the request is dropped.
     * init must have run first.
     */
    public static void playSoundStaticDelayed(String name, float volume, float delayAmount)
    {
        for (int i = 0; i < thisPtr.delay.size; i++)
        {
            delayData dat = thisPtr.delay.get(i);

            if (dat.delay <= 0)
            {
                dat.sound = name;
                dat.volume = volume;
                dat.delay = delayAmount;
                break;
            }
        }
    }

    public void playSound(String name)
    {
        playSound(name, 1.0f, 0.0f);
    }

    public void playSound(String name, float volume)
    {
        playSound(name, volume, 0.0f);
    }

    public void dispose()
    {
        thisPtr = null;
    }

    /**
     * Stops the current track, unloads every non-stepped asset, empties the tables and the delay
     * pool, then clears the singleton so init can build a new one.
     */
    public void cleanup()
    {
        if (currentMusic != null)
        {
            currentMusic.stop();
        }

        for (int i = 0; i < soundData.size; i++)
        {
            fswSoundData dat = soundData.get(i);
            // a stepped entry's assetName is only its extension, never loaded
            if (!dat.isStepped()) assets.unload(dat.assetName);
        }

        names.clear();
        soundData.clear();
        delay.clear();

        dispose();
    }

}
