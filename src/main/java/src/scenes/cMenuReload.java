/*
 * Interim scene that counts down about 0.3 seconds of update time, then asks the main receiver
 * once to initialise the Menu state. It reports ready in continueCreate; create and finalizeCreate
 * add nothing.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import fsw.gfx.fswGameBatch;
import fsw.gfx.fswStage;
import fsw.input.ifswMessageReceiver;

public class cMenuReload extends cScene
{	
	private boolean bReloadMenu;
	private float reloadTime;
	
	public cMenuReload(fswStage stage, fswGameBatch batch, Skin skin, ifswMessageReceiver receiver, InputMultiplexer inputTake)
	{
		super(stage,batch,skin,receiver,inputTake);
		
		name = "cMenuReload";
		bReloadMenu = true;
		reloadTime = 0.3f;
	}

	@Override
	public void create()
	{
	}
	
	@Override
	public void continueCreate()
	{
		super.continueCreate();
		
		//Setup is finished, signal readyness
		bReady = true;
	}
	
	@Override
	public void update(float dt)
	{
		if (bReloadMenu)
		{
			//Reload the menu scene once the delay has elapsed
			reloadTime -= dt;
			
			if (reloadTime <= 0)
			{
				// Clearing the flag stops later frames from sending init_scene again.
				bReloadMenu = false;
				//reinit the menu
				mainReceiver.message("init_scene", cMain.GameState.Menu, false, "");
			}
		}
	}
	
	@Override
	public void finalizeCreate()
	{
	}
}
