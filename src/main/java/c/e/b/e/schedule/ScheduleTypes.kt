/*
 * Declares a holder class whose only member is an empty Marker interface.
 */
package c.e.b.e.schedule

class ScheduleTypes {

    interface Marker

}
