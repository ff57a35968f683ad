/*
 * Measures a Group's extent from its children's positions in the group's own coordinates,
 * recursing into nested groups. Both extents start at 0, so the group's origin always lies inside
 * the measured span.
 */
package fsw.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.utils.SnapshotArray;

public class fswGroupSize
{
	public static float getWidth(Group group)
	{
		SnapshotArray<Actor> children = group.getChildren();

		// Children at x = -10 with width 20 and at x = 30 with width 5 give LEFT_MOST -10 and
		// RIGHT_MOST 35, so the width is 45. A single child at x = 10 with width 5 gives 15,
		// because the gap from the origin is counted.
		float LEFT_MOST = 0;
		float RIGHT_MOST = 0;

		for (int i = 0; i < children.size; i++)
		{
			Actor actor = children.get(i);
			float actorX = actor.getX();
			// A nested group is measured from its own children instead of from its getWidth value.
			float actorWidth = actor instanceof Group ? getWidth((Group) actor) : actor.getWidth();
			float actorRightMost = actorX + actorWidth;

			if (actorX < LEFT_MOST)
			{
				LEFT_MOST = actorX;
			}

			if (actorRightMost > RIGHT_MOST)
			{
				RIGHT_MOST = actorRightMost;
			}
		}

		return (Math.abs(LEFT_MOST) + Math.abs(RIGHT_MOST));
	}

	public static float getHeight(Group group)
	{
		SnapshotArray<Actor> children = group.getChildren();

		float TOP_MOST = 0;
		float BOTTOM_MOST = 0;

		for (int i = 0; i < children.size; i++)
		{
			Actor actor = children.get(i);
			float actorY = actor.getY();
			// Nested groups are measured the same way here, from their children instead of from
			// getHeight.
			float actorHeight = actor instanceof Group ? getHeight((Group) actor) : actor.getHeight();

			float actorTopMost = actorY + actorHeight;

			if (actorY < TOP_MOST)
			{
				TOP_MOST = actorY;
			}

			if (actorTopMost > BOTTOM_MOST)
			{
				BOTTOM_MOST = actorTopMost;
			}
		}

		return Math.abs(TOP_MOST) + Math.abs(BOTTOM_MOST);
	}
}
