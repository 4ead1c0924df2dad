/*
 * Static helpers for the randomizer. They map a skill name to one or more positions in a training
 * list, and check whether a filter's skill list covers a skill, including the grouped "Combat" and
 * "Ranged/Magic" choices. They also pick the next target level and find a skill's position in the
 * RS3 member-skill string array. The methods share no state: each works only on its arguments, and
 * only getSkillIndex needs a Context, to read resources.
 */
package com.braronia.apps.skillrandomizer.app.rework.classes;

import android.content.Context;

import com.braronia.apps.skillrandomizer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

@SuppressWarnings("SpellCheckingInspection")
public class HjelpeMetoder {

    // Maps the skill to a trainingsjson index
    static List<Integer> skillIndex(String skillChosen) {
        // The switch fills this list. A name with no matching case, such as "Attack", falls
        // through and returns it empty, while "none" returns null instead, so callers must handle
        // both results.
        List<Integer> selectedSkillIndexs = new ArrayList<>();
        switch (skillChosen) {
            case "Fishing":
                selectedSkillIndexs.add(10);
                break;
            case "Ranged/Magic":
                selectedSkillIndexs.add(4);
                selectedSkillIndexs.add(6);
                break;
            case "Magic":
                selectedSkillIndexs.add(6);
                break;
            case "Ranged":
                selectedSkillIndexs.add(4);
                break;
            case "Smithing":
                selectedSkillIndexs.add(13);
                break;
            case "Crafting":
                selectedSkillIndexs.add(12);
                break;
            case "Thieving":
                selectedSkillIndexs.add(17);
                break;
            case "Runecrafting":
                selectedSkillIndexs.add(20);
                break;
            case "Hunter":
                selectedSkillIndexs.add(21);
                break;
            case "Slayer":
                selectedSkillIndexs.add(18);
                break;
            case "Divination":
                selectedSkillIndexs.add(25);
                break;
            // Combat expands to five indices, including the Ranged (4) and Magic (6) entries, so
            // one combat choice covers both of them.
            case "Combat":
                selectedSkillIndexs.add(0);
                selectedSkillIndexs.add(1);
                selectedSkillIndexs.add(2);
                selectedSkillIndexs.add(4);
                selectedSkillIndexs.add(6);
                break;
            case "none":
                return null;
        }
        return selectedSkillIndexs;
    }

    //Takes a skill and the filter's skill list and tests if the filter holds it
    static boolean filterContainsSkill(String skill, ArrayList<String> filterSkills) {
        // Stays false for an empty filter list. A direct name match is checked first; otherwise
        // the grouped names "Combat" and "Ranged/Magic" are tested against the whole list.
        boolean resultBoolean = false;
        for (String filterSkill : filterSkills) {
            if (filterSkill.equals(skill)) {
                resultBoolean = true;
                break;
            } else if (skill.equals("Combat")) {
                for (String filterItem : filterSkills) {
                    if (filterItem.equals("Attack") || filterItem.equals("Defence") || filterItem.equals("Strength") || filterItem.equals("Magic") || filterItem.equals("Ranged") || filterItem.equals("Constitution")) {
                        resultBoolean = true;
                        break;
                    }
                }
            } else if (skill.equals("Ranged/Magic")) {
                for (String filterItem : filterSkills) {
                    if (filterItem.equals("Magic") || filterSkill.equals("Ranged")) {
                        resultBoolean = true;
                        break;
                    }
                }
                if (resultBoolean) {
                    break;
                }
            }
        }
        return resultBoolean;
    }

    // Returns a new lvl for current skill based on current lvl
    static int levelToTrain(int currentSkillLvl) {
        Random rand = new Random();
        // Below 50 the result snaps to a fixed milestone. From 50 it adds a random step that
        // shrinks as the level rises, e.g. 60 gives 63 to 69 and 90 gives 91 or 92.
        int trainingLvl = currentSkillLvl;

        if (trainingLvl < 30) {
            trainingLvl = 30;   //Returning the first milestone
        } else if (trainingLvl < 50) {
            trainingLvl = 50;   //Returning the second milestone
        } else if (trainingLvl < 80) {
            // nextInt(7) yields 0 to 6, so adding 3 gives 3 to 9; starting from 79 the result can
            // reach 88.
            trainingLvl += rand.nextInt(7) + 3; //Range 3-9
        } else if (trainingLvl < 85) {
            trainingLvl += rand.nextInt(4) + 1; //Range 1-4
        } else if (trainingLvl < 95) {
            trainingLvl += rand.nextInt(2) + 1; //Range 1-2
        } else if (trainingLvl < 99) {
            trainingLvl += 1;   //Last levels
        } else {
            // Any level of 99 or more, e.g. 120, comes back as 99, while 98 reaches 99 through the
            // single-step branch above.
            trainingLvl = 99;   //To prevent going higher than 99
        }
        return trainingLvl;
    }

    // Function for finding the skillIndex
    public static int getSkillIndex(String skill, Context ctx) {
        // The skill index to be returned
        int index = -1;
        // Gets all the skill from the string resources
        String[] memberSkills = ctx.getResources().getStringArray(R.array.memberSkills_rs3);
        // Loops through all the skills and finds the matching one
        for (int i = 0; i < memberSkills.length; i++) {
            // The first equal entry wins, and -1 is returned when the name is not in the array.
            if (memberSkills[i].equals(skill)) {
                index = i;
                break;
            }
        }
        // Returns the index
        return index;
    }
}
