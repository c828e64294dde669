/*
 * Holds the fixed catalogue of blue box sensor ranges and leaves each subclass to choose which
 * range ID a given blue box uses, through getRange. Each range array pairs a description with a
 * range ID. The IDs run from 1 to 62 without gaps across the arrays, in the order BB_NAMES lists
 * them. Every constructor call rebuilds the shared BB_IDS table that maps each name to its array,
 * so the table is null until the first chooser exists. DefaultBlueBoxChooser answers 62, the
 * single USER_SENSOR entry, for every index.
 */
package uk.co.cyderix.loggers;

import java.util.Hashtable;

/**
 *  This class should be extended and passed to a Logger to provide an
 *  alternative set of valid ranges for Sensors attached to Logbook BlueBoxes.
 *
 *  @see Logbook
 *
 */
public abstract class BlueBoxChooser{

    /**
     * The index order here is the bbIndex order getRange receives, from 0 for Current up to 23 for
     * User sensor. Every name is also a BB_IDS key, so BB_IDS.get(BB_NAMES[i]) yields that entry's
     * BlueBoxIdArrayHolder.
     */
    public static String[] BB_NAMES = {"Current", "Barometer", "Conductivity",
                                          "Humidity", "IR irradiance", "Light",
                                          "Linear light", "Magnetic field",
                                          "Manometer", "Milliameter", "Oxygen",
                                          "pH", "Position", "Pressure",
                                          "Stethograph", "Pulse rate",
                                          "Pulse wave", "Count rate",
                                          "Sound level", "Sound wave",
                                          "Temperature", "P D", "Fermenter temp",
                                          "User sensor"};
    /**
     * Static, yet assigned in the constructor, so each new chooser replaces it with a fresh table
     * holding the same arrays.
     */
    public static Hashtable BB_IDS;
    /**
     * Within each array the IDs ascend, and each array continues the count from the one before.
     * For example, Current covers 1 to 4 and BAROMETER starts at 5.
     */
    protected static BlueBoxId[] CURRENT =
        {new BlueBoxId("0 - 1 A",        1),
         new BlueBoxId("0 - 2 A",        2),
         new BlueBoxId("0 - 5 A",        3),
         new BlueBoxId("0 - 10 A",       4)};
    protected static BlueBoxId[] BAROMETER =
        {new BlueBoxId("950 - 1050 mbar",5)};
    protected static BlueBoxId[] CONDUCTIVITY =
        {new BlueBoxId("0 - 1 mS m-1",   6),
         new BlueBoxId("0 - 10 mS m-1",  7),
         new BlueBoxId("0 - 100 mS m-1", 8),
         new BlueBoxId("0 - 1 S m-1",    9),
         new BlueBoxId("0 - 10 S m-1",  10),
         new BlueBoxId("0 - 100 S m-1", 11)};
    protected static BlueBoxId[] HUMIDITY =
        {new BlueBoxId("0 - 100 %",     12)};
    protected static BlueBoxId[] IR_IRRADIANCE =
        {new BlueBoxId("-2 8 W m-2",    13),
         new BlueBoxId("-20 80 W m-2",  14),
         new BlueBoxId("-200 800 W m-2",15)};
    protected static BlueBoxId[] LIGHT =
        {new BlueBoxId("0 - 5",         16),
         new BlueBoxId("0 - 5 log lx",  17)};
    protected static BlueBoxId[] LINEAR_LIGHT =
        {new BlueBoxId("0 - 1 lux",     18),
         new BlueBoxId("0 - 2.5 lux",   19),
         new BlueBoxId("0 - 10 lux",    20),
         new BlueBoxId("0 - 25 lux",    21),
         new BlueBoxId("0 - 100 lux",   22),
         new BlueBoxId("0 - 250 lux",   23),
         new BlueBoxId("0 - 1000 lux",  24),
         new BlueBoxId("0 - 2500 lux ", 25),
         new BlueBoxId("0 - 10 k lux",  26),
         new BlueBoxId("0- 25 k lux",   27),
         new BlueBoxId("0 - 100 k lux", 28)};
    protected static BlueBoxId[] MAGNETIC_FIELD =
        {new BlueBoxId("-5 - 5 mT",     29),
         new BlueBoxId("-50 - 50 mT",   30)};
    protected static BlueBoxId[] MANOMETER =
        {new BlueBoxId("0 - 0",         31)};
    protected static BlueBoxId[] MILLIAMETER =
        {new BlueBoxId("0 - 100 mA",    32),
         new BlueBoxId("0 - 200 mA",    33),
         new BlueBoxId("0 - 500 mA",    34),
         new BlueBoxId("0 - 1000 mA",   35)};
    protected static BlueBoxId[] OXYGEN =
        {new BlueBoxId("0 - 100 %",     36)};
    protected static BlueBoxId[] PH =
        {new BlueBoxId("0 - 10 ",       37)};
    protected static BlueBoxId[] POSITION =
        {new BlueBoxId("0 - 90 mm",     38)};
    protected static BlueBoxId[] PRESSURE =
        {new BlueBoxId("-5 - 5 kPa",    39),
         new BlueBoxId("-10 - 10 kPa",  40),
         new BlueBoxId("-50 - 50 kPa",  41)};
    protected static BlueBoxId[] STETHOGRAPH =
        {new BlueBoxId("0 - 0",         42)};
    protected static BlueBoxId[] PULSE_RATE =
        {new BlueBoxId("0 - 200 min-1", 43)};
    protected static BlueBoxId[] PULSE_WAVE =
        {new BlueBoxId("0 - 0",         44)};
    protected static BlueBoxId[] COUNT_RATE =
        {new BlueBoxId("0 - 50 s-1",    45),
         new BlueBoxId("0 - 250 s-1",   46),
         new BlueBoxId("0 - 500 s-1",   47)};
    protected static BlueBoxId[] SOUND_LEVEL =
        {new BlueBoxId("50 - 110 dB",   48)};
    protected static BlueBoxId[] SOUND_WAVE =
        {new BlueBoxId("0 - 0",         49)};
    protected static BlueBoxId[] TEMPERATURE =
        {new BlueBoxId("-10 - 40 \u00b0C",   50),
         new BlueBoxId("0 - 100 \u00b0C",    51),
         new BlueBoxId("-5 - 5 K",      52),
         new BlueBoxId("0 - 200 \u00b0C",    53),
         new BlueBoxId("0 - 500 \u00b0C",    54),
         new BlueBoxId("0 - 10 K",      55),
         new BlueBoxId("0 - 20 K",      56)};
    protected static BlueBoxId[] P_D =
        {new BlueBoxId("0 - 2 V",       57),
         new BlueBoxId("0 - 5 V",       58),
         new BlueBoxId("0 - 10 V",      59),
         new BlueBoxId("0 - 20 V",      60)};
    protected static BlueBoxId[] FERMENTER_TEMP =
        {new BlueBoxId("20 - 45 \u00b0C",    61)};
    /**
     * ID 62 is the last in the catalogue and is the value DefaultBlueBoxChooser returns for every
     * blue box.
     */
    protected static BlueBoxId[] USER_SENSOR =
        {new BlueBoxId("0 - 1000 mV",   62)};

    /**
     * The holders keep references to the static arrays themselves. BB_IDS therefore shows whatever
     * those fields point to when the constructor runs, plus any later edits to their elements.
     */
    public BlueBoxChooser(){
	// This sets only the starting capacity; the finished table holds 24 entries.
	BB_IDS = new Hashtable(90);
	// Keys must match the BB_NAMES spelling exactly, including case and spaces, or a lookup by a
	// name from that array finds nothing.
	BB_IDS.put("Current",new BlueBoxIdArrayHolder(CURRENT));
	BB_IDS.put("Barometer",new BlueBoxIdArrayHolder(BAROMETER));
	BB_IDS.put("Conductivity",new BlueBoxIdArrayHolder(CONDUCTIVITY));
	BB_IDS.put("Humidity",new BlueBoxIdArrayHolder(HUMIDITY));
	BB_IDS.put("IR irradiance",new BlueBoxIdArrayHolder(IR_IRRADIANCE));
	BB_IDS.put("Light",new BlueBoxIdArrayHolder(LIGHT));
	BB_IDS.put("Linear light",new BlueBoxIdArrayHolder(LINEAR_LIGHT));
	BB_IDS.put("Magnetic field",new BlueBoxIdArrayHolder(MAGNETIC_FIELD));
	BB_IDS.put("Manometer",new BlueBoxIdArrayHolder(MANOMETER));
	BB_IDS.put("Milliameter",new BlueBoxIdArrayHolder(MILLIAMETER));
	BB_IDS.put("Oxygen",new BlueBoxIdArrayHolder(OXYGEN));
	BB_IDS.put("pH",new BlueBoxIdArrayHolder(PH));
	BB_IDS.put("Position",new BlueBoxIdArrayHolder(POSITION));
	BB_IDS.put("Pressure",new BlueBoxIdArrayHolder(PRESSURE));
	BB_IDS.put("Stethograph",new BlueBoxIdArrayHolder(STETHOGRAPH));
	BB_IDS.put("Pulse rate",new BlueBoxIdArrayHolder(PULSE_RATE));
	BB_IDS.put("Pulse wave",new BlueBoxIdArrayHolder(PULSE_WAVE));
	BB_IDS.put("Count rate",new BlueBoxIdArrayHolder(COUNT_RATE));
	BB_IDS.put("Sound level",new BlueBoxIdArrayHolder(SOUND_LEVEL));
	BB_IDS.put("Sound wave",new BlueBoxIdArrayHolder(SOUND_WAVE));
	BB_IDS.put("Temperature",new BlueBoxIdArrayHolder(TEMPERATURE));
	BB_IDS.put("P D",new BlueBoxIdArrayHolder(P_D));
	BB_IDS.put("Fermenter temp",new BlueBoxIdArrayHolder(FERMENTER_TEMP));
	BB_IDS.put("User sensor",new BlueBoxIdArrayHolder(USER_SENSOR));
    }

    /**
     *  Returns the range check ID for the range corresponding to bbIndex.
     *
     *  @param bbIndex the index of the blue box (from 0 to BB_NAMES.length
     * - 1)
     *
     * @return an id number for the range
     */
    public abstract int getRange(int bbIndex);
}
