/*
 * Shows the list of filterable skills with one checkbox each and lets the user check or uncheck
 * them all. onCreate parses filter.json into obj, sizes a boolean array to the filterSkills string
 * array and fills it from obj with JsonWriter.readCustomFilter. It then hands the strings, the
 * states and obj to CustomAdapter. The two bulk buttons write every state through JsonWriter and
 * then refresh the list.
 */
package com.braronia.apps.skillrandomizer.app.rework.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.braronia.apps.skillrandomizer.R;
import com.braronia.apps.skillrandomizer.app.rework.classes.CustomAdapter;
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonManager;
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonWriter;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomFilterActivity extends AppCompatActivity {

    private ListView listView;
    private CustomAdapter adapter;

    private JsonWriter jsonWriter;

    private JSONObject obj;

    private boolean[] checkboxes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.custom_filter);

        jsonWriter = new JsonWriter(this);

        listView = findViewById(R.id.filter_listview);

        String jsonFileName = "filter.json";

        String[] filterString = getResources().getStringArray(R.array.filterSkills);

        try {
            obj = new JSONObject(JsonManager.loadJSONFromFile(jsonFileName, this,false));
        } catch (JSONException e) {
            Log.i("YEEET", "onCreate: " + e);
        }

        // There is one flag per entry of filterSkills, in the same order, so index i of checkboxes
        // belongs to filterString[i].
        checkboxes = new boolean[filterString.length];

        checkboxes = JsonWriter.readCustomFilter(obj, checkboxes);

        adapter = new CustomAdapter(this, filterString, checkboxes, obj);
        listView.setAdapter(adapter);

    }

    public void onclick(View view){
        int id = view.getId();
        switch (id){
            case R.id.filter_check_all_button:
                checkboxes = jsonWriter.writeEntireCustomFilter(obj, checkboxes, true);
                // Setting the same adapter again makes the ListView rebuild its rows, so they show
                // the states just written.
                listView.setAdapter(adapter);
                break;

            case R.id.filter_uncheck_all_button:
                checkboxes = jsonWriter.writeEntireCustomFilter(obj, checkboxes, false);
                listView.setAdapter(adapter);
                break;
        }
    }
}
