/*
 * Becomes the application's input processor as soon as it is constructed, and keeps its own list
 * of added processors next to the multiplexer's. dispose detaches every tracked processor from the
 * multiplexer and drops the list.
 */
package fsw.input;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.utils.Array;

public class fswInputProcessor extends InputMultiplexer
{	
	private Array<InputProcessor> processors;
	
	public fswInputProcessor()
	{
		processors = new Array<InputProcessor>();		
		// Replaces whatever processor the application had registered before.
		Gdx.input.setInputProcessor( this );
	}
	
	
	public void addProcessor( InputProcessor processor )
	{
		processors.add( processor );
		
		super.addProcessor( processor );
	}
	
	public void removeProcessor( InputProcessor processor )
	{
		// The true flag compares by reference and removes the first matching entry.
		if( processors != null ) processors.removeValue( processor, true );
		super.removeProcessor( processor );
	}
	
	public void dispose()
	{
		for( int i = 0; i < processors.size; i++ ) {
			// Calls super directly so the tracked list is not changed while it is being walked.
			super.removeProcessor( processors.get( i) );
		}
		processors.clear();
		processors = null;
	}
}
