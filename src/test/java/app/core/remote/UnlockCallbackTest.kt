/*
 * Checks that UnlockCallback releases its exact handle on success. On failure it must release the
 * handle first and then pass the error message to the listener.
 */
package app.core.remote

import app.concurrency.locking.LockManager
import org.junit.Assert.assertEquals
import org.junit.Test

class UnlockCallbackTest {
    private val events = ArrayList<String>()
    private val handle = object : LockOwner.Handle {}
    private val owner = object : LockOwner {
        // Records which handle arrived, so a call with any other handle shows up as a distinct
        // event.
        override fun unlock(h: LockOwner.Handle) { events.add(if (h === handle) "unlock" else "unlock other") }
    }
    private val callback = UnlockCallback(owner, handle, LockManager.Listener { events.add("fail ${it.message}") })

    @Test
    fun successUnlocksAndFailureUnlocksThenTellsTheListener() {
        callback.onSuccess(null)
        assertEquals(listOf("unlock"), events)
        events.clear()
        callback.onFailure(IllegalStateException("timeout"))
        assertEquals(listOf("unlock", "fail timeout"), events)
    }
}
