package unnamed;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptor;

/**
 * The options of a shared route: how often to upload and poll, what to upload and show, the
 * car's info window, the icons and textures, the line width and the margins kept around the route
 * when the map is fitted to it.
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
    /** The route line's width, in pixels. */
    public float lineWidth = 10f;
    public int topMargin;
    public int rightMargin;
    public int bottomMargin;
    public int leftMargin;
    public BitmapDescriptor startIcon;
    public BitmapDescriptor endIcon;
    public BitmapDescriptor carIcon;
    public BitmapDescriptor passengerIcon;
    public BitmapDescriptor wayPointIcon;
    public BitmapDescriptor arrowTexture;
    public BitmapDescriptor smoothTexture;
    public BitmapDescriptor slowTexture;
    public BitmapDescriptor jamTexture;
    public BitmapDescriptor seriousJamTexture;
    public BitmapDescriptor unknownTexture;
    public BitmapDescriptor grayTexture;
    public BitmapDescriptor selectedTexture;
    public CustomIcon customCarIcon;

    /** A car icon of the app's own. */
    public static class CustomIcon {
        private final BitmapDescriptor bitmapDescriptor;

        public CustomIcon(BitmapDescriptor bitmapDescriptor) {
            this.bitmapDescriptor = bitmapDescriptor;
        }

        public BitmapDescriptor getBitmapDescriptor() {
            return bitmapDescriptor;
        }
    }

    public void setMargins(int top, int right, int bottom, int left) {
        topMargin = top;
        rightMargin = right;
        bottomMargin = bottom;
        leftMargin = left;
    }

    public void setStartIcon(BitmapDescriptor icon) {
        startIcon = icon;
    }

    public void setEndIcon(BitmapDescriptor icon) {
        endIcon = icon;
    }

    public void setCarIcon(BitmapDescriptor icon) {
        carIcon = icon;
    }

    /** Frees the icon's image. */
    public static void recycle(BitmapDescriptor icon) {
        if (icon != null) {
            icon.recycle();
        }
    }
}
