package com.dormevo.scan.allround.util

import android.app.Activity
import java.util.Stack

/** Stack of the open activities that registered themselves. */
object ActivityUtil {

    private val activities = Stack<Activity>()

    fun getInstance() = this

    fun addActivity(activity: Activity) {
        activities.add(activity)
    }

    fun finishActivity(activity: Activity) {
        activities.remove(activity)
        if (!activity.isFinishing) activity.finish()
    }

    fun popAllActivity() {
        while (activities.isNotEmpty()) {
            activities.pop().finish()
        }
    }
}
