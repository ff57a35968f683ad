/*
 * Turns libGDX gesture callbacks into polled state: the last fling as a unit direction plus its
 * raw velocity, a pinch zoom ratio with an in-progress flag, and the last touch unprojected to
 * world coordinates. create must run before getGestureDetector returns anything but null, and the
 * detector it builds calls back into this object. getFling and getRawFling hand back one shared
 * vector and zero the value they read, so each fling is read once. touchDown unprojects through
 * fswMouse.thisPtr, so an fswMouse must be constructed before the first touch.
 */
package fsw.input;

import com.badlogic.gdx.input.GestureDetector;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.viewport.Viewport;

public class fswGestureListener implements GestureDetector.GestureListener
{
	/**
	 * Set by the constructor, so it always points at the most recently constructed listener.
	 */
	public static fswGestureListener thisPtr;
	
	private Viewport viewport;
	/**
	 * Current pinch distance divided by the starting distance: fingers spreading from 200 to 300
	 * pixels give 1.5, pinching to 100 gives 0.5.
	 */
	public float zoomAdjustment;
	public Vector3 touch;
	public Vector2 fling;
	/**
	 * Shared return value of getFling and getRawFling; each call overwrites it, so copy it before
	 * the next call.
	 */
	public Vector2 retFling;
	public Vector2 rawFling;
	public float touchX, touchY;
	
	private boolean bZooming;
	/**
	 * Screen positions of pointers 0 and 1, kept only to compute the zoom center.
	 */
	private Vector2[] points;
	private Vector2 center;
	
	GestureDetector gd;
	
	public fswGestureListener( Viewport vp )
	{
		thisPtr = this;
		this.zoomAdjustment = 0.0f;

		this.viewport = vp;
		touch = new Vector3();
		this.fling = new Vector2( 0, 0 );
		this.retFling = new Vector2( 0, 0 );
		this.rawFling = new Vector2( 0, 0 );
		this.touchX = 0;
		this.touchY = 0;

		this.points = new Vector2[] {new Vector2(), new Vector2()}; 
		this.center = new Vector2();
		this.bZooming = false;
	}
	
	public void create()
	{
		// Tap square half-size of 20 pixels, 0.4 s between counted taps, 1.1 s for a long press
		// and a 0.25 s maximum fling delay.
		gd = new GestureDetector( 20, 0.4f, 1.1f, 0.25f, this );
	}

	public GestureDetector getGestureDetector()
	{
		return gd;
	}

	public void clearFling()
	{
		// Clears both the direction and the raw velocity.
		fling.set( 0, 0 );
		rawFling.set( 0, 0 );
	}

	public boolean didFling()
	{
		// Checks the direction only, so a raw velocity left after getFling does not count.
		return fling.x != 0 || fling.y != 0;
	}
	
	public Vector2 getFling()
	{
		retFling.set( fling.x, fling.y );
		// Zeroing after the copy makes the fling read-once; a second call returns (0, 0).
		fling.set( 0, 0 );
		
		return retFling;
	}
	
	public Vector2 getRawFling()
	{
		// Clears only the raw velocity, leaving the direction for getFling or didFling.
		retFling.set( rawFling.x, rawFling.y );
		rawFling.set( 0, 0 );
		return retFling;
	}
	
	@Override
	public boolean touchDown( float x, float y, int pointer, int button )
	{
		// Only the first two pointers are stored, since the array has two slots.
		if( pointer <= 1 ) {
			this.points[pointer].set( x, y );
		}

		touch.set( x, y, 0 );		
		// Maps screen pixels into world space through the mouse batch camera and its viewport's
		// screen rectangle, so touchX and touchY are world coordinates.
		touch = fswMouse.thisPtr.unprojectBatch.camera.unproject( touch, fswMouse.thisPtr.unprojectBatch.viewport.getScreenX(), fswMouse.thisPtr.unprojectBatch.viewport.getScreenY(), fswMouse.thisPtr.unprojectBatch.viewport.getScreenWidth(), fswMouse.thisPtr.unprojectBatch.viewport.getScreenHeight() );

		this.touchX = touch.x;
		this.touchY = touch.y;
		// Returning false leaves the event unconsumed, so later processors in the multiplexer
		// still receive it.
		return false;
	}

	@Override
	public boolean tap( float x, float y, int count, int button )
	{
		return false;
	}

	@Override
	public boolean panStop( float x, float y, int pointer, int button )
	{
		return false;
	}

	@Override
	public boolean fling( float velocityX, float velocityY, int button )
	{
		this.rawFling.set( velocityX, velocityY );
		// The dominant axis wins and is reduced to its sign: velocity (-800, 300) gives (-1, 0). A
		// tie goes to the vertical branch, and a zero velocity gives 0 / 0 = NaN, which casts to
		// int 0.
		if( Math.abs( velocityX ) > Math.abs( velocityY ) ) {
			fling.set( (int) (velocityX / Math.abs( velocityX)), 0 );
		}
		else {
			fling.set( 0, (int) (velocityY / Math.abs( velocityY)) );
		}

		return false;
	}

	@Override
	public boolean longPress( float x, float y )
	{
		return false;
	}

	@Override
	public boolean pan( float x, float y, float deltaX, float deltaY )
	{
		return false;
	}


	@Override
	public boolean zoom( float initialDistance, float distance )
	{
		// The flag is set on every zoom callback and cleared only by pinchStop.
		this.zoomAdjustment = distance / initialDistance;
		this.bZooming = true;
		return false;
	}

	@Override
	public boolean pinch( Vector2 initialPointer1, Vector2 initialPointer2, Vector2 pointer1, Vector2 pointer2 )
	{
		return false;
	}
	
	@Override
	public void pinchStop()
	{
		// The last ratio stays in zoomAdjustment after the pinch ends.
		this.bZooming = false;
	}
	
	public float getZoomAdjustment()
	{
		return this.zoomAdjustment;
	}
	
	public boolean isZooming()
	{
		return this.bZooming;
	}
	
	public Vector2 getZoomCenter()
	{
		// Sorts the two pointers per axis and takes the midpoint: (100, 50) and (300, 150) give
		// (200, 100). The result is in screen coordinates and is a shared vector.
		float x1 = this.points[0].x <= this.points[1].x ? this.points[0].x : this.points[1].x;
		float y1 = this.points[0].y <= this.points[1].y ? this.points[0].y : this.points[1].y;
		float x2 = this.points[0].x > this.points[1].x ? this.points[0].x : this.points[1].x;
		float y2 = this.points[0].y > this.points[1].y ? this.points[0].y : this.points[1].y;
		
		this.center.set( (x2 - x1) / 2 + x1, (y2 - y1) / 2 + y1 );
		
		return this.center;
	}
}
