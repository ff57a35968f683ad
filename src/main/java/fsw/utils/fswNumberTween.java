/*
 * A small per-frame float animator with two modes. init moves value linearly from a start value to
 * an end value at a constant speed and stops there. initPingPong swings value between a min and a
 * max along a cosine curve with no end. Both modes wait out a delay first and advance only when
 * update is called. reset returns every field to its default so the object can be set up again.
 */
package fsw.utils;

public class fswNumberTween {
   private float _startValue = 0.0F;
   private float _endValue = 1.0F;
   private float _currentValue = 0.0F;
   private float _delay = 0.0F;
   private float _time = 0.0F;
   private float _speed = 0.0F;
   private float _rads = 0.0F;
   public float value = 0.0F;
   private float _min = 0.0F;
   private float _max = 0.0F;
   public boolean bScaleX = true;
   public boolean bScaleY = true;
   private boolean _bPingPong = false;
   public boolean bUsed = false;

   public fswNumberTween() {
   }

   public void reset() {
      this._startValue = 0.0F;
      this._endValue = 1.0F;
      this._currentValue = 0.0F;
      this._delay = 0.0F;
      this._time = 0.0F;
      this._speed = 0.0F;
      this._rads = 0.0F;
      this.value = 0.0F;
      this._min = 0.0F;
      this._max = 0.0F;
      this.bScaleX = true;
      this.bScaleY = true;
      this._bPingPong = false;
      this.bUsed = false;
   }

   /**
    * Speed is in units per second. For example, init(0, 10, 2, 0) gives speed 5, so one update of
    * 0.5 seconds moves value to 2.5.
    */
   public void init(float inStartValue, float inEndValue, float inTime, float inDelay) {
      this._startValue = inStartValue;
      this._endValue = inEndValue;
      this._time = inTime;
      this._speed = (inEndValue - inStartValue) / inTime;
      this._delay = inDelay;
      this.value = inStartValue;
      this.bUsed = true;
      this._bPingPong = false;
   }

   /**
    * bScaleX and bScaleY are only stored here for callers to read; the tween itself does not use
    * them.
    */
   public void initPingPongScale(float inMin, float inMax, float inSpeed, float inDelay, boolean bScaleX, boolean bScaleY) {
      this.bScaleX = bScaleX;
      this.bScaleY = bScaleY;
      this.initPingPong(inMin, inMax, inSpeed, inDelay);
   }

   public void initPingPong(float inMin, float inMax, float inSpeed, float inDelay) {
      this._delay = inDelay;
      this._speed = inSpeed;
      this._rads = 0.0F;
      this._min = inMin;
      this._max = inMax;
      // the first active update gives max (cos 0), so the delay shows max too
      this.value = inMax;
      this._bPingPong = true;
      this.bUsed = true;
   }

   public void update(float deltatime) {
      // The delay keeps counting down on every call, and movement starts only once it is at or
      // below 0. A speed of 0, whether from a finished linear tween or equal start and end, makes
      // update do nothing.
      this._delay -= deltatime;
      if (this._speed != 0.0F && !(this._delay > 0.0F)) {
         if (this._bPingPong) {
            float range = this._max - this._min;
            // Maps cos(rads) from -1..1 onto min..max: rads 0 gives max and rads π gives min. With
            // speed s, one full cycle takes 2π/s seconds. Value is computed before rads advances.
            this.value = (float)(Math.cos(this._rads) + 1.0D) / 2.0F * range + this._min;
            this._rads += deltatime * this._speed;
         } else {
            this.value += deltatime * this._speed;
            // Overshoot is clamped to the end value for either direction, and speed drops to 0 so
            // later updates leave value alone.
            if (this._speed < 0.0F) {
               if (this.value <= this._endValue) {
                  this.value = this._endValue;
                  this._speed = 0.0F;
               }
            } else if (this.value >= this._endValue) {
               this.value = this._endValue;
               this._speed = 0.0F;
            }
         }

      }
   }

   public boolean isDone() {
      // Exact equality holds because the linear mode clamps value to exactly the end value.
      return this.value == this._endValue;
   }

   public float dir() {
      // Returns -1 when the tween counts down and 1 otherwise, including when start equals end.
      return this._endValue < this._startValue ? -1.0F : 1.0F;
   }
}
