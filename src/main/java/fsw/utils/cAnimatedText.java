package fsw.utils;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.StringBuilder;

import fsw.sound.fswSound;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * Singleton that types text into Labels one character at a time. getInstance returns null until
 * init has run once.
 */
public class cAnimatedText
{
  private static cAnimatedText instance;
  public static cAnimatedText init() {
    if (instance == null) {
      instance = new cAnimatedText();
    }
    return instance;
  }

  @Nullable
  public static cAnimatedText getInstance() {
    return instance;
  }

  HashMap<String, AnimatedTextData> 		data 					    = new HashMap<>();

  public void update(float dt)
  {
    // A copy is walked, so an onComplete that queues another sequence doesn't disturb the walk.
    Iterator<Map.Entry<String, AnimatedTextData>> it = new HashMap<>(data).entrySet().iterator();
    while (it.hasNext())
    {
      Map.Entry<String, AnimatedTextData> entry = it.next();
      final boolean bIsComplete = updateEntry(entry.getValue(), dt);

      if (bIsComplete) {
					// removed only if its UID wasn't given to a new sequence meanwhile
					data.remove(entry.getKey(), entry.getValue());

          //stop the typing sound once all sequences are complete
          if (data.size() <= 0) {
						fswSound.thisPtr.stopSfx("typing");
					}
      }
    }
  }

  private boolean updateEntry(AnimatedTextData entry, float dt)
  {
  	return updateEntry(entry, dt, false);
	}

  /**
   * When bCompleteInstantly is true, onComplete is not invoked. The label still ends up showing
   * the full text.
   */
  private boolean updateEntry(AnimatedTextData entry, float dt, boolean bCompleteInstantly)
	{
		if (entry.bAnimatingText)
		{
			entry.delay -= dt;

			// No character is typed until the delay has fully run out. The frame that ends the
			// delay adds its whole dt to currTime.
			if (entry.delay > 0) return false;

			entry.currTime += dt;
			// At most one character is added per call, so a frame longer than charTimeout still
			// types only one character.
			if (entry.currTime >= entry.charTimeout) {
				if (entry.fullTextLength > 0) entry.currText.append(entry.fullText.charAt(entry.textIndex));
				entry.destLabel.setText(entry.currText);
				entry.textIndex += 1;

				if (entry.textIndex >= entry.fullTextLength) {
					// Clamped to the last character so textIndex stays a valid index after
					// completion.
					entry.textIndex = entry.fullTextLength - 1;

					if (entry.onComplete != null && !bCompleteInstantly) {
						entry.onComplete.invoke();
					}
					// This runs after the callback, so the label always finishes on fullText even
					// if onComplete changed it.
					entry.destLabel.setText(entry.fullText);

					return  true;
				} else {
					// Reset to zero rather than reduced by charTimeout, so time past the timeout
					// is dropped.
					entry.currTime = 0;
				}
			}
		}

		return false;
	}

  /**
   * Unknown UIDs are ignored. onComplete is never called on this path.
   */
  public void forceComplete(String animatedTextUID)
	{
  	if (data.containsKey(animatedTextUID))
		{
			AnimatedTextData entry = data.get(animatedTextUID);

			// Forcing delay, currTime and textIndex makes the single updateEntry call below type the
			// final character and take the completion branch.
			entry.delay = 0;
			entry.currTime = entry.charTimeout;
			entry.textIndex = entry.fullTextLength - 1;

			updateEntry(entry, 1, true);

			data.remove(animatedTextUID);	//remove it immediately

			//stop the typing sound once all sequences are complete
			if (data.size() <= 0) {
				fswSound.thisPtr.stopSfx("typing");
			}
		}

	}

  //Queue up an animated sequence
  public void animateText(String animatedTextUID, Label targetText, String fullText, float charTimeout, @Nullable fswCallback onComplete, float displayDelay)
  {
    // Reusing a UID replaces the earlier sequence in the map, and that sequence gets no completion
    // callback.
    AnimatedTextData newSequence = new AnimatedTextData();

	  newSequence.destLabel 		= targetText;
	  newSequence.delay 			= displayDelay;
    newSequence.fullText 			= new StringBuilder(fullText);
    newSequence.currText 			= new StringBuilder();
    newSequence.textIndex 		= 0;
    newSequence.charTimeout 	= charTimeout;
    newSequence.currTime 			= 0;
    newSequence.fullTextLength 	= newSequence.fullText.length;
    newSequence.bAnimatingText = true;
	  // The label is cleared immediately, even while the display delay is still pending.
	  newSequence.destLabel.setText("");
	  newSequence.onComplete 		= onComplete;

    // Every call schedules the typing sound. It is stopped only when the map becomes empty.
    fswSound.playSoundStaticDelayed("typing", displayDelay + 0.01f);

    //register the sequence
    data.put(animatedTextUID, newSequence);
  }
}
