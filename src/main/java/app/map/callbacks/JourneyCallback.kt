package app.map.callbacks

/**
 * Gives the chosen asset id and date range, the same pair that getJourneyData takes.
 */
interface JourneyCallback{
    fun onJourneySelected(assetId: String, dateRange: String)
}
