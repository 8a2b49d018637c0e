package unnamed;

import com.amap.api.maps.AMap;

/**
 * The options of a shared route: how often to upload and poll, what to upload and show, and the
 * car's info window.
 */
public class BitmapResources {
    /** Milliseconds between the driver's regular uploads. */
    public int requestInterval = 10000;
    /** Milliseconds between the driver's position uploads. */
    public int uploadInterval = 2000;
    /** Milliseconds between the driver's vehicle position reports. */
    public long locationInterval = 5000;
    /** Milliseconds between the passenger's track queries. */
    public int refreshInterval = 10000;
    public AMap.InfoWindowAdapter infoWindowAdapter;
    /** The driver shows the trace already driven in state 3. */
    public boolean showPassedTrace = true;
    /** The driver polls the passenger's position before pickup. */
    public boolean autoPushEnabled = false;
    /** The passenger uploads their position before pickup. */
    public boolean uploadPassengerLocation = false;
    /** The passenger's queries ask for the trace already driven in state 3. */
    public boolean trackOption = true;
}
