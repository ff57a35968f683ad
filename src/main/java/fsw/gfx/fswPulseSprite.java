/*
 * Makes actors pulse by wrapping each one in a holder group and oscillating the holder's scale on
 * every update. All state is static and kept in five parallel arrays, where one index refers to
 * the same actor, holder, phase, base scale and original position in each. An addSprite overload
 * puts a holder into the actor's parent and moves the actor inside it at local zero; update then
 * advances each phase and rescales the holders. removeSprite and removeAllSprites put actors back
 * where their holders were, while cleanup only empties the holders and drops the arrays, which the
 * next addSprite recreates.
 */
package fsw.gfx;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.utils.Array;

public class fswPulseSprite
{
    /**
     * Created lazily by either addSprite overload; addSprite and removeSprite touch all five
     * arrays at the same index, so the entries stay aligned.
     */
    private static Array<Actor> pulseSprites;
    private static Array<fswGroup> pulseHolders;
    private static Array<Float> pulseRad;
    private static Array<Float> baseScale;
    private static Array<Vector2> origPos;

    /**
     * Keeps draw order by putting a holder at the actor's old child index, then registers the
     * actor with that holder. The parent must be an fswGroup.
     */
    public static void addSprite(Actor spr)
    {
        // wrap the actor in a holder group placed at the actor's index within its parent

        fswGroup holder = new fswGroup();
        // The holder takes over the actor's position, size and origin, so scaling the holder
        // pivots around the actor's former origin.
        holder.setPosition(spr.getX(), spr.getY());
        holder.setSize(spr.getWidth(), spr.getHeight());
        holder.setOrigin(spr.getOriginX(), spr.getOriginY());
        // An enabled actor gets a childrenOnly holder, so hits still reach the actor but not the
        // holder itself; a disabled actor disables the whole holder.
        switch (spr.getTouchable()) {
            case disabled:
                holder.setTouchable(Touchable.disabled);
                break;
            case childrenOnly:
            case enabled:
                holder.setTouchable(Touchable.childrenOnly);
                break;
        }

        // A parent that is not an fswGroup fails this cast, and a null parent fails on the next
        // line.
        fswGroup parent = (fswGroup) spr.getParent();
        // Identity search; the holder is inserted at this index after the actor leaves, so it
        // takes the actor's slot in draw order.
        int index = spr.getParent().getChildren().indexOf(spr, true);
        spr.remove();
        parent.addActorAt(index, holder);

        holder.addActor(spr);

        // Now local to the holder, the actor sits at its origin while the holder carries the
        // on-screen position.
        spr.setOrigin(0,0);
        spr.setPosition(0,0);

        // The holder is already in place, so it is registered as the actor's pulse holder rather
        // than wrapped in a second one.
        if (pulseSprites == null)
        {
            pulseSprites = new Array<Actor>();
            pulseHolders = new Array<fswGroup>();
            pulseRad = new Array<Float>();
            baseScale = new Array<Float>();
            origPos = new Array<Vector2>();
        }
        pulseSprites.add(spr);
        pulseHolders.add(holder);
        pulseRad.add(0.0f);
        // The holder's position equals the actor's old one, which removeSprite restores.
        origPos.add(new Vector2(holder.getX(), holder.getY()));
        baseScale.add(holder.getScaleX());
    }

    /**
     * Chosen over the Actor overload when the argument's static type is fswGroup; unlike it, this
     * skips actors already registered and appends the holder at the end of the parent's children
     * rather than in the actor's slot.
     */
    public static void addSprite(fswGroup spr)
    {
        // are we starting the pulse sprite for the first time? init list
        if (pulseSprites == null)
        {
            pulseSprites = new Array<Actor>();
            pulseHolders = new Array<fswGroup>();
            pulseRad = new Array<Float>();
            baseScale = new Array<Float>();
            origPos = new Array<Vector2>();
        }

        // if it isn't registered yet let's add it and create a pulse holder
        if (pulseSprites.indexOf(spr, false) == -1)
        {
            pulseSprites.add(spr);
            // Read before the add, so index points at the holder created next.
            int index = pulseHolders.size;
            fswGroup holder = new fswGroup();
            pulseHolders.add(holder);
            switch (spr.getTouchable()) {
                case disabled:
                    holder.setTouchable(Touchable.disabled);
                    break;
                case childrenOnly:
                case enabled:
                    holder.setTouchable(Touchable.childrenOnly);
                    break;
            }
            pulseRad.add(0.0f);
            origPos.add(new Vector2(spr.getX(), spr.getY()));
            baseScale.add(spr.getScaleX());

            // With no parent an Error is thrown, after the arrays above already hold the new
            // entry.
            if (spr.getParent() != null)
            {
                spr.getParent().addActor(pulseHolders.get(index));

                spr.remove(); // get it out of the parent

                pulseHolders.get(index).addActor(spr);
                // Copies the actor's parent-space position onto the holder before the actor is
                // zeroed below.
                pulseHolders.get(index).setX(spr.getX());
                pulseHolders.get(index).setY(spr.getY());
                pulseHolders.get(index).setOrigin(spr.getOriginX(), spr.getOriginY());
                pulseHolders.get(index).setSize(spr.getWidth(), spr.getHeight());

                spr.setOrigin(0,0);
                spr.setPosition(0,0);
            }
            else
            {
                throw new Error ("fswPulseSprite: spr must have a parent");
            }
        }
    }

    public static void removeSprite(Actor spr)
    {
        if (pulseSprites == null) return;

        int index = pulseSprites.indexOf(spr, false);
        if (index != -1)
        {
            // Puts the actor back at its recorded position in the holder's place before the holder
            // is detached and emptied.
            spr.setX(origPos.get(index).x);
            spr.setY(origPos.get(index).y);
            // The holder's z-index is its slot in the parent, so the actor is inserted just before
            // it; the holder, now one slot higher, is then removed, leaving the actor where the
            // holder was.
            pulseHolders.get(index).getParent().addActorAt(pulseHolders.get(index).getZIndex(), spr);
            pulseHolders.get(index).remove();
            // Adding the actor to the parent above already took it out of the holder, so clearing
            // only strips what else the holder holds.
            pulseHolders.get(index).clear();

            // Removing the same index from every array keeps later entries aligned.
            pulseSprites.removeIndex(index);
            pulseHolders.removeIndex(index);
            baseScale.removeIndex(index);
            pulseRad.removeIndex(index);
            origPos.removeIndex(index);
        }
    }

    public static void removeAllSprites()
    {
        if (pulseSprites == null) return;

        // Same restore as removeSprite for each entry; the arrays are emptied only after the loop
        // so the indices stay valid while it runs.
        for (int i=0;i<pulseSprites.size;i++)
        {
            pulseSprites.get(i).setPosition(origPos.get(i).x, origPos.get(i).y);
            pulseHolders.get(i).getParent().addActorAt(pulseHolders.get(i).getZIndex(), pulseSprites.get(i));
            pulseHolders.get(i).remove();
            pulseHolders.get(i).clear();
        }
        // The arrays stay allocated, so a later addSprite reuses them.
        origPos.clear();
        pulseHolders.clear();
        pulseSprites.clear();
        baseScale.clear();
        pulseRad.clear();
    }

    public static void update(float delta)
    {
        if (pulseHolders == null) return;

        for (int i=0;i<pulseHolders.size;i++)
        {
            // Phase advances 3 radians per second; for delta 0.5 it grows by 1.5.
            pulseRad.set(i, pulseRad.get(i) + delta * 3.0f);
            // X swings by 0.02 and Y by 0.03 around the base scale, with Y at 1.1 times the
            // frequency so the two drift out of step; at phase 0 with base 1, scaleX is 1.02 and
            // scaleY is 1.0.
            pulseHolders.get(i).setScaleX(baseScale.get(i) + 0.02f * (float) Math.cos(pulseRad.get(i)));
            pulseHolders.get(i).setScaleY(baseScale.get(i) + 0.03f * (float) Math.sin(pulseRad.get(i) * 1.1));
        }
    }

    public static void cleanup()
    {
        if (pulseHolders == null) return;

        // Holders are emptied but stay in their parents, and actors are not put back.
        for (int i=0;i<pulseHolders.size;i++)
        {
            pulseHolders.get(i).clear();
            pulseSprites.set(i, null);
        }

        pulseHolders = null;
        pulseSprites = null;
        pulseRad = null;
        baseScale = null;
    }
}
