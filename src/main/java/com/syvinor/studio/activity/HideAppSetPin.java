/*
 * Screen for setting or changing the PIN kept in AppPreferences2, with the mode taken from the
 * "screen" extra. "change_pin" reveals the old-PIN field. The Done button checks the fields for
 * the current mode, then either saves through setOrUpdatePin or marks errors through
 * checkPinValidation. For any other mode, including a missing extra, the title reads as set PIN
 * but Done does nothing.
 */
package com.syvinor.studio.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import com.syvinor.computer.launcher.windows10.win10.launcher.R;
import com.syvinor.studio.util.AppPreferences2;
import com.syvinor.studio.util.StudioUtils;

public class HideAppSetPin extends AppCompatActivity {
    private EditText et_enter_pin, et_confirm_pin, et_enter_old_pin;
    private String screenMode;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Leaving without saving slides right. A successful save in setOrUpdatePin slides left
        // instead.
        overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.hide_app_set_pin_layout);
        screenMode = getIntent().getStringExtra("screen");
        et_enter_pin = findViewById(R.id.et_enter_pin);
        et_confirm_pin = findViewById(R.id.et_confirm_pin);
        et_enter_old_pin = findViewById(R.id.et_enter_old_pin);
        TextView tv_old_pin = findViewById(R.id.tv_old_pin);
        TextView tv_title = findViewById(R.id.tv_title);
        if (screenMode != null && screenMode.equals("change_pin")) {
            tv_old_pin.setVisibility(View.VISIBLE);
            et_enter_old_pin.setVisibility(View.VISIBLE);
            tv_title.setText(getString(R.string.change_pin));
        } else {
            tv_title.setText(getString(R.string.set_pin));
        }
        findViewById(R.id.doneBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (screenMode != null && screenMode.equals("set_pin")) {
                    // Set mode needs both fields non-empty and equal, and no old PIN is checked.
                    // Example: "1234" and "1243" fail and go to checkPinValidation.
                    if (!et_enter_pin.getText().toString().isEmpty() && !et_confirm_pin.getText().toString().isEmpty() && et_enter_pin.getText().toString().equals(et_confirm_pin.getText().toString())) {
                        setOrUpdatePin();
                    } else {
                        checkPinValidation();
                    }
                } else if (screenMode != null && screenMode.equals("change_pin")) {
                    // Change mode also needs the old field to equal the stored PIN. Example:
                    // stored "1111", old "1111", new and confirm both "2222" saves "2222".
                    if (!et_enter_old_pin.getText().toString().isEmpty() && !et_enter_pin.getText().toString().isEmpty() && !et_confirm_pin.getText().toString().isEmpty() && et_enter_old_pin.getText().toString().equals(AppPreferences2.getAppPin(HideAppSetPin.this)) && et_enter_pin.getText().toString().equals(et_confirm_pin.getText().toString())) {
                        setOrUpdatePin();
                    } else {
                        checkPinValidation();
                    }
                }
            }
        });
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(R.anim.anim_right_in, R.anim.anim_right_out);
            }
        });
    }

    /**
     * Stores the entered PIN as typed. It is reached only in one of the two known modes, so
     * screenMode is not null here.
     */
    private void setOrUpdatePin() {
        AppPreferences2.setAppPin(HideAppSetPin.this, et_enter_pin.getText().toString());

        // screenMode picks only the wording of the toast, since the PIN is stored the same way in
        // both modes.
        if (screenMode.equals("set_pin")) {
            Toast.makeText(HideAppSetPin.this, "App pin setup successfully", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(HideAppSetPin.this, "App pin updated successfully", Toast.LENGTH_SHORT).show();
        }
        StudioUtils.hideKeyboard(HideAppSetPin.this);
        finish();
        overridePendingTransition(R.anim.anim_left_in, R.anim.anim_left_out);
    }

    /**
     * Marks only the first empty field, checking the old-PIN field first when changing (it is
     * hidden when setting), then shows one toast chosen by mode.
     */
    private void checkPinValidation() {
        if (screenMode.equals("change_pin") && et_enter_old_pin.getText().toString().isEmpty()) {
            et_enter_old_pin.setError("Empty");
        } else if (et_enter_pin.getText().toString().isEmpty()) {
            et_enter_pin.setError("Empty");
        } else if (et_confirm_pin.getText().toString().isEmpty()) {
            et_confirm_pin.setError("Empty");
        }
        // In set mode the toast is always "Pin doesn't match", even when the real cause was an
        // empty field. In change mode a wrong old PIN is reported before a new-PIN mismatch.
        // Example: old "1111" matches the store, new "2222" and confirm "3333" give "New Pin
        // doesn't match".
        if (screenMode.equals("set_pin")) {
            Toast.makeText(HideAppSetPin.this, "Pin doesn't match", Toast.LENGTH_SHORT).show();
        } else if (!et_enter_old_pin.getText().toString().equals(AppPreferences2.getAppPin(HideAppSetPin.this))) {
            Toast.makeText(HideAppSetPin.this, "Incorrect old Pin", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(HideAppSetPin.this, "New Pin doesn't match", Toast.LENGTH_SHORT).show();
        }
    }
}
