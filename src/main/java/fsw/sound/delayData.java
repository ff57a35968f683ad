/*
 * A reusable slot holding a sound to play after delay seconds.
 */
package fsw.sound;

class delayData
{
    public float  delay  = 0;
    public String sound  = "";
    public float  volume = 0;

    public delayData()
    {
    }
}
