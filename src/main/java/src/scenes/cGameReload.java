/*
 * Interim scene that waits about 0.2 seconds of update time, then asks the main receiver once to
 * initialise the Game state. It reports ready in continueCreate, while create and finalizeCreate
 * do nothing.
 */
package src.scenes;

import air.com.fgl.charstudio.christmassweeper2.cMain;

import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;

import fsw.gfx.fswGameBatch;
import fsw.gfx.fswStage;
import fsw.input.ifswMessageReceiver;

public class cGameReload extends cScene
{	
	private boolean bReloadGame;
	private float reloadTime;
	
	public cGameReload(fswStage stage, fswGameBatch batch, Skin skin, ifswMessageReceiver receiver, InputMultiplexer inputTake)
	{
		super(stage,batch,skin,receiver,inputTake);
		
		name = "cGameReload";
		bReloadGame = true;
		reloadTime = 0.2f;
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
		//Reload the game scene once the delay has elapsed
		if (bReloadGame)
		{
			reloadTime -= dt;
			if (reloadTime <= 0)
			{
				// The flag is cleared before sending, so later frames never send the init message
				// again.
				bReloadGame = false;
				//reinit the game
				mainReceiver.message("init_scene", cMain.GameState.Game, false, "");
			}
		}
	}
	
	@Override
	public void finalizeCreate()
	{
	}
}
