/*
 * Builds random task text for a player from a skill list, per-skill stats and JSON tables of
 * skilling and money-making activities, and hands it to a TaskGeneratedCallback along with a label
 * (skill name, "QUEST" or the activity's skill). The constructor values are the shared state:
 * skillArray supplies the skills to draw from, statsJsonObject gives "lvl" and "xp" keyed by skill
 * index, and activityName picks the quest source and the tasks.json entry a tracked task is saved
 * under. generateSkillTask and generateGpTask both pass their chosen activity through getTaskText,
 * which scales the action count and can persist an xp goal. generateSkill and generateSkillTask
 * need a non-empty skillArray, since drawing from an empty one throws.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes

import android.content.Context

import com.braronia.apps.skillrandomizer.R
import com.braronia.apps.skillrandomizer.app.rework.Interfaces.TaskGeneratedCallback

import java.util.Collections

import kotlin.random.Random

import org.json.JSONException
import org.json.JSONObject

class TaskHandler(
    private val activityName: String,
    val context: Context,
    var skillArray: ArrayList<String> = ArrayList(),
    var skillingJsonObject: JSONObject = JSONObject(),
    var moneymakingJsonObject: JSONObject = JSONObject(),
    var statsJsonObject: JSONObject? = null
) {
    // Position in the quest file's "quests" array of the OSRS quest drawn last
    var questIndex = 0

    @Throws(JSONException::class)
    fun generateSkill(taskGeneratedCallback: TaskGeneratedCallback) {
        // randomizeSkill draws uniformly over skillArray, so every listed skill is equally likely.
        val targetSkill = skillArray[randomizeSkill()]
        val index = HjelpeMetoder.getSkillIndex(targetSkill, context)
        // Stats are keyed by the skill's own index; a name with none, such as Quests, shows as it is.
        if (statsJsonObject == null || index == -1) {
            taskGeneratedCallback.onTaskGenerated(targetSkill, targetSkill)
            return
        }
        val levelToTrain = HjelpeMetoder.levelToTrain(statsJsonObject!!.getJSONObject(index.toString()).getInt("lvl"))
        // A target of 99 switches the task from a level goal to a raw xp goal.
        val taskText: String = if (levelToTrain == 99) {
            // nextInt(990001) yields 0 to 990000, so the goal spans 10000 to 1000000 xp inclusive.
            val xpGain = Random.Default.nextInt(990001) + 10000
            context.getString(R.string.gain_xp, xpGain, targetSkill)
        } else {
            context.getString(R.string.gain_level, targetSkill, levelToTrain)
        }
        taskGeneratedCallback.onTaskGenerated(taskText, targetSkill)
    }

    fun generateSkillTask(track: Boolean, quests: Boolean, taskGeneratedCallback: TaskGeneratedCallback) {
        val rand = Random.Default.nextInt(skillArray.size)
        val targetSkill = skillArray[rand]
        // A quest is only tried when requested or drawn; initializeQuest returns null most of the
        // time, and the code then falls through to a skilling task for the drawn skill.
        if (quests || targetSkill == "Quests") {
            val questTask = initializeQuest(skillArray)
            if (questTask != null) {
                taskGeneratedCallback.onTaskGenerated(questTask, "QUEST")
                return
            }
        }
        val index = HjelpeMetoder.getSkillIndex(targetSkill, context)
        val level = retrieveSkillLevel(index, statsJsonObject)
        // Activities are grouped by tens of levels, for example level 47 reads tier "4" and level
        // 1 reads tier "0"; anything above 99 is held at tier "9".
        val levelTier = (level / 10).toString()
        val taskChooser = if (level > 99) "9" else levelTier
        try {
            val json = skillingJsonObject.getJSONObject(index.toString()).getJSONObject(taskChooser)
            var completed = false
            var activity: JSONObject? = null
            // The walk starts at a random key and steps down until an activity's "level" is at
            // most the player's level or it has no requirement. Example: key 5 needs 60 and the
            // player has 55, so key 4 is tried next. Stepping below key 0 makes the lookup throw,
            // which is caught, and then no callback is made.
            var keyRand = Random.Default.nextInt(json.length())
            while (!completed) {
                activity = json.getJSONObject(keyRand.toString())
                if (activity.has("level")) {
                    if (activity.getInt("level") > level) {
                        keyRand--
                    } else {
                        completed = true
                    }
                } else {
                    completed = true
                }
            }
            // activity is set before the loop can end, so the non-null assertion holds.
            val what = activity!!.getString("what")
            val amount = activity.getInt("actions")
            val xp = activity.getInt("xp")
            taskGeneratedCallback.onTaskGenerated(getTaskText(targetSkill, what, amount, xp, 0, track), targetSkill)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    fun generateGpTask(track: Boolean, taskGeneratedCallback: TaskGeneratedCallback) {
        // Shuffling the string keys "0" to n-1 visits every entry once in random order.
        val moneyMakingSkills = moneymakingJsonObject.length()
        val moneyMakingNumberArray = ArrayList<String>()
        for (z in 0 until moneyMakingSkills) {
            moneyMakingNumberArray.add(z.toString())
        }
        Collections.shuffle(moneyMakingNumberArray)
        // These starting values are what the callback receives if the loop reads nothing;
        // otherwise the last entry read is used even when none matched.
        var what = "0"
        var indexObject: JSONObject? = null
        var skill = ""
        var amount = 0
        var xpNr = 0
        var levelReq = 0
        var gpNr = 0
        var found = false
        var i = 0
        // Walks the shuffled entries until one fits the player's levels; a broken entry is skipped
        while (!found && i < moneyMakingSkills) {
            try {
                indexObject = moneymakingJsonObject.getJSONObject(moneyMakingNumberArray[i])
                skill = indexObject.getString("skill")
                what = indexObject.getString("what")
                amount = indexObject.getInt("actions")
                xpNr = indexObject.getInt("xp")
                levelReq = indexObject.getInt("level")
                gpNr = indexObject.getInt("gp")
                val index = HjelpeMetoder.skillIndex(skill)
                // An empty skill index list or a Mort Myre Fungi entry ends the whole search, and
                // the entry just read becomes the task.
                if (index!!.size == 0 || what.contains("Mort Myre Fungi")) {
                    break
                }
                for (i2 in index.indices) {
                    val ind = index[i2]
                    val stats = statsJsonObject!!.getJSONObject(ind.toString())
                    // Any one of the skill indices is enough, but the player's level must be
                    // strictly above the requirement and the skill must pass the filter.
                    if (stats.getInt("lvl") > levelReq && HjelpeMetoder.filterContainsSkill(skill, skillArray)) {
                        found = true
                        break
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
            i++
        }
        // A "None" skill gets no heading in the text, though the label passed on is still "None".
        taskGeneratedCallback.onTaskGenerated(getTaskText(if (skill == "None") "" else skill, what, amount, xpNr, gpNr, track), skill)
    }

    private fun randomizeSkill(): Int {
        return Random.Default.nextInt(skillArray.size)
    }

    private fun getTaskText(skill: String, what: String, actionAmount: Int, xpNr: Int, gpNr: Int, trackTaskProgression: Boolean): String {
        var actionAmount = actionAmount
        // The multiplier lies in 0.5 up to but not including 2.0, so 100 listed actions become
        // roughly 50 to 200; at 1.25 they become 80.
        val repetitionMultiplier = 0.5 + Random.Default.nextDouble() * 1.5
        actionAmount = (actionAmount / repetitionMultiplier).toInt()
        val totalXp = actionAmount * xpNr
        // Integer arithmetic: 80 actions at 150 gp each give 12000 / 1000 = 12, shown as "12k".
        val gpPerRepetition = actionAmount * gpNr / 1000
        val taskText: String
        if (gpNr > 0) {
            // "what" is a format pattern that receives the scaled action count.
            val actionText = String.format(what, actionAmount)
            taskText = skill + "\n" + actionText + "\n" + "You will gain ca " + gpPerRepetition + "k gp " + ", you will gain  " + totalXp + " xp"
        } else {
            val actionText = String.format(what, actionAmount)
            taskText = skill + "\n" + actionText + ", you will gain  " + totalXp + " xp"
        }
        // The current xp plus this task's xp becomes the saved goal; if tasks.json lacks an entry
        // for activityName the exception is caught, nothing is written and the text is still
        // returned.
        if (trackTaskProgression) {
            try {
                val skillIndex = HjelpeMetoder.getSkillIndex(skill, context)
                val xpGoal = retrieveSkillXp(skillIndex) + totalXp
                val json = JSONObject(JsonManager.loadJSONFromFile("tasks.json", context, false))
                json.getJSONObject(activityName).put("active", true)
                json.getJSONObject(activityName).put("skill", skillIndex)
                json.getJSONObject(activityName).put("xpGoal", xpGoal)
                json.getJSONObject(activityName).put("randomizeActivity", what)
                json.getJSONObject(activityName).put("xp", xpNr)
                json.getJSONObject(activityName).put("gp", gpNr)
                JsonWriter(context).writeTask(json)
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return taskText
    }

    /**
     * Yields 1 when there are no stats or the index has no entry.
     */
    fun retrieveSkillXp(index: Int): Int {
        try {
            return if (statsJsonObject != null) statsJsonObject!!.getJSONObject(index.toString()).getInt("xp") else 1
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        return 1
    }

    /**
     * Falls back to level 1 on missing stats or a failed lookup, which leads the skilling lookup
     * to the lowest tier.
     */
    private fun retrieveSkillLevel(index: Int, statsJsonObject: JSONObject?): Int {
        var level = 1
        if (statsJsonObject != null) {
            try {
                level = statsJsonObject.getJSONObject(index.toString()).getInt("lvl")
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return level
    }

    private fun initializeQuest(skills: ArrayList<String>): String? {
        // Only the exact name "rs3" uses the stored RS3 list; every other name reads the OSRS
        // quest file.
        return if (activityName == "rs3") {
            initializeRs3Quest(skills)
        } else {
            initializeOsQuest(skills)
        }
    }

    private fun initializeOsQuest(skills: ArrayList<String>): String? {
        // A quest is offered with chance 1 in size+1, for example 1 in 24 with 23 skills;
        // otherwise null is returned.
        val skillToFilterQuestBy = Random.Default.nextInt(skills.size + 1)
        if (skillToFilterQuestBy == skills.size) {
            try {
                val settings = JSONObject(JsonManager.loadJSONFromFile("settings.json", context, false))
                // The quest file name is the OSRS username from settings followed by
                // "quests.json".
                val username = settings.getJSONObject("username").getString("osrs")
                val json = JSONObject(JsonManager.loadJSONFromFile(username + "quests.json", context, true))
                val randomNumberList = ArrayList<Int>()
                for (i in 0 until json.getJSONArray("quests").length()) randomNumberList.add(i)
                Collections.shuffle(randomNumberList)
                // The first uncompleted quest in shuffled order is taken and its position kept in
                // questIndex; if all are completed, null results.
                for (i in randomNumberList.indices) {
                    val quest = json.getJSONArray("quests").getJSONObject(randomNumberList[i])
                    if (!quest.getBoolean("completed")) {
                        questIndex = randomNumberList[i]
                        return "Complete the quest: \n " + quest.getString("title")
                    }
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }
        }
        return null
    }

    private fun initializeRs3Quest(skills: ArrayList<String>): String? {
        val skillToFilterQuestBy = Random.Default.nextInt(skills.size + 1)
        if (skillToFilterQuestBy != skills.size) return null
        val settings = context.getSharedPreferences("PREFS", Context.MODE_PRIVATE)
        // "QUESTLISTRS3" holds the list length, and each title is stored under that key plus its
        // position; a missing title appends an empty string.
        val listLength = settings.getInt("QUESTLISTRS3", 0)
        if (listLength <= 0) return null
        return "Complete the quest: \n " + settings.getString("QUESTLISTRS3" + Random.Default.nextInt(listLength), "")
    }

    fun calculateRepetitions(xpLeft: Int, xpPerAction: Int): Int {
        // Integer division rounds down, so 1000 xp left at 300 per action gives 3; a zero
        // xpPerAction throws ArithmeticException.
        return xpLeft / xpPerAction
    }
}
