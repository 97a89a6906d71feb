package unnamed;

import android.content.res.Resources;
import android.os.RemoteException;
import android.util.TypedValue;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.lorvarix.android.rapide.R;
import com.lorvarix.android.rapide.model.JourneyDetail;
import com.lorvarix.android.rapide.model.Pushpin;
import com.lorvarix.android.rapide.ui.map.MapFragment;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import app.coroutines.q_2;

import l.b.a.a.a.j_2;

/**
 *  Observer that hands a JourneyDetail over to MapFragment; the mode decides what is done with it.
 */
public final class JourneyDetailHandler<T> implements q_2 {
    /**
     * Only 0, 1 and 2 are handled by a(); any other mode reaches a throw null, which raises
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
     *    - mode 1 / 2: call the addPushpinMarkers() function in MapFragment
     */
    @Override
    public final void a(Object object) {
        int position = this.mode;
        if (position != 0) {
            if (position != 1) {
                if (position != 2) {
                    throw null;
                }
                object = (JourneyDetail)object;
                Object object2 = this.target;
                m.s.c.h.d(object, "it");
                // Modes 1 and 2 differ only in this boolean: mode 2 passes false and mode 1 passes
                // true.
                MapFragment.addPushpinMarkers((MapFragment) object2, MapFragment.toPushpins((MapFragment) object2, (JourneyDetail) object), false);
                return;
            }
            object = (JourneyDetail)object;
            Object object3 = this.target;
            m.s.c.h.d(object, "it");
            MapFragment.addPushpinMarkers((MapFragment) object3, MapFragment.toPushpins((MapFragment) object3, (JourneyDetail) object), true);
            return;
        } else {
            JourneyDetail journeyDetail = (JourneyDetail) object;
            MapFragment fragment = (MapFragment) this.target;

            m.s.c.h.d(journeyDetail, "journeyDetails");
            List<Pushpin> pushPins = MapFragment.toPushpins(fragment, journeyDetail);
            // Both keys are overwritten with empty strings whenever mode 0 runs, even when mMap is
            // null and nothing is drawn.
            fragment.getPreferences().edit().putString("VehicleId", "").apply();
            fragment.getPreferences().edit().putString("JourneyDate", "").apply();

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
                m.s.c.h.d(resources, "resources");
                // Unit 1 is dp, so this is 5 dp in pixels. For example, it is 10 px at density
                // 2.0.
                float applyDimension = TypedValue.applyDimension(1, 5.0f, resources.getDisplayMetrics());
                l.b.a.a.e.h.g option = new l.b.a.a.e.h.g();
                option.f = applyDimension;
                option.g = R.color.teal_200;
                ArrayList<Object> polyLineList = new ArrayList<>();
                ArrayList<Object> markerList = new ArrayList<>();
                l.b.a.a.e.a mMap = fragment.mMap;

                // clear the map
                try {
                    mMap.a.g();
                } catch (RemoteException ex) {
                    throw new l.b.a.a.e.h.h(ex);
                }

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
                    l.b.a.a.e.a map = mMap;

                    l.b.a.a.e.h.e markerOptions = new l.b.a.a.e.h.e();

                    markerOptions.a(latLng);

                    String icon = pushpin.getIcon();
                    Resources res = fragment.getResources();

                    m.s.c.h.d(res, "resources");
                    m.s.c.h.e(icon, "icon");
                    m.s.c.h.e(res, "resources");

                    // A fixed locale keeps the drawable name the same whatever the device
                    // language. Lowercasing "I" under a Turkish locale would give a dotless i.
                    Locale locale = Locale.UK;

                    m.s.c.h.d(locale, "Locale.UK");
                    String iconName = icon.toLowerCase(locale);
                    m.s.c.h.d(iconName, "(this as java.lang.String).toLowerCase(locale)");

                    int resId = res.getIdentifier(m.w.e.r(m.w.e.r(m.w.e.s(iconName, ".gif", "", false, 4), ' ', '_', false, 4), '-', '_', false, 4), "drawable", "com.lorvarix.android.rapide");

                    // getIdentifier returns 0 when no drawable of that name exists, so unknown
                    // icons fall back to the blue circle.
                    if (resId == 0)
                        resId = R.drawable.location_circle_blue;
                    markerOptions.h = j_2.j(resId);
                    markerOptions.f = pushpin.getTitle();
                    markerOptions.g = pushpin.getSubTitle();
                    markerOptions.i = 0.5f;
                    markerOptions.j = 0.5f;
                    Object markerSmallDots = map.a(markerOptions);
                    markerList.add(markerSmallDots);
                    // Polyline points follow pushpin order, so the line joins them in the order
                    // toPushpins returned them.
                    option.e.add(latLng);
                }
                // add the polyline itself
                try {
                    Objects.requireNonNull(mMap.a.s(option), "null reference");
                } catch (RemoteException ex) {
                    throw new l.b.a.a.e.h.h(ex);
                }

                // set journey bounds
                j_2.d(!Double.isNaN(minLng), "no included points");
                // A southwest longitude greater than the northeast longitude is valid for
                // LatLngBounds and spans the 180 meridian.
                LatLngBounds journeyBounds = new LatLngBounds(new LatLng(minLat, minLng), new LatLng(maxLat, maxLng));

                m.s.c.h.d(journeyBounds, "journeyBoundsBuilder.build()");
                fragment.journeyBounds = journeyBounds;

                // zoom in to journey bounds
                fragment.moveCameraTo(null);
            }
        }
    }
}
