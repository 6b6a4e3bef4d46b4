/*
 * Answers whether the device has a given kind of sensor. The SensorManager and the full sensor
 * list are looked up once and kept in static fields, so later calls reuse them whatever context
 * they pass. Each has-check asks the manager for the default sensor of one type and tests whether
 * that sensor appears in the cached list.
 */
package util;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import java.util.List;

public class SensorUtil {

    /**
     * Filled on first use from the first context passed in.
     */
    private static SensorManager manager;
    private static List<Sensor> list;

    public static SensorManager getManager( Context context) {
        if(manager==null){
            manager=(SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        }
        return manager;
    }

    public static List<Sensor> getList( Context context) {
        if(list==null){
            // TYPE_ALL returns every sensor, so the list only has to be fetched once.
            list=getManager(context).getSensorList(Sensor.TYPE_ALL);
        }
        return list;
    }

    public static boolean hasAccelerometer( Context context){
        Sensor sensor= getManager(context).getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // When the device has no sensor of this type, the default lookup returns null and the
        // check yields false.
        return getList(context).contains(sensor);
    }

    public static boolean hasLight( Context context){
        Sensor sensor= getManager(context).getDefaultSensor(Sensor.TYPE_LIGHT);
        return getList(context).contains(sensor);
    }

    public static boolean hasOrientation( Context context){
        Sensor sensor= getManager(context).getDefaultSensor(Sensor.TYPE_ORIENTATION);
        return getList(context).contains(sensor);
    }

    public static boolean hasProximity( Context context){
        Sensor sensor= getManager(context).getDefaultSensor(Sensor.TYPE_PROXIMITY);
        return getList(context).contains(sensor);
    }

    public static boolean hasTemperature( Context context){
        Sensor sensor= getManager(context).getDefaultSensor(Sensor.TYPE_TEMPERATURE);
        return getList(context).contains(sensor);
    }

    public static boolean hasGyroscope( Context context){
        Sensor sensor= getManager(context).getDefaultSensor(Sensor.TYPE_GYROSCOPE);
        return getList(context).contains(sensor);
    }

    public static boolean hasMagneticField( Context context){
        Sensor sensor= getManager(context).getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
        return getList(context).contains(sensor);
    }

    public static boolean hasPressure( Context context){
        Sensor sensor= getManager(context).getDefaultSensor(Sensor.TYPE_PRESSURE);
        return getList(context).contains(sensor);
    }
}
