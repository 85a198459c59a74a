// Stand-in for the Google Maps SDK (not on Maven Central; needs the Play services host program and map tiles): SupportMapFragment.
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A fragment holding a GoogleMap, usable from a layout <fragment> tag. Its view is a TextView that
 * lists the map type, camera, my location and markers. The map is handed to getMapAsync callbacks
 * on the main thread once the fragment has started (at once in onStart, or posted if it already has).
 */
public class SupportMapFragment extends Fragment {
    private final List<OnMapReadyCallback> pending = new ArrayList<>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private GoogleMap map;
    private boolean mapReady;
    private TextView textView;

    public SupportMapFragment() {
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            throw new IllegalStateException("getMapAsync() must be called on the main thread");
        }
        pending.add(callback);
        if (mapReady) {
            mainHandler.post(this::deliver);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (map == null) {
            map = new GoogleMap(context.getApplicationContext());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        textView = new TextView(inflater.getContext());
        int pad = (int) (8 * inflater.getContext().getResources().getDisplayMetrics().density);
        textView.setPadding(pad, pad, pad, pad);
        textView.setMovementMethod(new ScrollingMovementMethod());
        map.onChange = this::render;
        render();
        return textView;
    }

    @Override
    public void onStart() {
        super.onStart();
        mapReady = true;
        deliver();
    }

    @Override
    public void onDestroyView() {
        map.onChange = null;
        textView = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        map.setMyLocationEnabled(false);
        super.onDestroy();
    }

    private void deliver() {
        List<OnMapReadyCallback> now = new ArrayList<>(pending);
        pending.clear();
        for (OnMapReadyCallback cb : now) {
            cb.onMapReady(map);
        }
    }

    private void render() {
        if (textView != null) {
            textView.setText(map.describe());
        }
    }
}
