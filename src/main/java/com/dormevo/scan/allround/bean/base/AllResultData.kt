/*
 * Models an outcome as one of three cases: success with non-null data, a caught exception, or a
 * plain message. The out variance and Nothing let both failure cases fit any AllResultData<T>.
 */
package com.dormevo.scan.allround.bean.base

sealed class AllResultData<out T> {

    data class Success<out T: Any>(val data: T) : AllResultData<T>()
    data class Error(val exception: Exception) : AllResultData<Nothing>()
    data class ErrorMessage(val message: String) : AllResultData<Nothing>()

    override fun toString(): String {
        /**
         * ErrorMessage prints its bare message, without the bracketed form the other two cases
         * use.
         */
        return when (this) {
            is Success -> "Success[data=$data]"
            is Error -> "Error[exception=$exception]"
            is ErrorMessage -> message
        }
    }
}
