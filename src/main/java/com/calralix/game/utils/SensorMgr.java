/*
 * Turns accelerometer and magnetic-field readings into device orientation angles in degrees and
 * sends each result to the JavaScript side as a motionChanged JSON message through NativeCall.
 * init must run first to obtain the SensorManager. startDeviceMotionListening registers this
 * shared instance for both sensors, and stopDeviceMotionListening removes it. Each event
 * overwrites the latest reading of its kind in a shared array, then orientation is recomputed from
 * both arrays.
 */
package com.calralix.game.utils;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 设备方向(运动)传感器管理器
 */
public class SensorMgr implements SensorEventListener {
  private static String TAG = "SensorMgr";

  private static SensorMgr _instance = null;
  private SensorManager mSensorManager = null;
  private Activity mContext = null;

  public static synchronized SensorMgr getInstance() {
    if (_instance == null) {
      _instance = new SensorMgr();
    }
    return _instance;
  }

  public void init(Activity context) {
    mContext = context;
    mSensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
  }

  @Override
  public void onSensorChanged(SensorEvent event) {
    int sensorType = event.sensor.getType(); // 获取传感器的类型
    switch (sensorType) {
      case Sensor.TYPE_ACCELEROMETER: // 加速度传感器
        System.arraycopy(event.values, 0, mGravs, 0, 3);
        break;
      case Sensor.TYPE_MAGNETIC_FIELD: // 地磁场传感器
        System.arraycopy(event.values, 0, mGeoMags, 0, 3);
        break;
    }
    // 获取欧拉角的三个元素
    if (mGravs != null && mGeoMags != null) {
      boolean success = SensorManager.getRotationMatrix(mRotationM, mInclinationM, mGravs, mGeoMags);
      if (success) {
        SensorManager.getOrientation(mRotationM, mOrientation);

        // 弧度转角度，原理：180/pi = 57.29f ，其中pi等于Math.PI
        double alpha, beta, gamma;
        // getOrientation yields azimuth, pitch and roll in radians, which map to alpha, beta and
        // gamma; e.g. PI/2 becomes 90.
        alpha = mOrientation[0] * 180 / Math.PI;
        beta = mOrientation[1] * 180 / Math.PI;
        gamma = mOrientation[2] * 180 / Math.PI;

        try {
          JSONObject ret = new JSONObject();
          ret.put("msg", "motionChanged");
          JSONObject args = new JSONObject();
          args.put("alpha", alpha);
          args.put("beta", beta);
          args.put("gamma", gamma);
          ret.put("args", args);
          String cmd = ret.toString();
          NativeCall.getInstance().callJs(cmd);
        } catch (JSONException e) {
          Logger.exception(TAG, e);
        }
      }
    }
  }

  @Override
  public void onAccuracyChanged(Sensor sensor, int accuracy) {
    // no-op
  }

  float[] mGravs = new float[3]; // 定义存放加速度数据的数组
  float[] mGeoMags = new float[3]; // 定义存放地磁强度的数组
  /**
   * Sixteen floats hold the rotation as a 4x4 matrix, a size getRotationMatrix accepts.
   */
  float[] mRotationM = new float[16]; // 存放旋转矩阵的数组
  float[] mInclinationM = new float[16]; // 存放倾斜角矩阵的数组
  float[] mOrientation = new float[3]; // 存放欧拉角的数组
  float[] mOldOreintation = new float[3];

  /**
   * Registers the same listener for both sensors at game rate; this does nothing if init has not
   * run.
   */
  public void startDeviceMotionListening() {
    if (this.mSensorManager != null) {
      // 获取重力加速度传感器
      Sensor gravitySensor = this.mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
      // 为传感器对象注册监听器
      this.mSensorManager.registerListener(this,
          gravitySensor,
          SensorManager.SENSOR_DELAY_GAME);

      // 获取地磁场传感器
      Sensor magneticSensor = this.mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);
      // 为传感器对象注册监听器
      this.mSensorManager.registerListener(this,
          magneticSensor,
          SensorManager.SENSOR_DELAY_GAME);
    }
  }

  public void stopDeviceMotionListening() {
    if (this.mSensorManager != null) {
      // 注销所有传感器的监听器
      this.mSensorManager.unregisterListener(this);
    }
  }


}
