/*
 * Data item subclass that adds no members of its own.
 */
package app.location.data

import app.location.maps.DataItem

class SdkDataSource: DataItem() {

}
