/*
 * A lazily created singleton built on the app context rather than a screen. If the device has a
 * rotation-vector sensor, it registers for it at UI rate. Each reading becomes a compass bearing,
 * which getCurrentBearing returns.
 */
package com.utils

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import com.core.SysCore

/**
 * Follows the device's rotation-vector sensor and keeps the last bearing it gave.
 */
class NavigationSensor private constructor(context: Context) : SensorEventListener {
    private var bearing = 0f

    init {
        val sensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
        // Without that sensor nothing is registered, and the bearing stays 0.
        sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR)?.let {
            sensorManager.registerListener(this, it, SensorManager.SENSOR_DELAY_UI)
        }
    }

    /** Degrees clockwise from north, 0 before any reading. */
    fun getCurrentBearing(): Float = bearing

    override fun onSensorChanged(event: SensorEvent) {
        val rotation = FloatArray(9)
        val orientation = FloatArray(3)
        SensorManager.getRotationMatrixFromVector(rotation, event.values)
        SensorManager.getOrientation(rotation, orientation)
        // getOrientation gives the azimuth in radians from -π to π; adding 360 before the modulo
        // maps it to 0–360, so -π/2 gives (-90 + 360) % 360 = 270.
        bearing = ((Math.toDegrees(orientation[0].toDouble()) + 360) % 360).toFloat()
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {}

    companion object {
        private var instance: NavigationSensor? = null

        @JvmStatic
        fun getInstance(): NavigationSensor = instance ?: NavigationSensor(SysCore.getAppContext()).also { instance = it }
    }
}
