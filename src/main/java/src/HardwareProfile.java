/*
 * Plain holder of device details, with RAM as a float and API level as an int.
 */
package src;

public class HardwareProfile
{
    public String device;
    public String model;
    public String product;
    public String hardware;
    public String cpu;
    public float ram;
    public int api_level;
    public String manufacturer;
}
