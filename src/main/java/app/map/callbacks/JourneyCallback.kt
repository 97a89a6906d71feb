package app.map.callbacks

/**
 * Gives the chosen asset id and journey date, the same pair that getJourneyData takes.
 */
interface JourneyCallback{
    fun onJourneySelected(assetId: String, journeyDate: String)
}
