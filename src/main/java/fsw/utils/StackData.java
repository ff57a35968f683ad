/*
 * Pairs a parent Group with an int index, both set by the constructor.
 */
package fsw.utils;

import com.badlogic.gdx.scenes.scene2d.Group;

class StackData
{
		public int 		index;
		public Group	parent;

		public StackData(Group parent, int index)
		{
			this.index 		= index;
			this.parent 	= parent;
		}
}
