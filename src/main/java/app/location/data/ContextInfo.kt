/*
 * Data item holding a Context and a name that stays null until set.
 */
package app.location.data

import android.content.Context
import app.location.maps.DataItem

class ContextInfo(val context: Context): DataItem() {
    var name: String? = null
}
