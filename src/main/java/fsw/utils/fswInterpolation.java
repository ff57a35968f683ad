/*
 * Runs a shared list of named tweens that ease a float from a start value to an end value over a
 * set time, with an optional delay, pause state and callbacks. Callers register a tween by
 * identifier, drive every tween once per frame through update, and read the eased value by
 * identifier while it runs. A tween goes from waiting out its delay to advancing its normalized
 * progress, fires its callbacks, and is dropped from the list at the end of the update in which it
 * completes.
 */
package fsw.utils;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.utils.Array;

import javax.annotation.Nullable;

public class fswInterpolation {
   /**
    * Created lazily by getInstance or init; the public constructor can still make separate
    * instances with their own lists.
    */
   private static fswInterpolation instance;
   /**
    * Tweens in insertion order. Lookups by identifier scan from the front, so with duplicate
    * identifiers the first match wins for isTweening and getValue.
    */
   Array<InterpolationData> interpolators = new Array();

   public fswInterpolation() {
   }

   public static fswInterpolation getInstance() {
      if (instance == null) {
         instance = new fswInterpolation();
      }

      return instance;
   }

   public static void init() {
      getInstance();
   }

   /**
    * The new tween starts with progress 0 and is not paused. Nothing checks identifier for
    * uniqueness, so a second tween with the same name is added alongside the first.
    */
   public void addInterpolation(String identifier, float start, float end, float time, float delay, Interpolation interpolation, @Nullable fswCallback onComplete, @Nullable fswCallback onUpdate) {
      InterpolationData tween = new InterpolationData();
      tween.identifier = identifier;
      tween.interpolation = interpolation;
      tween.start = start;
      tween.end = end;
      tween.time = time;
      tween.delay = delay;
      // Normalized progress from 0 to 1, fed as the alpha to the Interpolation.
      tween.life = 0.0F;
      tween.bComplete = false;
      tween.currentValue = 0.0F;
      tween.onComplete = onComplete;
      tween.onUpdate = onUpdate;
      tween.bPaused = false;
      this.interpolators.add(tween);
   }

   /**
    * Pauses every tween with this identifier, not just the first.
    */
   public void pauseTween(String identifier) {
      for(int j = 0; j < this.interpolators.size; ++j) {
         InterpolationData tween = this.interpolators.get(j);
         if (tween.identifier.equals(identifier)) {
            tween.bPaused = true;
         }
      }

   }

   public void resumeTween(String identifier) {
      for(int j = 0; j < this.interpolators.size; ++j) {
         InterpolationData tween = this.interpolators.get(j);
         if (tween.identifier.equals(identifier)) {
            tween.bPaused = false;
         }
      }

   }

   /**
    * Reports on the first matching tween only: true once its delay has run out and it is not
    * paused. An unknown or already removed identifier gives false.
    */
   public boolean isTweening(String identifier) {
      for(int j = 0; j < this.interpolators.size; ++j) {
         InterpolationData tween = this.interpolators.get(j);
         if (tween.identifier.equals(identifier)) {
            return !tween.bPaused && tween.delay <= 0.0F;
         }
      }

      return false;
   }

   /**
    * Each tween that is not paused either spends its delay or advances its progress. After that,
    * every tween marked complete is removed.
    */
   public void update(float deltaTime) {
      for(int j = 0; j < this.interpolators.size; ++j) {
         InterpolationData tween = this.interpolators.get(j);
         if (!tween.bPaused) {
            if (tween.delay <= 0.0F) {
               float prevTime = tween.life;
               // Progress grows by deltaTime / time and is capped at 1. For example, time 2 and
               // deltaTime 0.5 add 0.25 per call, so the tween completes on the fourth active
               // update. With time 0 and a positive deltaTime, the step is infinite and is clamped
               // to 1 on the first active update.
               tween.life = Math.min(1.0F, tween.life + 1.0F / tween.time * deltaTime);
               tween.currentValue = tween.interpolation.apply(tween.start, tween.end, tween.life);
               // Completion fires only on the update where progress crosses 1, so onComplete runs
               // once.
               if (prevTime < 1.0F && tween.life >= 1.0F) {
                  tween.bComplete = tween.life >= 1.0F;
                  if (tween.onComplete != null) {
                     tween.onComplete.invoke(tween);
                  }
               }

               // onUpdate runs on every active update, including the completing one, where it runs
               // after onComplete.
               if (tween.onUpdate != null) {
                  tween.onUpdate.invoke(tween);
               }
            } else {
               // The frame that uses up the delay does not advance progress. Any time left over
               // past zero is not carried into progress.
               tween.delay -= deltaTime;
            }
         }
      }

      // Walks backwards so that removeIndex does not shift entries that have not been checked yet.
      for(int j = this.interpolators.size - 1; j >= 0; --j) {
         InterpolationData tween = this.interpolators.get(j);
         if (tween.bComplete) {
            this.interpolators.removeIndex(j);
         }
      }

   }

   /**
    * Recomputes the eased value from the stored progress and refreshes bComplete as a side effect.
    * Once update has removed a finished tween, its identifier gives 0 here, not the end value.
    */
   public float getValue(String identifier) {
      for(int j = 0; j < this.interpolators.size; ++j) {
         InterpolationData tween = this.interpolators.get(j);
         if (tween.identifier.equals(identifier)) {
            tween.bComplete = tween.life >= 1.0F;
            return tween.interpolation.apply(tween.start, tween.end, tween.life);
         }
      }

      return 0.0F;
   }

   public void clearTweens() {
      this.interpolators.clear();
   }
}
