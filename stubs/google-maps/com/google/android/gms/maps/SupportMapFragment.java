/* Stand-in for Google Maps (play-services-maps), which draws through Google Play services and cannot run here. */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

/** Its view is a plain frame that holds the shown info window; nothing is drawn. */
public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        map = new GoogleMap(view);
        return view;
    }

    /** Hands the map over on the main thread once the view exists. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // A callback whose task runs before the view exists is dropped, whereas the
                // library keeps it until the map is ready.
                if (map != null) {
                    callback.onMapReady(map);
                }
            }
        });
    }
}
