/*
 * Shows a grid of selectable colours read from the colors string array through ColorAdapter, with
 * a button that restores the default taskbar, start menu and action centre colours. The reset
 * writes to the default SharedPreferences, reports RESULT_OK and closes. Both the back button and
 * the back arrow play the left-slide animation.
 */
package com.syvinor.studio.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.GridView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.adapter.ColorAdapter;
import com.syvinor.studio.util.AppPreferences2;

public class ColorsActivity extends AppCompatActivity {
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.colors_activity_layout);
        // One editor is created here and used by the reset listener. Its changes are only staged
        // until apply is called.
        final SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
                overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
            }
        });
        findViewById(R.id.tv_default_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // color_pos -1 marks that no grid colour is chosen. A null string makes
                // SharedPreferences remove the taskbar drawable key.
                editor.putInt("color_pos", -1);
                editor.putString("taskbar_drawable_id", null);
                editor.putString("taskbar_color", "#000206");
                editor.putString("startmenu_color", "#77171717");
                // The action centre colour is stored through AppPreferences2, outside this editor,
                // so it does not wait for apply.
                AppPreferences2.setActionCenterButtonColor(ColorsActivity.this, "#0078d7");
                editor.apply();
                setResult(RESULT_OK);
                finish();
            }
        });

        GridView gv_colors=findViewById(R.id.gv_colors);
        String[] colors= getResources().getStringArray(R.array.colors);
        ColorAdapter colorAdapter=new ColorAdapter(this,colors);
        gv_colors.setAdapter(colorAdapter);
    }
}
