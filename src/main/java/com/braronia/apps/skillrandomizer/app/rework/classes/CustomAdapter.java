/*
 * Shows one row per skill with a checkbox in the filter list. On each toggle it records the choice
 * in the shared checkbox array and the filter JSON object, then saves that object to the filter
 * file. Rows are recycled through a ViewHolder kept in the view's tag.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.braronia.apps.skillrandomizer.R;

import org.json.JSONObject;

import static com.braronia.apps.skillrandomizer.app.rework.classes.HelperStrings.FILTER_JSON;

/**
 * Simple custom adapter for the filter-menu
 */
public class CustomAdapter extends ArrayAdapter<String> {

    /**
     * Shared with the caller and updated in place, so checked states outlive recycled rows; it
     * needs an entry for every skill position.
     */
    private final boolean[] checkboxes;
    private final JsonWriter jsonWriter;
    private final JSONObject obj;

    public CustomAdapter(Context context, String[] skills, boolean[] checkboxes, JSONObject obj) {
        super(context, R.layout.custom_row, skills);
        jsonWriter = new JsonWriter(context);
        this.checkboxes = checkboxes;
        this.obj = obj;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        LayoutInflater myLayoutInflater = LayoutInflater.from(getContext());
        View customView;
        final ViewHolder viewHolder;
        if (convertView == null) {
            customView = myLayoutInflater.inflate(R.layout.custom_row, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.text = customView.findViewById(R.id.rowText);
            viewHolder.check = customView.findViewById(R.id.rowCheck);
        } else {
            customView = convertView;
            viewHolder = (ViewHolder) customView.getTag();
        }
        customView.setTag(viewHolder);

        // The listener is replaced before setChecked so that a recycled row cannot fire a listener
        // bound to its old position. Restoring a differing state fires this new listener with the
        // stored value, which writes and saves that same value again.
        viewHolder.check.setOnCheckedChangeListener((buttonView, isChecked) -> {
            jsonWriter.writeSingleCustomFilter(obj, isChecked, position);
            checkboxes[position] = isChecked;
            JsonManager.saveJSONToFileAsync(FILTER_JSON, getContext(), obj);
        });

        viewHolder.check.setChecked(checkboxes[position]);
        String text = getItem(position);
        viewHolder.text.setText(text);

        return customView;
    }

    private static class ViewHolder {
        private CheckBox check;
        private TextView text;
    }
}
