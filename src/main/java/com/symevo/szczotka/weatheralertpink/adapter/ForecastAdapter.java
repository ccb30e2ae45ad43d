/*
 * Feeds a grid with up to six forecast days. Each cell shows the weekday abbreviation, the dd.MM
 * date, an icon fetched by IconLoader through the shared Volley RequestQueue, and the high and low
 * temperatures. setForecasts only swaps the list reference and does not call notifyDataSetChanged,
 * so callers refresh the grid themselves. The list must not be null, because getCount calls size()
 * on it.
 */
package com.symevo.szczotka.weatheralertpink.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.symevo.szczotka.weatheralertpink.R;
import com.symevo.szczotka.weatheralertpink.model.Weather;
import com.symevo.szczotka.weatheralertpink.service.DateUtils;
import com.symevo.szczotka.weatheralertpink.service.IconLoader;

import java.util.ArrayList;
import java.util.List;

public class ForecastAdapter extends BaseAdapter {

    private List<Weather.Forecast> forecasts = new ArrayList<Weather.Forecast>();
    private IconLoader iconLoader = new IconLoader();
    private Context context;
    private RequestQueue requestQueue;

    public ForecastAdapter(Context context, RequestQueue requestQueue) {
        this.context = context;
        this.requestQueue = requestQueue;
    }

    public void setForecasts(List<Weather.Forecast> forecasts) {
        this.forecasts = forecasts;
    }

    @Override
    public int getCount() {
        // Caps the grid at six cells; ten forecasts give 6, four give 4.
        return forecasts.size() > 6 ? 6 : forecasts.size();
    }

    @Override
    public Object getItem(int position) {
        return forecasts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View gridView = v;

        if (gridView == null) {
            // Inflates a new cell only when there is no recycled view to reuse.
            gridView = inflater.inflate(R.layout.grid_element,null);
        }
        TextView labelView = gridView.findViewById(R.id.grid_item_label);
        labelView.setText(DateUtils.formatDate("EE", forecasts.get(position).date));

        TextView dataView = gridView.findViewById(R.id.grid_item_data);
        dataView.setText(DateUtils.formatDate("dd.MM", forecasts.get(position).date));

        final ImageView icon = gridView.findViewById(R.id.grid_item_image);
        int iconCode = forecasts.get(position).code;
        // The icon view is final so the callback can set the bitmap when loading completes.
        iconLoader.loadIcon(iconCode, requestQueue, new IconLoader.IconCallback() {
            @Override
            public void onIconLoaded(Bitmap bitmap) {
                icon.setImageBitmap(bitmap);
            }
        });

        TextView temp = gridView.findViewById(R.id.grid_item_temp);
        // For a high of 25 and a low of 14, this shows "25°/14°".
        temp.setText(new StringBuilder().append(forecasts.get(position).high)
                .append("°/").append(forecasts.get(position).low).append("°"));

        return gridView;
    }
}
