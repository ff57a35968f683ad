/*
 * Tracks one pointer as a polled state machine: the game calls update each frame with raw screen
 * coordinates and the button state, then reads taps, double taps and drag distance. Coordinates
 * are either unprojected through a private batch camera placed by setupUnprojectBatch, or just
 * flipped against the client height. A release after a press becomes a tapped state that holds
 * until didTap, processMouse or resetMouseTap consumes it, and while it holds update only
 * refreshes position and double-tap detection. The constructor publishes itself in thisPtr, which
 * fswGestureListener needs for its own unprojection.
 */
package fsw.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.math.Vector3;
import com.badlogic.gdx.utils.TimeUtils;
import com.badlogic.gdx.utils.viewport.Viewport;

import fsw.gfx.fswGameBatch;

public class fswMouse
{
	public static fswMouse thisPtr;

	public enum ButtonState { up, down, tapped }

	private boolean bSimulateMobileDeviceInput;
	/**
	 * Also used by fswGestureListener to unproject its touches.
	 */
	public fswGameBatch unprojectBatch;
	private boolean bKillNextTap;
	private boolean bDisableDragUntilRelease;
	private Vector2 dragDistance;
	private int dragStartX, dragStartY; 
	public Vector3 position;
	public ButtonState state;
	private boolean bDoubleTapped;
	
	/**
	 * Time in seconds of the last tap release, or -1 when no tap can start a double tap.
	 */
	private double lastTime;

	private boolean bUseUnProject; 
	private float clientHeight;
	private int buttonId;
	
	
	public fswMouse( boolean pSimulateMobileDeviceInput )
	{
		this.bSimulateMobileDeviceInput = pSimulateMobileDeviceInput;
		this.bKillNextTap = false;
		this.bDisableDragUntilRelease = false;
		this.dragDistance = new Vector2( 0, 0 );
		this.dragStartX = 0;
		this.dragStartY = 0;
		this.position = new Vector3();
		this.state = ButtonState.up;
		this.bDoubleTapped = false;
		this.lastTime = -1;	// -1 means we haven't tapped yet
		this.bUseUnProject = false;
		// Defaults to the screen height at construction until setUnprojectionUse supplies another.
		this.clientHeight = Gdx.graphics.getHeight();
		thisPtr = this;
		this.unprojectBatch = new fswGameBatch( false );
		this.buttonId = 0;
	}
	
	
	public void setUnprojectionUse( boolean bUse, float clientHeight)
	{
		this.bUseUnProject = bUse;
		this.clientHeight = clientHeight;
	}
	
	/**
	 * Static but acts on thisPtr, so an instance must already exist.
	 */
	public static void setupUnprojectBatch( float pZoom, float pPanX, float pPanY )
	{
		thisPtr.unprojectBatch.camera.position.set( pPanX, pPanY, 0 );
		thisPtr.unprojectBatch.camera.zoom = pZoom;
		thisPtr.unprojectBatch.camera.update();
	}

	public int getButtonId()
        {
		return this.buttonId;
	}
	
	
	public void update( int x, int y, Viewport viewport, boolean pMouseDown, int buttonId )
	{
		this.buttonId = buttonId;
		this.position.set( x, y, 0 );

		// Either unproject through the batch camera or just flip the y coordinate.
		if( this.bUseUnProject ) {
			this.position = this.unprojectBatch.camera.unproject( this.position, this.unprojectBatch.viewport.getScreenX(), this.unprojectBatch.viewport.getScreenY(), this.unprojectBatch.viewport.getScreenWidth(), this.unprojectBatch.viewport.getScreenHeight() );
		}
		else {
			// Handle the android input screen coordinates being flipped vertically.
			this.position.y = this.clientHeight - this.position.y;
		}

		// Handle double-taps
		if( pMouseDown && this.lastTime != -1 ) {
			// Release at 10.00 s and press at 10.25 s give delta 0.25 < 0.30, a double tap.
			// lastTime is reset either way, so a third quick press cannot chain onto the same tap.
			double currentTime = TimeUtils.millis() / 1000.0;
			double delta = currentTime - this.lastTime; 
			if( pMouseDown && delta < 0.30f ) {
				this.bDoubleTapped = true;
			}
			this.lastTime = -1;
		}
		
		// A pending tap must be read before any new input is processed.
		if( this.state == ButtonState.tapped) {
			// Skips drag and state updates, so a press arriving while a tap is unread never
			// becomes down.
			return;
		}

		// Determine drag distance
		if( this.bDisableDragUntilRelease == false ) {
			// A press from up records the drag start, a held press measures from it, and any other
			// case zeroes the distance.
			if( pMouseDown && this.state == ButtonState.up ) {
				this.dragStartX = (int) position.x;
				this.dragStartY = (int) position.y;
			}
			else if( pMouseDown && this.state == ButtonState.down ) {
				// Start (100, 200) and current (130, 180) give a drag of (30, -20).
				this.dragDistance.set( position.x - this.dragStartX, position.y - this.dragStartY );
			}
			else {
				dragDistance.set( 0, 0 );
			}
		}

		// Re-enable dragging once the mouse/finger is released.
		if( pMouseDown == false ) {
			// Runs after the drag block, so the release frame itself still keeps dragging
			// disabled.
			this.bDisableDragUntilRelease = false;
		}

		if( pMouseDown == false && state == ButtonState.down) {
			state = ButtonState.tapped;
			this.lastTime = TimeUtils.millis() / 1000.0;

			// lastTime is already set, so a killed tap can still start a double tap.
			if( this.bKillNextTap ) {
				state = ButtonState.up;
				this.bKillNextTap = false;
			}
		}
		else {
			state = pMouseDown ? ButtonState.down : ButtonState.up;
		}
	}

	public Vector2 getDragDistance()
	{
		// Returns the live vector, which later updates overwrite.
		return dragDistance;
	}

	// If you call this, after you check the drag distance in the next update, you will NOT get drag distance info until the mouse/finger is released.
	public void disableDragUntilRelease()
	{
		this.clearDragDistance();
		this.bDisableDragUntilRelease = true;
	}

	public void killNextTap()
	{
		this.bKillNextTap = true;
	}



	public void clearDragDistance()
	{
		dragDistance.set( 0, 0 );
		// Restarts measurement from the current position.
		this.dragStartX = (int) position.x;
		this.dragStartY = (int) position.y;
	}

	
	public void setButtonState( ButtonState newState )
	{
		this.state = newState;
	}

	public boolean didDoubleTap()
	{
		boolean did = this.bDoubleTapped;
		if( did ) {
			this.bDoubleTapped = false;
			// Also clears lastTime so the same tap cannot count again.
			this.lastTime = -1;
		}
		return did;
	}
	
	
	public boolean didTap()
	{
		return didTap( true );
	}


	public boolean didTap( boolean pRemoveTapViaRead )
	{
		boolean didTap = (this.state == ButtonState.tapped);
		// Passing false peeks at the tap without consuming it.
		if( pRemoveTapViaRead && (this.state == ButtonState.tapped) ) {
			// Only check for a tapped once. 
			state = ButtonState.up;
		}
		return didTap;
	}

	
	public void processMouse()
	{
		// Discards any pending tap and double tap that went unread this frame.
		this.didTap();
		this.didDoubleTap();
	}
	

	
	public boolean isDown()
	{
		return (this.state == ButtonState.down);
	}

	
	public void resetMouseTap()
	{
		this.state = ButtonState.up;
	}
	
	
	public void dispose()
	{
		this.unprojectBatch.dispose();
	}

}
