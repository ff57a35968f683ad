/*
 * Shutdown scene: finalizeCreate flushes player data and frees preloaded animation data, then
 * update counts down one second and calls Gdx.app.exit.
 */
package src.scenes;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import fsw.gfx.fswGameBatch;
import fsw.gfx.fswStage;
import fsw.input.ifswMessageReceiver;

import src.data.cPlayerData;
import src.entity.cAnimation;

public class cQuit extends cScene
{	
	private float forceTime;
	
	public cQuit(fswStage stage, fswGameBatch batch, Skin skin, ifswMessageReceiver receiver, InputMultiplexer inputTake)
	{
		super(stage,batch,skin,receiver,inputTake);
		
		name = "cQuit";
		forceTime = 1.0f;
	}

	@Override
	public void create()
	{
		super.create();
	}
	
	@Override
	public void continueCreate()
	{
		super.continueCreate();
		
		//Setup is finished, signal readyness
		bReady = true;
	}

	@Override
	public void finalizeCreate()
	{
		super.finalizeCreate();
        
        //Make sure all the player data is flushed.
        cPlayerData.flush();
        
        //Make sure any preloaded static animations are destroyed
        cAnimation.cleanupPreloadedData();
	}
	
	
	@Override
	public void update(float dt)
	{
        if(forceTime > 0){
            // Each frame removes at most 1/30 second, so one long stalled frame cannot end the
            // wait early; at least 30 updates pass before exit.
            forceTime -= Math.min(dt, 1f/30f);
            
            if(forceTime <= 0f)
                Gdx.app.exit();
        }
	}
}
