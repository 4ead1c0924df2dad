/*
 * Shows training methods for one skill. It reads the CLASS and SKILL extras, shows the skill name
 * in upper case as the title, and picks the body text. The QUEST and Quests names get their own
 * quest strings; any other skill gets the method array entry at the skill's position in the
 * matching member-skill array. CLASS "rs3" selects the rs3 arrays, and any other value selects the
 * osrs ones.
 */
package com.braronia.apps.skillrandomizer.app.rework.activities;

import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.braronia.apps.skillrandomizer.R;

public class MethodsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_methods);

        String clazz = getIntent().getStringExtra("CLASS");
        String skill = getIntent().getStringExtra("SKILL");

        TextView tv = findViewById(R.id.methods_skill_text_view);
        String skillText = skill != null ? skill.toUpperCase() : null;
        tv.setText(skillText);

        TextView methodText = findViewById(R.id.methodText);

        // Lets the body text scroll inside its TextView when the method text is longer than the
        // view.
        methodText.setMovementMethod(new ScrollingMovementMethod());

        if (clazz.equals("rs3")){
            String[] memberSkills = getResources().getStringArray(R.array.memberSkills_rs3);
            String[] methods = getResources().getStringArray(R.array.skillingMethodsRs3);
            int skillIndex = 0;
            // These names are checked before the lookup because they are answered with their own
            // strings instead of an entry of methods.
            if (skill != null && skill.equals("QUEST")){
                methodText.setText(getString(R.string.methodQuest));
            }else if (skill != null && skill.equals("Quests")){
                methodText.setText(getString(R.string.quests));
            } else {
                // memberSkills and methods are parallel arrays: a skill at index i of one has its
                // text at index i of the other. Later matches overwrite earlier ones. With no
                // match, skillIndex stays 0 and the first method is shown.
                for (int i = 0; i < methods.length; i++){
                    if (memberSkills[i].equals(skill)){
                        skillIndex = i;
                    }
                }
                methodText.setText(methods[skillIndex]);
            }
        } else {
            String[] memberSkills = getResources().getStringArray(R.array.memberSkills_osrs);
            String[] methods = getResources().getStringArray(R.array.skillingMethodsOsrs);
            int skillIndex = 0;
            if (skill != null && skill.equals("Quests")){
                methodText.setText(getString(R.string.quests));
            }else {
                for (int i = 0; i < methods.length; i++){
                    if (memberSkills[i].equals(skill)){
                        skillIndex = i;
                    }
                }
                methodText.setText(methods[skillIndex]);
            }
        }
    }
}
