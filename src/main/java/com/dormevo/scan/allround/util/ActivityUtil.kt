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

    /** Called from onDestroy: the activity is leaving, so it only leaves the stack. */
    fun finishActivity(activity: Activity) {
        activities.remove(activity)
    }

    fun popAllActivity() {
        while (activities.isNotEmpty()) {
            activities.pop().finish()
        }
    }
}
