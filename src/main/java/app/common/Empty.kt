/*
 * Declares an open, memberless class that other classes can extend.
 */
package app.common

open class Empty {
}
