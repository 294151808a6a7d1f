/*
 * Reads a colour int from a theme attribute, for callers that have a Context but no fixed resource
 * id.
 */
package meteor.test.and.grade.internet.connection.speed.utils

import android.content.Context
import android.util.TypedValue

object ThemeColors {
    /** Resolves a colour attribute of the context's theme. */
    fun getColor(context: Context, attr: Int): Int {
        val value = TypedValue()
        // With resolveRefs set to true, an attribute that points to another resource is followed
        // to its final value.
        context.theme.resolveAttribute(attr, value, true)
        return value.data
    }
}
