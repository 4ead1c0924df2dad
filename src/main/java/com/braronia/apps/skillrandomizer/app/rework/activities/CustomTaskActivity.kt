/*
 * Lets the user define a custom task for a chosen game version and skill, and appends it to that
 * game's task JSON file. onCreate fills two spinners from resource arrays and swaps the skill list
 * whenever the game version changes. onclick reads the form, loads the matching JSON through
 * JsonManager and validates the text fields. It then clamps the level, stores the task under its
 * skill index and level tier, saves asynchronously and closes the activity.
 */
package com.braronia.apps.skillrandomizer.app.rework.activities

import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.EditText
import android.widget.Spinner
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.braronia.apps.skillrandomizer.R
import com.braronia.apps.skillrandomizer.app.rework.classes.HjelpeMetoder
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonManager

import org.json.JSONException
import org.json.JSONObject

class CustomTaskActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_custom_task)

        val context = this

        // The skill spinner starts with the RS3 list; the game spinner's listener below replaces
        // it once a game version is selected.
        var adapter = ArrayAdapter.createFromResource(
            context, R.array.memberSkills_rs3, R.layout.spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val spinner = findViewById<Spinner>(R.id.customTaskSpinner)
        spinner.adapter = adapter


        adapter = ArrayAdapter.createFromResource(
            context,
            R.array.gameVersions,
            R.layout.spinner_item
        )
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        val gameSpinner = findViewById<Spinner>(R.id.customGameVersionSpinner)
        gameSpinner.adapter = adapter

        // Swap the skill list to match the selected game version
        gameSpinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            // Reads the selected game text rather than using position, so only the literal "OSRS"
            // picks the OSRS skills and any other entry gets the RS3 list. Installing a new
            // adapter resets the skill selection to its first entry.
            override fun onItemSelected(
                parentView: AdapterView<*>?,
                selectedItemView: View?,
                position: Int,
                id: Long
            ) {
                val spinner = findViewById<Spinner>(R.id.customGameVersionSpinner)
                if (spinner.selectedItem.toString() == "OSRS") {
                    val adapter = ArrayAdapter.createFromResource(
                        this@CustomTaskActivity,
                        R.array.memberSkills_osrs,
                        R.layout.spinner_item
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    val spinner = findViewById<Spinner>(R.id.customTaskSpinner)
                    spinner.adapter = adapter
                } else {
                    val adapter = ArrayAdapter.createFromResource(
                        this@CustomTaskActivity,
                        R.array.memberSkills_rs3,
                        R.layout.spinner_item
                    )
                    adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                    val spinner = findViewById<Spinner>(R.id.customTaskSpinner)
                    spinner.adapter = adapter
                }
            }

            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
    }


    /**
     * Both spinners must have a selection, or selectedItem is null and toString throws. The JSON
     * file is loaded before field validation, so a load or parse failure throws a JSONException
     * even when fields are empty.
     */
    @Throws(JSONException::class)
    fun onclick(view: View) {
        var spinner = findViewById<Spinner>(R.id.customGameVersionSpinner)
        val game = spinner.selectedItem.toString()
        spinner = findViewById(R.id.customTaskSpinner)
        val skillName = spinner.selectedItem.toString()
        var edit = findViewById<EditText>(R.id.customTaskActionEditText)

        val actionThing = edit.text.toString()
        // An empty or non-numeric amount becomes 0 here; the XP and level fields below fall back
        // the same way.
        val amountOfActionThings = try {
            edit = findViewById(R.id.customTaskAmountEditText)
            edit.text.toString().toInt()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
            0
        }
        edit = findViewById(R.id.customTaskTaskEditText)
        val task = edit.text.toString()
        val XPrewardForThing = try {
            edit = findViewById(R.id.customTaskXpEditText)
            edit.text.toString().toInt()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
            0
        }
        edit = findViewById(R.id.customTaskLevelEditText)
        val levelInput = edit.text.toString()
        var level = try {
            levelInput.toInt()
        } catch (ex: NumberFormatException) {
            ex.printStackTrace()
            0
        }
        val task_json: JSONObject
        val filename: String
        // The filename chosen here is reused by the save call, so the task is written back to the
        // same file it was read from.
        if (game == "OSRS") {
            filename = "osrs.json"
            task_json = JSONObject(
                JsonManager.loadJSONFromFile(
                    filename,
                    applicationContext,
                    false
                )
            )
        } else {
            filename = "rs3.json"
            task_json = JSONObject(JsonManager.loadJSONFromFile(filename, applicationContext, false))
        }

        // Only the action, task and level text are required; empty amount or XP fields pass and
        // are stored as 0.
        if (actionThing == "") {
            Toast.makeText(this, "Please Fill In Every Field", Toast.LENGTH_SHORT).show()
        } else if (task == "") {
            Toast.makeText(this, "Please Fill In Every Field", Toast.LENGTH_SHORT).show()
        } else if (levelInput == "") {
            Toast.makeText(this, "Please Fill In Every Field", Toast.LENGTH_SHORT).show()
        } else {
            // The action and task text surround a positional format specifier, e.g. "Chop %1$s
            // logs", which is stored unformatted.
            val newTaskString = "$actionThing %1\$s $task"
            val skillNumber = HjelpeMetoder.getSkillIndex(skillName, applicationContext).toString()
            // Clamps the level, e.g. 150 becomes 99 and -5 becomes 1; 0 (including non-numeric
            // input) stays 0.
            level = if (level > 99) {
                99
            } else if (level < 0) {
                1
            } else {
                level
            }
            // Throws a JSONException if the file has no entry for this skill index.
            val array = task_json.getJSONObject(skillNumber)
            // Tasks are grouped by tens of levels
            val tier = level / 10
            // The tier's current entry count becomes the new key, so a tier holding three entries
            // receives key "3".
            val taskAmountCheck = array.getJSONObject(tier.toString()).length()

            val taskToAdd = JSONObject()
            taskToAdd.put("what", newTaskString)
            taskToAdd.put("actions", amountOfActionThings)
            taskToAdd.put("xp", XPrewardForThing)
            taskToAdd.put("level", level)
            // Writes into the same object held by task_json, so the save below includes the new
            // task.
            task_json.getJSONObject(skillNumber).getJSONObject(tier.toString())
                .put(taskAmountCheck.toString(), taskToAdd)
            // The save runs asynchronously, so the success toast and finish happen without waiting
            // for the write to complete.
            JsonManager.saveJSONToFileAsync(filename, applicationContext, task_json)
            Toast.makeText(applicationContext, "Task Added Successfully!", Toast.LENGTH_SHORT).show()
            finish()
        }
    }
}
