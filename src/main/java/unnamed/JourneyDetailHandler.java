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

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import androidx.lifecycle.Observer;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 *  Observer that hands a JourneyDetail over to MapFragment; the mode decides what is done with it.
 */
public final class JourneyDetailHandler<T> implements Observer {
    /**
     * Only 0, 1 and 2 are handled by onChanged(); any other mode reaches a throw null, which raises
     * NullPointerException.
     */
    public final int mode;
    public final Object target;

    public JourneyDetailHandler(int n, Object object) {
        this.mode = n;
        this.target = object;
    }

    /**
     *  Consume the JourneyDetail item
     *    - mode 0: redraw the journey (markers, polyline and bounds) on the map
     *    - mode 1 / 2: call the showMarkers() function in MapFragment
     */
    @Override
    public final void onChanged(Object object) {
        int position = this.mode;
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    throw null;
                }
                object = (JourneyDetail)object;
                Object object2 = this.target;
                Intrinsics.checkNotNullExpressionValue(object, "it");
                // Modes 1 and 2 differ only in this boolean: mode 2 passes false and mode 1 passes
                // true.
                ((MapFragment) object2).showMarkers(((MapFragment) object2).toPushpins((JourneyDetail) object), false);
                return;
            }
            object = (JourneyDetail)object;
            Object object3 = this.target;
            Intrinsics.checkNotNullExpressionValue(object, "it");
            ((MapFragment) object3).showMarkers(((MapFragment) object3).toPushpins((JourneyDetail) object), true);
            return;
        } else {
            JourneyDetail journeyDetail = (JourneyDetail) object;
            MapFragment fragment = (MapFragment) this.target;

            Intrinsics.checkNotNullExpressionValue(journeyDetail, "journeyDetails");
            List<Pushpin> pushPins = fragment.toPushpins(journeyDetail);
            // Both keys are overwritten with empty strings whenever mode 0 runs, even when mMap is
            // null and nothing is drawn.
            fragment.getPrefs().edit().putString("VehicleId", "").apply();
            fragment.getPrefs().edit().putString("JourneyDate", "").apply();

            // Without a map, nothing is drawn and fragment.journeyBounds keeps its previous value.
            if (fragment.mMap != null) {
                /**
                 * Create required builders and lists to set up map.
                 */
                double minLat = Double.POSITIVE_INFINITY;
                // The latitude extremes start at the infinities, so the first point sets both. A
                // NaN longitude marks that no point has been seen yet.
                double maxLat = Double.NEGATIVE_INFINITY;
                double minLng = Double.NaN;
                double maxLng = Double.NaN;
                Resources resources = fragment.getResources();
                Intrinsics.checkNotNullExpressionValue(resources, "resources");
                // This is 5 dp in pixels. For example, it is 10 px at density
                // 2.0.
                float applyDimension = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5.0f, resources.getDisplayMetrics());
                PolylineOptions option = new PolylineOptions();
                option.width(applyDimension);
                option.color(R.color.teal_200);
                ArrayList<Object> polyLineList = new ArrayList<>();
                ArrayList<Object> markerList = new ArrayList<>();
                GoogleMap mMap = fragment.mMap;

                // clear the map
                mMap.clear();

                polyLineList.clear();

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
                        boolean withinLngBounds;
                        // When minLng > maxLng the range wraps across 180, so a point on either
                        // side of the gap is already inside.
                        boolean crossesLngZero = minLng > maxLng;

                        withinLngBounds = false;

                        if (crossesLngZero) {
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
                            double extendFromMinLngDistance2 = (minLng - lng + 360) % 360;
                            double extendFromMaxLngDistance2 = (lng - maxLng + 360) % 360;

                            // On a tie, maxLng is the one extended.
                            if (extendFromMinLngDistance2 < extendFromMaxLngDistance2) {
                                minLng = lng;
                            } else {
                                maxLng = lng;
                            }
                        }
                    } else {
                        minLng = maxLng = lng;
                    }

                    // plot dots along the path
                    GoogleMap map = mMap;

                    MarkerOptions markerOptions = new MarkerOptions();

                    markerOptions.position(latLng);

                    String icon = pushpin.getIcon();
                    Resources res = fragment.getResources();

                    Intrinsics.checkNotNullExpressionValue(res, "resources");
                    Intrinsics.checkNotNullParameter(icon, "icon");
                    Intrinsics.checkNotNullParameter(res, "resources");

                    // A fixed locale keeps the drawable name the same whatever the device
                    // language. Lowercasing "I" under a Turkish locale would give a dotless i.
                    Locale locale = Locale.UK;

                    Intrinsics.checkNotNullExpressionValue(locale, "Locale.UK");
                    String iconName = icon.toLowerCase(locale);
                    Intrinsics.checkNotNullExpressionValue(iconName, "(this as java.lang.String).toLowerCase(locale)");

                    int resId = res.getIdentifier(StringsKt.replace(StringsKt.replace(StringsKt.replace(iconName, ".gif", "", false), ' ', '_', false), '-', '_', false), "drawable", "com.lorvarix.android.rapide");

                    // getIdentifier returns 0 when no drawable of that name exists, so unknown
                    // icons fall back to the blue circle.
                    if (resId == 0)
                        resId = R.drawable.location_circle_blue;
                    markerOptions.icon(BitmapDescriptorFactory.fromResource(resId));
                    markerOptions.title(pushpin.getTitle());
                    markerOptions.snippet(pushpin.getSubTitle());
                    markerOptions.anchor(0.5f, 0.5f);
                    Object markerSmallDots = map.addMarker(markerOptions);
                    markerList.add(markerSmallDots);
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

                Intrinsics.checkNotNullExpressionValue(journeyBounds, "journeyBoundsBuilder.build()");
                fragment.setJourneyBounds(journeyBounds);

                // zoom in to journey bounds
                fragment.updateCamera(null);
            }
        }
    }
}
