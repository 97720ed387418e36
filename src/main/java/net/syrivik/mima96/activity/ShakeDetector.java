/*
 * Turns accelerometer readings into shake callbacks. The constructor registers the instance with
 * the default accelerometer at game rate, and each accepted event compares the new x, y, z reading
 * with the previous one. When that change, scaled by the elapsed time, reaches SHAKE_THRESHOLD,
 * the registered OnShakeListener is told; unregisterSensor stops the events.
 */
package net.syrivik.mima96.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {

    public static final int SHAKE_THRESHOLD = 3000; // 设定摇一摇的灵敏度，数值越小越灵敏，也能限制速度
    public static final int MIN_INTERVAL = 110; // 两次检测之间的最小时间间隔，避免抖动

    public SensorManager sensorManager; // 传感器管理者，监听用户摇一摇
    public Sensor accelerometer;// 加速度传感器
    public float lastX;
    public float lastY;
    public float lastZ;
    public long lastTime;// 最后一次操作的时间
    public Context context;
    public OnShakeListener listener;

    public ShakeDetector(Context context) {
        this.context = context;
        registerSensor();
    }

    public void setOnShakeListener(OnShakeListener listener) {
        this.listener = listener;
    }


    /**
     * 注册加速度传感器监听
     */
    public void registerSensor() {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        // Without a system sensor manager or an accelerometer nothing is registered, and
        // onSensorChanged is never called.
        if (sensorManager != null) {
            accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);// 注册事件，采样频率也可根据需要设定
        }
    }

    /**
     * 关闭监听器
     */
    public void unregisterSensor() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        long currentTime = System.currentTimeMillis();
        // lastTime starts at 0, so the first event always passes the interval check and its deltas
        // are measured from 0, 0, 0.
        long elapsedTime = currentTime - lastTime;// 距离上次操作的时间
        if (elapsedTime < MIN_INTERVAL) {//避免频繁操作，一次过多的无效监听回调
            return;
        }
        // The time and the last reading are updated only for events that pass the check, so each
        // delta spans at least MIN_INTERVAL milliseconds.
        lastTime = currentTime;
        float[] values = event.values;
        float x = values[0];
        float y = values[1];
        float z = values[2];
        float deltaX = x - lastX;
        float deltaY = y - lastY;
        float deltaZ = z - lastZ;
        lastX = x;
        lastY = y;
        lastZ = z;
        // This is the size of the change per millisecond, times 10000. Deltas of 3, 4 and 0 over
        // 125 ms give 5 / 125 * 10000 = 400. At the minimum 110 ms the size must reach 33 to hit
        // 3000.
        double speed = Math.sqrt(deltaX * deltaX + deltaY * deltaY + deltaZ * deltaZ) / elapsedTime * 10000;
        if (speed >= SHAKE_THRESHOLD) {//当x，y，z轴三个方向的加速度超过限度
            listener.onShake();
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    public interface OnShakeListener {
        void onShake();
    }
}
