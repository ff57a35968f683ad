/*
 * A scene2d image that forwards chosen pointer events to a named method on another object by
 * reflection. addInputListener takes a bit mask of event types; each matching event calls
 * processInput, which looks up methodName with a single Object[] parameter and passes either the
 * caller's params or the event's local x and y. A click needs a press on this actor and then a
 * release within 1.1% of the screen width of it, and leaving the actor cancels the press. Lookup
 * and invocation failures are logged through fswMainPointers.fbInstantGames instead of being
 * thrown.
 */
package fsw.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.InputListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.reflect.ClassReflection;
import com.badlogic.gdx.utils.reflect.Method;

import fsw.utils.fswMainPointers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

public class fswInteractiveObject extends Image implements ifswInteractiveObject
{
	/**
	 * Bit flags that combine with |, so one listener can react to several events: CLICK | DOWN =
	 * 3.
	 */
	static public int CLICK = 1;
	static public int DOWN  = 2;
	static public int UP    = 4;
	static public int DRAGGED = 8;
	static public int MOVED = 16;


	/**
	 * Holds only the listener from the latest addInputListener call, which is the one
	 * removeListener() detaches.
	 */
	protected InputListener listener = null;
	
	private boolean bDown = false;

	private Vector2 startPoint, endPoint;
	
	public fswInteractiveObject() {
		super();
	}

	public fswInteractiveObject(TextureRegion region)
	{
		super( region );
	}

	public fswInteractiveObject(TextureRegion region, String constraint)
	{
		super( region );
	}

	
	public void addInputListener( final int type, final Object classObj, final String methodName, final Object... params  )
	{
		// Each call allocates new start and end points, which every listener on this actor shares
		// through these fields.
		this.startPoint = new Vector2();
		this.endPoint = new Vector2();
		addListener( this.listener = new InputListener()
		{

			@Override
			public boolean mouseMoved( InputEvent event, float x, float y )
			{
				if( (type & MOVED) != 0 )
				{
					// Fixed params take precedence; with none, the local x and y are boxed and
					// become the Object[] argument.
					if ( params.length > 0 ) {
						processInput(classObj, methodName, MOVED, params );
					}
					else {
						processInput(classObj, methodName, MOVED, x, y );
					}
				}

				return false;
			}


			@Override
			public void enter(InputEvent event, float x, float y, int pointer, Actor fromActor) {
				super.enter(event, x, y, pointer, fromActor);
			}

			@Override
			public void touchDragged(InputEvent event, float x, float y, int pointer)
			{
				if( (type & DRAGGED) != 0 )
				{
					if ( params.length > 0 ) {
						processInput(classObj, methodName, DRAGGED, params );
					}
					else {
						processInput(classObj, methodName, DRAGGED, x, y );
					}
				}

				super.touchDragged(event, x, y, pointer);
			}

			@Override
			public boolean touchDown( InputEvent event, float x, float y, int pointer, int button )
			{
				bDown = true;
				startPoint.set( x, y );

				if( (type & DOWN) != 0 )
				{
					if( params.length > 0 ) {
						processInput( classObj, methodName, DOWN, params );
					}
					else {
						processInput( classObj, methodName, DOWN, x, y );
					}
				}
				// Returning true claims the touch, so scene2d sends the matching touchDragged and
				// touchUp to this listener.
				return true;
			}
			
			@Override
			public void touchUp( InputEvent event, float x, float y, int pointer, int button )
			{
				if( (type & UP) != 0 )
				{
					// UP always sends params, so with none the target gets an empty array rather
					// than coordinates.
					processInput( classObj, methodName, UP, params );
				}

				if( bDown )
				{
					if( (type & CLICK) != 0 )
					{
						// On a 1080-pixel-wide screen the release must be within about 11.9 pixels
						// of the press: 11 / 1080 ≈ 0.0102 counts as a click, 12 / 1080 ≈ 0.0111
						// does not.
						endPoint.set( x, y );
						// Only count as a click if the pointer barely moved between down and up
						if( endPoint.dst( startPoint ) / Gdx.graphics.getWidth() < 0.011f )
						{
							if( params.length > 0 ) {
								processInput( classObj, methodName, CLICK, params );
							}
							else {
								processInput( classObj, methodName, CLICK, x, y );
							}							
						}
					}
				}
				// Cleared so a later release without a fresh press is never a click.
				bDown = false;
				super.touchUp( event, x, y, pointer, button );
			}

			@Override
			public void exit( InputEvent event, float x, float y, int pointer, Actor toActor )
			{
				// Leaving the actor cancels the pending press, so dragging off and releasing
				// elsewhere gives no click.
				bDown = false;
				super.exit( event, x, y, pointer, toActor );
			}
			
		} );
	}


	public void processInput( Object object, String methodName, int type, Object... params )
	{
		try
		{
			Class<?> c = object.getClass();
			// The target needs a method with exactly one Object[] parameter; a varargs Object...
			// method matches.
			Method method = ClassReflection.getMethod(c, methodName, Object[].class);
			if( method != null ) {
				// The cast passes the array as the single argument instead of spreading it as the
				// varargs list.
				method.invoke( object, (Object)params );
			}			
		}
		catch( Exception e )
		{
			// When the exception wraps another, the wrapped one holds the stack trace of the
			// method that was actually called.
			Throwable cause = e.getCause();
			if ( cause != null)
			{
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
			    PrintStream ps = new PrintStream(baos);
			    cause.printStackTrace(ps);
			    ps.close();

			    String stackTrace = baos.toString();
				fswMainPointers.fbInstantGames.addFirebaseLog("processInput exception(1): " + stackTrace );
			}
			else
			{
				fswMainPointers.fbInstantGames.addFirebaseLog("processInput exception(2): " + e.getMessage() );
			}

			// The exception itself is logged in both branches, after the descriptive message.
			fswMainPointers.fbInstantGames.logException(e);
		}
	}


	// remove only this object's listener!
	public void removeListener()
	{
		if( this.listener != null ) {
			removeListener( this.listener );
		}
	}
}
