/*
 * Simulates one particle's position, rotation and alpha over time, advanced by update with a time
 * step. A particle stays inert after construction or reset until start gives it a lifetime and an
 * optional start delay. applyImpulse, initGravity, initRotation and fade set up motion that update
 * then integrates each step. Callers read the public x, y, alpha and rotation after each update
 * and poll isDone to learn when the lifetime has run out.
 */
package fsw.particle;

public class fswParticle
{
	public float x;
	public float y;

	public float alpha;
	private float alphaStart;
	private float alphaEnd;
	private float alphaSpeed;
	private float alphaDelay;

	public float rotation;
	private double rotSpeed;

	private double life;
	private double time;

	private double dir;
	private double speed;

	private double gravity;
	private double gravitySpeed;


	/**
	 * Every active update decrements this and nothing here reads it, so callers can use it as
	 * their own countdown.
	 */
	public float  userTimer;

	private float  delay;

	private boolean bDone;


	/**
	 * Oscillation: xRad and yRad are phases advanced by their speeds, and each step adds cos or
	 * sin of the phase times the amplitude times delta, so the amplitudes act as velocities.
	 */
	public double xRad;
	public double xRadSpeed;
	public double xAmplitude;

	public double yRad;
	public double yRadSpeed;
	public double yAmplitude;

	public fswParticle()
	{
		reset();
	}

	/**
	 * Leaves the particle done, so update does nothing until start is called; alphaEnd keeps its
	 * previous value.
	 */
	public void reset()
	{
		userTimer   = 0;
		x = 0;
		y = 0;

		alpha = 1;
		alphaStart = 1;

		rotation = 0;
		rotSpeed = 0;

		life  = 0;
		time  = 0;

		dir 	 = 0;
		speed    = 0;

		gravity = 0;
		gravitySpeed = 0;

		alphaDelay = 0;
		alphaSpeed = 0;

		delay = 0;
		bDone = true;


		xRad = 0;
		xRadSpeed = 0;
		xAmplitude  = 0;

		yRad = 0;
		yRadSpeed = 0;
		yAmplitude  = 0;
	}

	/**
	 * Does nothing once done. While a start delay remains it only counts the delay down, so motion
	 * begins on the following call. When life runs out, bDone is set but the rest of this step
	 * still applies.
	 */
	public void update(double delta)
	{
		if(bDone){
			return;
		}

		if(delay > 0)
		{
			delay-=delta;
			return;
		}
		userTimer-=delta;
		life -= delta;
		if(life <= 0){
			bDone = true;
		}

		time+=delta;

		if(rotSpeed != 0)
		{
			rotation+=rotSpeed*delta;
		}

		if(gravity != 0)
		{
			// Velocity is updated before position: with gravity 10 and delta 0.1, gravitySpeed
			// becomes 1 and y grows by 0.1.
			gravitySpeed+=gravity*delta;
			y+=gravitySpeed*delta;
		}


		if(speed != 0)
		{
			// dir is in radians; 0 moves along positive x.
			x+=Math.cos(dir) * speed*delta;
			y+=Math.sin(dir) * speed*delta;
		}

		if(xRadSpeed != 0)
		{
			xRad+=xRadSpeed*delta;
			x+=Math.cos(xRad) * xAmplitude*delta;
		}
		if(yRadSpeed != 0)
		{
			yRad+=yRadSpeed*delta;
			y+=Math.sin(yRad) * yAmplitude*delta;
		}

		// Alpha changes linearly once alphaDelay has elapsed and is clamped at alphaEnd, which
		// also ends the fade.
		if(alphaSpeed != 0)
		{
			alphaDelay-=delta;
			if(alphaDelay <= 0)
			{
				alphaDelay = 0;
				alpha += alphaSpeed*delta;

				if(alphaSpeed < 0 && alpha <= alphaEnd)
				{
					alphaSpeed = 0;
					alpha = alphaEnd;

				}
				if(alphaSpeed > 0 && alpha >= alphaEnd)
				{
					alphaSpeed = 0;
					alpha = alphaEnd;
				}
			}
		}

	}

	/**
	 * Speed is change per second: fade(1, 0, 0.5, 0.2) gives -2 per second, holds for 0.2 seconds,
	 * then reaches 0 after 0.5 more.
	 */
	public void fade(float cur, float end, float time, float delayAmount)
	{
		alpha = cur;
		alphaStart = cur;

		alphaEnd = end;
		alphaSpeed = (end-cur)/time;

		alphaDelay = delayAmount;
	}

	public void initGravity(double grav)
	{
		gravity = grav;
		gravitySpeed = 0;
	}

	public void initRotation(double rotS, double rotStart)
	{
		rotSpeed = rotS;
		rotation = (float)rotStart;
	}

	/**
	 * Sets a constant velocity from a direction and magnitude; the two-argument form also moves
	 * the particle back to the origin.
	 */
	public void applyImpulse(double direction, double initialSpeed, boolean resetPos)
	{
		if(resetPos)
		{
			x = 0;
			y = 0;
		}

		speed = initialSpeed;
		dir = direction;
	}

	public void applyImpulse(double direction, double initialSpeed)
	{
		applyImpulse(direction, initialSpeed, true);
	}



	public void start(double lifetime, float delayAmount)
	{
		life = lifetime;
		time = 0;
		bDone = false;

		delay = delayAmount;
	}

	public boolean isDelayed()
	{
		return (delay > 0);
	}
	public boolean isDone()
	{
		return (bDone);
	}

}
