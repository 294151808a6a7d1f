/*
 * Turns a DeviceLocation into a flat JSON string with one key per field and parses that string
 * back. Both directions use the same eleven keys, so a new field needs matching edits in map and
 * mapBack.
 */
package app.metrics.maps

import app.model.DeviceLocation
import org.json.JSONObject

/**
 * map writes a DeviceLocation as a JSON string; mapBack parses it back.
 */
internal class LocationJsonConverter: TwoWayMapper<DeviceLocation, String> {
    /**
     * Float fields are stored as JSON numbers and booleans as JSON booleans.
     */
    override fun map(input: DeviceLocation): String  {
        return JSONObject().apply {
            put("latitude", input.latitude)
            put("longitude", input.longitude)
            put("provider", input.provider)
            put("elapsedRealTimeMillis", input.elapsedRealTimeMillis)
            put("receiveTime", input.receiveTime)
            put("altitude", input.altitude)
            put("speed", input.speed)
            put("bearing", input.bearing)
            put("accuracy", input.accuracy)
            put("satelliteCount", input.satelliteCount)
            put("isFromMockProvider", input.isFromMockProvider)
        }.toString()
    }

    /**
     * Every key is required; a missing key or malformed string throws JSONException to the caller.
     * Floats come back through getDouble and toFloat, so a speed of 1.5f written by map reads back
     * as 1.5f.
     */
    override fun mapBack(input: String): DeviceLocation {
        val jsonObject = JSONObject(input)

        return DeviceLocation(
            latitude = jsonObject.getDouble("latitude"),
            longitude = jsonObject.getDouble("longitude"),
            provider = jsonObject.getString("provider"),
            elapsedRealTimeMillis = jsonObject.getLong("elapsedRealTimeMillis"),
            receiveTime = jsonObject.getLong("receiveTime"),
            altitude = jsonObject.getDouble("altitude"),
            speed = jsonObject.getDouble("speed").toFloat(),
            bearing = jsonObject.getDouble("bearing").toFloat(),
            accuracy = jsonObject.getDouble("accuracy").toFloat(),
            satelliteCount = jsonObject.getInt("satelliteCount"),
            isFromMockProvider = jsonObject.getBoolean("isFromMockProvider")
        )
    }
}
