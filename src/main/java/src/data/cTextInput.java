/*
 * Passes the result of a text input dialog to a message receiver: the typed text under
 * COUPON_CODE, or COUPON_CODE_CANCELLED when the dialog is dismissed.
 */
package src.data;

import com.badlogic.gdx.Input;

import fsw.input.ifswMessageReceiver;

public class cTextInput implements Input.TextInputListener
	{
				
		ifswMessageReceiver receiver;
				
		
		public cTextInput(ifswMessageReceiver receiver)
		{
			this.receiver = receiver;
		}	
		
		@Override
		public void input(String msg)
		{
			receiver.message("COUPON_CODE", msg);								
		}

		@Override
		public void canceled()
		{
			receiver.message("COUPON_CODE_CANCELLED");
		}
	}
