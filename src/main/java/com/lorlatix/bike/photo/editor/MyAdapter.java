package com.lorlatix.bike.photo.editor;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Rows of the font dialog: each shows its model's name in the font of its position, font_1.ttf
 * for the first row, as Thiird's Fonts array orders them.
 */
public class MyAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<Model> models;
    private Context assetContext;

    public MyAdapter(Context context, ArrayList<Model> models, Context assetContext) {
        this.context = context;
        this.models = models;
        this.assetContext = assetContext;
    }

    public int getCount() {
        return models.size();
    }

    public Object getItem(int position) {
        return models.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to TextView, so this list must only get back rows made here.
        TextView row = convertView == null ? new TextView(context) : (TextView) convertView;
        row.setTextSize(24);
        row.setPadding(20, 10, 20, 10);
        row.setText(models.get(position).getName());
        // Asset names count from 1: position 0 loads fonts/font_1.ttf and position 21 loads
        // font_22.ttf. A missing asset throws here. The typeface is loaded again on every call,
        // including for recycled rows.
        row.setTypeface(Typeface.createFromAsset(assetContext.getAssets(), "fonts/font_" + (position + 1) + ".ttf"));
        return row;
    }
}
