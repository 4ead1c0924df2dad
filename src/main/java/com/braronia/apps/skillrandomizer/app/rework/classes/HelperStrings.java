/*
 * Holds shared string constants: keys and tags, the local JSON file names passed to JsonManager,
 * and the two activity names that select a game variant.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

public class HelperStrings {

    //KEYS AND TAGS
    public static final String CLASS = "CLASS";
    public static final String SKILL = "SKILL";
    static final String LEVEL = "lvl";
    static final String XP = "xp";
    public static final String USERNAME = "username";
    /**
     * MASTER and CHECKED equal the literal keys that ActivityHelper and HiscoreHandler read from
     * settings objects.
     */
    public static final String MASTER = "master";
    public static final String CHECKED = "checked";
    public static final String TRACKER = "track";
    public static final String QUEST = "QUEST";
    public static final String QUESTS = "quests";
    public static final String SUGGESTIONS = "suggestions";

    //JSON-NAMES
    public static final String RS3_SKILLING = "rs3.json";
    public static final String OSRS_SKILLING = "osrs.json";
    public static final String RS3_MONEYMAKING = "rs3MoneyMaking.json";
    public static final String OSRS_MONEYMAKING = "osrsMoneyMaking.json";
    public static final String RS3_STATS_JSON = "rs3Stats.json";
    public static final String OSRS_STATS_JSON = "osrsStats.json";
    public static final String FILTER_JSON = "filter.json";
    /**
     * The settings file holds the master timestamps saved by ActivityHelper, plus the username
     * object and quests flag read by HiscoreHandler.
     */
    public static final String SETTINGS_JSON = "settings.json";
    public static final String QUESTS_JSON = "quests.json";
    public static final String TASKS_JSON = "tasks.json";
    public static final String ADS_TRACKER_JSON = "adsTracker.json";

    // Activity names
    public static final String RS3_ACTIVITY = "rs3";
    /**
     * ActivityHelper treats any value other than RS3_ACTIVITY the same as this one.
     */
    public static final String OSRS_ACTIVITY = "osrs";
}
