/*
 * Draws a random skilling, quest or money-making task for the game version named by the "activity"
 * extra, and keeps a points and streak record when tracking is on. onCreate builds the TaskHandler
 * and ActivityHelper and wires the skill filter spinner, then initializeAttributes loads the
 * settings, stats and task files and hands them to the TaskHandler. Presses go through onclick,
 * which routes to doRandomize, skipTask, the quest completion write or a hiscore refresh. Tracked
 * progress lives in tasksJsonObject and points. savePoints and saveStreak edit the per-version
 * object and write all of it back through jsonWriter, and finishTask calls both.
 */
package com.braronia.apps.skillrandomizer.app.rework.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.CheckBox
import android.widget.Spinner
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.braronia.apps.skillrandomizer.R
import com.braronia.apps.skillrandomizer.app.rework.Interfaces.TaskGeneratedCallback
import com.braronia.apps.skillrandomizer.app.rework.classes.ActivityHelper
import com.braronia.apps.skillrandomizer.app.rework.classes.HiscoreHandler
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonManager
import com.braronia.apps.skillrandomizer.app.rework.classes.JsonWriter
import com.braronia.apps.skillrandomizer.app.rework.classes.TaskAds
import com.braronia.apps.skillrandomizer.app.rework.classes.TaskHandler

import java.util.Locale

import org.json.JSONException
import org.json.JSONObject

class TaskActivityRemaster: AppCompatActivity() {

    /**
     * Tracked points, read from tasks.json under the version key. A skip costs 15, and a finished
     * task adds 20, 100, 250 or 500.
     */
    private var points = 0
    /**
     * Kept as the string "null" when no version is given. It is used as the key into the settings
     * "username" object and into tasks.json.
     */
    private var gameVersion = "null"
    private var currentSkill: String? = null
    /**
     * Non-zero only while an osrs quest task is shown, copied from taskHandler.questIndex.
     * doRandomize then allows a new draw over it, and skipTask refuses to skip it.
     */
    private var questIndex = 0
    /**
     * True when the last draw had the gp box checked. It lets a new draw replace the shown task
     * and blocks skipping.
     */
    private var gpTask = false
    /**
     * Set when the master setting is on but this version has no username. doRandomize then falls
     * back to mode 0.
     */
    private var isUsernameNull = false
    private var activityHelper: ActivityHelper? = null
    private var statsJsonObject: JSONObject? = null
    private var skillingJsonObject: JSONObject? = null
    private var moneymakingJsonObject: JSONObject? = null
    private var settingsJsonObject: JSONObject? = null
    private var tasksJsonObject: JSONObject? = null
    private var taskHandler: TaskHandler? = null
    private var jsonWriter: JsonWriter? = null
    /**
     * Assigned in onCreate before any handler can use it.
     */
    private lateinit var ads: TaskAds

    override fun onCreate(savedInstanceState: Bundle?){
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_task_generator)
        if (intent.extras != null) {
            // A missing "activity" extra, or no extras at all, leaves the string "null". In that
            // case activityHelper stays null, and with extras TaskHandler falls back to "rs3".
            gameVersion = intent.extras!!.getString("activity") ?: "null"
            if (gameVersion != "null") {
                activityHelper = ActivityHelper(this, applicationContext, gameVersion)
                taskHandler = TaskHandler(gameVersion, applicationContext)
            } else {
                taskHandler = TaskHandler("rs3", applicationContext)
            }
        }
        // Receives gameVersion even when it is the "null" string.
        ads = TaskAds(this, gameVersion)
        ads.initializeAds()
        val adapter = ArrayAdapter.createFromResource(this, R.array.spinnerSkills, R.layout.spinner_item)
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
        findViewById<Spinner>(R.id.spinner).adapter = adapter
        findViewById<Spinner>(R.id.spinner).onItemSelectedListener = object :
            AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parentView: AdapterView<*>?,
                                        selectedItemView: View?, position: Int, id: Long) {
                addSkills(position)
            }
            override fun onNothingSelected(parentView: AdapterView<*>?) {
            }
        }
        // Seeds the skill list for the spinner's current position at once, before the user picks
        // anything.
        addSkills(findViewById<Spinner>(R.id.spinner).selectedItemPosition)
        // Runs after the skill list is set. It may hide the f2p box that addSkills reads.
        initializeAttributes()
    }

    /**
     * This method is responsible of adding the skills of the selected filter to the arraylist used in TaskHandler.
     * The arraylist will be added to TaskHandler.
     */
    private fun addSkills(position: Int) {
        // A new list is built on each call, so the handler's list is replaced and never appended
        // to.
        val listOfSkills: ArrayList<String> = ArrayList()
        val skillArray = activityHelper?.retrieveSkillArray(findViewById<CheckBox>(R.id.f2p).isChecked, position)
        // With no activityHelper (no game version), the handler's list is left as it was.
        if (skillArray != null) {
            listOfSkills.addAll(skillArray)
            taskHandler?.skillArray = listOfSkills
        }
    }

    private fun initializeAttributes() {
        try {
            val skillingJson: String
            val moneymakingJson: String
            // Every later read depends on settings.json. A JSONException at any step jumps to the
            // catch and leaves the remaining fields unset.
            settingsJsonObject = JSONObject(JsonManager.loadJSONFromFile("settings.json", applicationContext, false))
            // Any value other than "rs3", the "null" string included, loads the osrs files.
            if (gameVersion == "rs3") {
                statsJsonObject = JSONObject(JsonManager.loadJSONFromFile("rs3Stats.json", applicationContext, false))
                skillingJson = "rs3.json"
                moneymakingJson = "rs3MoneyMaking.json"
            } else {
                statsJsonObject = JSONObject(JsonManager.loadJSONFromFile("osrsStats.json", applicationContext, false))
                skillingJson = "osrs.json"
                moneymakingJson = "osrsMoneyMaking.json"
            }
            // The "master" flag gates the whole tracked and gp section below.
            val isChecked = settingsJsonObject!!.getJSONObject("master").getBoolean("checked")
            val username = settingsJsonObject!!.getJSONObject("username").getString(gameVersion)
            // Stats go to the handler only when this version has a non-empty username.
            if (username != "") {
                taskHandler?.statsJsonObject = statsJsonObject
            }
            if (isChecked) {
                if (username != "") {
                    jsonWriter = JsonWriter(applicationContext)
                    isUsernameNull = false
                    findViewById<CheckBox>(R.id.gp_check_box).visibility = View.VISIBLE
                    findViewById<CheckBox>(R.id.f2p).visibility = View.GONE
                    // Index 0 holds the skilling object and index 1 the money-making object. Each
                    // is kept here and also given to the handler.
                    val jsonObjects = activityHelper!!.initializeJsonObjects(skillingJson, moneymakingJson)
                    skillingJsonObject = jsonObjects[0]
                    taskHandler?.skillingJsonObject = jsonObjects[0]
                    moneymakingJsonObject = jsonObjects[1]
                    taskHandler?.moneymakingJsonObject = jsonObjects[1]
                    activityHelper!!.getModifiedFiles(settingsJsonObject)
                    if (settingsJsonObject!!.getJSONObject("track").getBoolean("checked")) {
                        findViewById<View>(R.id.update_character_button).visibility = View.VISIBLE
                        gpTask = false
                        // Loaded before initializeTrackedTask, because that call may reach
                        // finishTask, which reads and writes tasksJsonObject and adds to points.
                        tasksJsonObject = JSONObject(JsonManager.loadJSONFromFile("tasks.json", this, false))
                        // Read before initializeTrackedTask so that a finished task adds its bonus
                        // to the stored total.
                        points = tasksJsonObject!!.getJSONObject(gameVersion).getInt("points")
                        initializeTrackedTask()
                        findViewById<Button>(R.id.skip_btn).visibility = View.VISIBLE
                        val pointsString = resources.getString(R.string.points)
                        // Fills the R.string.points template with the point count as text.
                        val newText = String.format(pointsString, points.toString())
                        findViewById<TextView>(R.id.points_textview).text = newText
                        findViewById<TextView>(R.id.points_textview).visibility = View.VISIBLE
                    }
                } else {
                    isUsernameNull = true
                    Toast.makeText(this, "Check if Username is Correct", Toast.LENGTH_SHORT).show()
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun onclick(view: View) {
        when(view.id) {
            R.id.update_character_button -> {
                val hiscoreHandler = HiscoreHandler()
                // rs3 and the other versions pass different flag sets. In both cases the callback
                // reruns initializeTrackedTask so fresh stats are read from file, and a reached
                // goal can then finish the task.
                if (gameVersion == "rs3") {
                    try {
                        hiscoreHandler.downloadUserHiscores(this, true, true, false, object: HiscoreHandler.HiscoreCallBack {
                            override fun onHiscoreDownloaded() {
                                initializeTrackedTask()
                            }
                        })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                } else {
                    try {
                        hiscoreHandler.downloadUserHiscores(this, false, false, true, object: HiscoreHandler.HiscoreCallBack {
                            override fun onHiscoreDownloaded() {
                                initializeTrackedTask()
                            }
                        })
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
                // Called as soon as the download starts, whatever its outcome.
                ads.randomizerPressed()
            }
            R.id.randomize_btn -> {
                findViewById<Button>(R.id.quest_completed_button).visibility = View.GONE
                // With no activityHelper the handler keeps whatever skill list it already has.
                if (activityHelper != null) {
                    val skillArray = activityHelper?.retrieveSkillArray(findViewById<CheckBox>(R.id.f2p).isChecked, findViewById<Spinner>(R.id.spinner).selectedItemPosition)
                    if (skillArray != null) {
                        // An empty filter returns before the method button is shown or anything is
                        // drawn.
                        if (skillArray.isEmpty()) {
                            Toast.makeText(applicationContext, "Filter is empty, change filter or add skills to custom filter", Toast.LENGTH_SHORT).show()
                            return
                        }
                        // The f2p box and the custom filter may have changed since the spinner set the list.
                        taskHandler?.skillArray = ArrayList(skillArray.asList())
                    }
                }
                findViewById<Button>(R.id.method_btn).visibility = View.VISIBLE
                // The mode comes from settings. Only 0, 1 and 2 produce a task, and any other
                // value generates nothing. Without a game version nothing is drawn.
                activityHelper?.let { doRandomize(it.retrieveActivityMode(settingsJsonObject)) }
            }
            R.id.skip_btn -> skipTask()
            R.id.quest_completed_button -> {
                // Records the quest at questIndex as finished. Resetting questIndex to 0
                // afterwards makes skip and randomize treat the next task as normal.
                jsonWriter!!.writeQuestFinished(questIndex)
                findViewById<Button>(R.id.quest_completed_button).visibility = View.GONE
                questIndex = 0
            }
            R.id.method_btn -> {
                ads.methodPressed()
            }
        }
    }

    private fun doRandomize(activityMode: Int) {
        var adjustedActivityMode = activityMode
        // Without a username, modes 1 and 2 drop to mode 0. The gp check further down runs later
        // and can still raise the mode to 2.
        if (isUsernameNull) {
            if (adjustedActivityMode > 0) {
                adjustedActivityMode = 0
            }
        }
        var isTrackOn = false
        var isQuestsOn = false
        // Missing keys leave both flags false, which turns off the in-progress guard and quest
        // handling.
        try {
            isQuestsOn = settingsJsonObject!!.getJSONObject("quests").getBoolean("checked")
            isTrackOn = settingsJsonObject!!.getJSONObject("track").getBoolean("checked")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // A new draw is refused when tracking is on, a task is shown, it was not a gp task and it
        // is not a quest. For example, a tracked skilling task with questIndex 0 gets the toast
        // until skipTask or finishTask clears the text.
        if (isTrackOn) {
            if (findViewById<TextView>(R.id.randomizer_textview).text.toString() != "") {
                if (!gpTask) {
                    if (questIndex == 0) {
                        Toast.makeText(this, "Finish or Skip your Current Task!", Toast.LENGTH_SHORT).show()
                        return
                    }
                }
            }
        }
        // Cleared before drawing so a previous quest does not carry over to a non-quest result.
        questIndex = 0
        ads.randomizerPressed()
        // Read at draw time. When checked, it forces mode 2 whatever mode the settings gave.
        gpTask = findViewById<CheckBox>(R.id.gp_check_box).isChecked
        if (gpTask) {
            adjustedActivityMode = 2
        }
        when (adjustedActivityMode) {
            0 -> {
                // The result comes back through the callback, which sets the shown text and
                // currentSkill.
                taskHandler?.generateSkill(object : TaskGeneratedCallback {
                    override fun onTaskGenerated(task: String, skill: String) {
                        findViewById<TextView>(R.id.randomizer_textview).text = task
                        currentSkill = skill
                    }
                })
            }
            1 -> {
                taskHandler?.generateSkillTask(isTrackOn, isQuestsOn, object : TaskGeneratedCallback {
                    override fun onTaskGenerated(task: String, skill: String) {
                        findViewById<TextView>(R.id.randomizer_textview).text = task
                        currentSkill = skill
                        // Quests get a completion button instead of a method guide
                        if (gameVersion == "osrs" && isQuestsOn && skill == "QUEST") {
                            // Read from the handler after its draw, so the completion button
                            // writes this quest's index.
                            questIndex = taskHandler!!.questIndex
                            findViewById<Button>(R.id.quest_completed_button).visibility = View.VISIBLE
                            findViewById<Button>(R.id.method_btn).visibility = View.GONE
                        }
                    }
                })
            }
            2 -> {
                taskHandler?.generateGpTask(isTrackOn, object : TaskGeneratedCallback {
                    override fun onTaskGenerated(task: String, skill: String) {
                        findViewById<TextView>(R.id.randomizer_textview).text = task
                        currentSkill = skill
                    }
                })
            }
        }
    }

    private fun skipTask() {
        // The checks run in order (quest, then gp, then points), and each one returns before any
        // points are spent.
        if (questIndex != 0) {
            Toast.makeText(this, "No Need to Skip a Quest, Randomize a New One", Toast.LENGTH_SHORT).show()
            return
        }
        if (gpTask) {
            Toast.makeText(this, "No Need to Skip a GP Task, Randomize a New One", Toast.LENGTH_SHORT).show()
            return
        }
        if (points < 15) {
            Toast.makeText(this, "Requires 15 Points to Skip", Toast.LENGTH_SHORT).show()
            return
        }
        // For example, 20 points become 5, which savePoints stores along with active set to false.
        points -= 15
        savePoints()
        // Clearing the text lets doRandomize's in-progress guard pass.
        findViewById<TextView>(R.id.randomizer_textview).text = ""
    }

    /**
     * This method will check if the task is active, if it is, show the current task or finish it once the xp goal is reached.
     */
    private fun initializeTrackedTask() {
        // The rs3 member skill names are indexed by the stored skill number for every version.
        val skillArray = resources.getStringArray(R.array.memberSkills_rs3)
        // Reload the stats from file.
        try {
            statsJsonObject = if (gameVersion == "rs3") {
                JSONObject(JsonManager.loadJSONFromFile("rs3Stats.json", this, false))
            } else {
                JSONObject(JsonManager.loadJSONFromFile("osrsStats.json", this, false))
            }
            taskHandler?.statsJsonObject = statsJsonObject
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Show the active tracked task
        try {
            // Read fresh into a local object, separate from tasksJsonObject, which finishTask
            // edits.
            val tasksObject = JSONObject(JsonManager.loadJSONFromFile("tasks.json", this, false))
            val taskObject = tasksObject.getJSONObject(gameVersion)
            val isTaskActive = taskObject.getBoolean("active")
            if (isTaskActive) {
                findViewById<Button>(R.id.method_btn).visibility = View.VISIBLE
                val skill = taskObject.getInt("skill")
                // A skill of -1 means no skill task is stored. The method button has already been
                // shown at this point.
                if (skill == -1) return
                val skillLevelGoal = taskObject.getInt("xpGoal")
                val currentXp: Int = taskHandler?.retrieveSkillXp(skill)!!
                // Reaching the xp goal finishes the task instead of showing it.
                if (currentXp >= skillLevelGoal) {
                    finishTask()
                } else {
                    // For example, a goal of 10000 with 8500 current xp needs 1500.
                    // calculateRepetitions turns that and the xp per repetition into a count, and
                    // the gain shown is xpPerRep times that count, which can differ from xpNeeded.
                    val xpNeeded = skillLevelGoal - currentXp
                    val xpPerRep = taskObject.getInt("xp")
                    val repetitions = taskHandler!!.calculateRepetitions(xpNeeded, xpPerRep)
                    val text = taskObject.getString("randomizeActivity")
                    currentSkill = skillArray[skill]
                    // The stored "randomizeActivity" text is a format template that receives the
                    // repetition count.
                    val generatedString = String.format(text, repetitions)
                    val activityString = "$currentSkill\n$generatedString, you will gain ${xpPerRep * repetitions} xp"
                    findViewById<TextView>(R.id.randomizer_textview).text = activityString
                }
            }
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    private fun finishTask() {
        val oldpoints = points
        var streak = 0
        try {
            // Stays 0 when the read fails.
            streak = tasksJsonObject!!.getJSONObject(gameVersion).getInt("streak")
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // Checked from the largest divisor down. A streak of 100 gives 500, 50 gives 250, 30 gives
        // 100 and 7 gives 20. A streak of 0 gives 500, because 0 divides evenly by 100.
        points += if (streak % 100 == 0) { 500
        } else if (streak % 50 == 0) { 250
        } else if (streak % 10 == 0) { 100
        } else { 20
        }
        // Every branch adds at least 20, so the new total is saved.
        if (points > oldpoints) {
            savePoints()
        }
        // Incremented after the bonus, so the bonus follows the streak as it stood before this
        // task. saveStreak then writes the file a second time.
        streak++
        saveStreak(streak)
        // The finished task no longer shows, so the next randomize is not refused.
        findViewById<TextView>(R.id.randomizer_textview).text = ""
    }

    /**
     * This method will save the users current points, also setting the active tasks active boolean to false.
     */
    private fun savePoints() {
        // Edits the in-memory tasksJsonObject and writes the whole object. Setting "active" to
        // false ends the tracked task.
        try {
            tasksJsonObject!!.getJSONObject(gameVersion).put("active", false)
            tasksJsonObject!!.getJSONObject(gameVersion).put("points", points)
            val pointsString = resources.getString(R.string.points)
            val newText = String.format(pointsString, points.toString())
            findViewById<TextView>(R.id.points_textview).text = newText
            // jsonWriter is set only when the master setting is on and a username exists.
            jsonWriter!!.writeTask(tasksJsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern as savePoints. The whole object is written again, so the points saved earlier
     * are kept.
     */
    private fun saveStreak(taskStreak: Int) {
        try {
            tasksJsonObject!!.getJSONObject(gameVersion).put("active", false)
            tasksJsonObject!!.getJSONObject(gameVersion).put("streak", taskStreak)
            jsonWriter!!.writeTask(tasksJsonObject)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    /**
     * This will show the corresponding guide for the current skill.
     */
    fun showMethodsActivity() {
        // Passes the game version and skill to MethodsActivity as the "CLASS" and "SKILL" extras.
        val intent = Intent(this, MethodsActivity::class.java)
        intent.putExtra("CLASS", gameVersion)
        // Falls back to scanning the shown text, and caches any match in currentSkill.
        if (currentSkill == null) currentSkill = findCurrentSkill()
        intent.putExtra("SKILL", currentSkill)
        startActivity(intent)
    }

    private fun findCurrentSkill(): String? {
        // A case-insensitive substring match against the rs3 member skill names. The first name in
        // array order that appears in the text wins, and null means none appears.
        val text = findViewById<TextView>(R.id.randomizer_textview).text.toString().lowercase(Locale.getDefault())
        val skills = resources.getStringArray(R.array.memberSkills_rs3)
        for (skill in skills) {
            if (text.contains(skill.lowercase(Locale.getDefault()))) return skill
        }
        return null
    }

    /**
     * Reloads one known data file into its field. Any other name changes no field, but the handoff
     * below still runs.
     */
    fun loadJsonFile(fileName: String) {
        when(fileName) {
            "osrsMoneyMaking.json" -> {
                try {
                    moneymakingJsonObject = JSONObject(JsonManager.loadJSONFromFile("osrsMoneyMaking.json", this, false))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            "rs3MoneyMaking.json" -> {
                try {
                    moneymakingJsonObject = JSONObject(JsonManager.loadJSONFromFile("rs3MoneyMaking.json", this, false))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            "osrs.json" -> {
                try {
                    skillingJsonObject = JSONObject(JsonManager.loadJSONFromFile("osrs.json", this, false))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
            "rs3.json" -> {
                try {
                    skillingJsonObject = JSONObject(JsonManager.loadJSONFromFile("rs3.json", this, false))
                } catch (e: JSONException) {
                    e.printStackTrace()
                }
            }
        }
        // Hands the reloaded files on to the generator, which draws from its own copies.
        skillingJsonObject?.let { taskHandler?.skillingJsonObject = it }
        moneymakingJsonObject?.let { taskHandler?.moneymakingJsonObject = it }
    }
}
