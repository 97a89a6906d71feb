package unnamed;

import android.content.res.Resources;
import android.util.TypedValue;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.lorvarix.android.rapide.R;
import com.lorvarix.android.rapide.model.JourneyDetail;
import com.lorvarix.android.rapide.model.Pushpin;
import com.lorvarix.android.rapide.ui.map.MapFragment;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import androidx.lifecycle.Observer;

/**
 *  Observer that hands a JourneyDetail over to MapFragment; the mode decides what is done with it.
 */
public final class JourneyDetailHandler implements Observer<JourneyDetail> {
    /**
     * Only 0, 1 and 2 are handled by onChanged(); any other mode reaches a throw null, which raises
     * NullPointerException.
     */
    public final int mode;
    public final MapFragment fragment;

    public JourneyDetailHandler(int mode, MapFragment fragment) {
        this.mode = mode;
        this.fragment = fragment;
    }

    /**
     *  Consume the JourneyDetail item
     *    - mode 0: redraw the journey (markers, polyline and bounds) on the map
     *    - mode 1 / 2: call the showMarkers() function in MapFragment
     */
    @Override
    public final void onChanged(JourneyDetail journeyDetail) {
        if (mode != 0) {
            if (mode != 1) {
                if (mode != 2) {
                    throw null;
                }
                // Modes 1 and 2 differ only in this boolean: mode 2 passes false and mode 1 passes
                // true.
                fragment.showMarkers(fragment.toPushpins(journeyDetail), false);
                return;
            }
            fragment.showMarkers(fragment.toPushpins(journeyDetail), true);
            return;
        } else {
            List<Pushpin> pushPins = fragment.toPushpins(journeyDetail);
            // Both keys are overwritten with empty strings whenever mode 0 runs, even when mMap is
            // null and nothing is drawn.
            fragment.getPrefs().edit().putString("VehicleId", "").apply();
            fragment.getPrefs().edit().putString("JourneyDate", "").apply();

            // Without a map, nothing is drawn and fragment.journeyBounds keeps its previous value.
            if (fragment.mMap != null) {
                /**
                 * Create the bounds and the line builder to set up the map.
                 */
                double minLat = Double.POSITIVE_INFINITY;
                // The latitude extremes start at the infinities, so the first point sets both. A
                // NaN longitude marks that no point has been seen yet.
                double maxLat = Double.NEGATIVE_INFINITY;
                double minLng = Double.NaN;
                double maxLng = Double.NaN;
                Resources resources = fragment.getResources();
                // 5 dp in pixels, for example 10 px at density 2.0.
                float lineWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.getDisplayMetrics());
                PolylineOptions option = new PolylineOptions();
                option.width(lineWidth);
                option.color(R.color.teal_200);
                GoogleMap mMap = fragment.mMap;

                // clear the map
                mMap.clear();

                // add the relevant data for each pushpin (i.e. polyline / marker / bounds)
                Iterator<Pushpin> iterator = pushPins.iterator();

                while (iterator.hasNext()) {
                    Pushpin pushpin = iterator.next();
                    LatLng latLng = new LatLng(pushpin.getLatitude(), pushpin.getLongitude());

                    // update the lat bounds
                    minLat = Math.min(minLat, latLng.latitude);
                    maxLat = Math.max(maxLat, latLng.latitude);

                    // update the longitude bounds; the bounds may cross longitude 180
                    // so the range is extended on whichever side is nearer

                    double lng = latLng.longitude;

                    if (!Double.isNaN(minLng)) {
                        // When minLng > maxLng the range wraps across 180, so a point on either
                        // side of the gap is already inside.
                        boolean crossesLng180 = minLng > maxLng;

                        boolean withinLngBounds = false;

                        if (crossesLng180) {
                            if (minLng <= lng || lng <= maxLng) {
                                withinLngBounds = true;
                            }
                        } else {
                            if (minLng <= lng && lng <= maxLng) {
                                withinLngBounds = true;
                            }
                        }

                        if (!withinLngBounds) {
                            // These are the eastward gaps in degrees. For example, with range
                            // 170..175 and lng -178, the gap from min is 348 and the gap from max
                            // is 7, so maxLng becomes -178.
                            double extendFromMinLngDistance = (minLng - lng + 360) % 360;
                            double extendFromMaxLngDistance = (lng - maxLng + 360) % 360;

                            // On a tie, maxLng is the one extended.
                            if (extendFromMinLngDistance < extendFromMaxLngDistance) {
                                minLng = lng;
                            } else {
                                maxLng = lng;
                            }
                        }
                    } else {
                        minLng = maxLng = lng;
                    }

                    // plot dots along the path
                    MarkerOptions markerOptions = new MarkerOptions();

                    markerOptions.position(latLng);

                    String icon = pushpin.getIcon();
                    // A fixed locale keeps the drawable name the same whatever the device
                    // language. Lowercasing "I" under a Turkish locale would give a dotless i.
                    String iconName = icon.toLowerCase(Locale.UK);

                    int resId = resources.getIdentifier(iconName.replace(".gif", "").replace(' ', '_').replace('-', '_'), "drawable", "com.lorvarix.android.rapide");

                    // getIdentifier returns 0 when no drawable of that name exists, so unknown
                    // icons fall back to the blue circle.
                    if (resId == 0)
                        resId = R.drawable.location_circle_blue;
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));
                    markerOptions.title(pushpin.getTitle());
                    markerOptions.snippet(pushpin.getSubTitle());
                    markerOptions.anchor(0.5f, 0.5f);
                    mMap.addMarker(markerOptions);
                    // Polyline points follow pushpin order, so the line joins them in the order
                    // toPushpins returned them.
                    option.add(latLng);
                }
                // add the polyline itself
                mMap.addPolyline(option);

                // set journey bounds
                if (Double.isNaN(minLng)) {
                    throw new IllegalStateException("no included points");
                }
                // A southwest longitude greater than the northeast longitude is valid for
                // LatLngBounds and spans the 180 meridian.
                LatLngBounds journeyBounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));

                fragment.setJourneyBounds(journeyBounds);

                // zoom in to journey bounds
                fragment.updateCamera(null);
            }
        }
    }
}
