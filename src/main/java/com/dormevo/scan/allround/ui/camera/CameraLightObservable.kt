package com.dormevo.scan.allround.ui.camera

import android.widget.ImageView
import androidx.camera.core.ImageCapture
import com.dormevo.scan.allround.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * 闪光灯状态变化时切换图标
 */
class CameraLightObservable(initialValue: Int, private val activity: AllCameraNewActivity) :
    ObservableProperty<Int>(initialValue) {



    /**
     * Runs after every assignment, even an unchanged value; FLASH_MODE_ON shows the light-on icon,
     * any other value the off icon.
     */
    public override fun afterChange(
        property: KProperty<*>,
        oldValue: Int,
        newValue: Int
    ) {
        val imageView = activity.findViewById<ImageView>(R.id.iv_cameta_light)
        imageView.setImageResource(if (newValue == ImageCapture.FLASH_MODE_ON) R.mipmap.ic_camera_light else R.mipmap.ic_camera_light_close)
    }
}
