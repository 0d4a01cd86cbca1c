/*
 * Loads four on/off settings and the reminder time from Preferences into the screen, then writes
 * each change straight back. Turning the reminder on or off re-arms or cancels the scheduled
 * notification through ReminderUtility. A time picked in the dialog is stored by setReminderTime,
 * which re-arms the notification only while the reminder is on. showReminderTime keeps the time
 * label in step with the reminder switch.
 */
package com.SyleNex.settings.reminder;

import android.app.TimePickerDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.SyleNex.app.CAActivity;
import com.SyleNex.common.preferences.Preferences;
import com.helloenglish.ielts.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Sound and notification settings (deep link Settings/SoundAndNotificationSettings): game and
 * speech sounds, app broadcasts and the daily reminder with its time of day.
 */
public class ReminderSetting extends CAActivity {
    public Switch bgSoundSwitch;
    public Switch ttsSoundSwitch;
    public Switch broadcastSwitch;
    public Switch reminderSwitch;
    public TextView reminderTimeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reminder_setting);

        ((TextView) findViewById(R.id.title)).setText(getString(R.string.sound_and_notification_settings));
        findViewById(R.id.backIcon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        bgSoundSwitch = (Switch) findViewById(R.id.bgSoundSwitch);
        ttsSoundSwitch = (Switch) findViewById(R.id.ttsSoundSwitch);
        broadcastSwitch = (Switch) findViewById(R.id.broadcastSwitch);
        reminderSwitch = (Switch) findViewById(R.id.reminderSwitch);
        reminderTimeView = (TextView) findViewById(R.id.reminderTime);

        // Each setting defaults to on when nothing is stored yet.
        bgSoundSwitch.setChecked(Preferences.get(this, "IS_BG_SOUND_ON", true));
        ttsSoundSwitch.setChecked(Preferences.get(this, "IS_TTS_SOUND_ON", true));
        broadcastSwitch.setChecked(Preferences.get(this, "IS_BROADCAST_NOTIFICATION_ENABLED", true));
        reminderSwitch.setChecked(Preferences.get(this, "IsReminderOn", true));
        // Must run after the switches are set, since it enables the time label from the reminder
        // switch's state.
        showReminderTime();

        // Listeners are attached only after the initial setChecked calls, so loading the screen
        // writes no preference and reschedules nothing.
        bgSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Preferences.put(ReminderSetting.this, "IS_BG_SOUND_ON", isChecked);
            }
        });
        ttsSoundSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                // TaskLauncher copies TTS_STATUS into IS_TTS_SOUND_ON, so both carry the choice
                Preferences.put(ReminderSetting.this, "TTS_STATUS", isChecked);
                Preferences.put(ReminderSetting.this, "IS_TTS_SOUND_ON", isChecked);
            }
        });
        broadcastSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Preferences.put(ReminderSetting.this, "IS_BROADCAST_NOTIFICATION_ENABLED", isChecked);
            }
        });
        reminderSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean isChecked) {
                Preferences.put(ReminderSetting.this, "IsReminderOn", isChecked);
                ReminderUtility reminderUtility = new ReminderUtility(getApplicationContext());
                if (isChecked) {
                    // On re-arms the scheduled notification and off cancels it; either way the
                    // time label is refreshed and is tappable only while the reminder is on.
                    reminderUtility.resetScheduledNotification();
                } else {
                    reminderUtility.cancelScheduledNotification();
                }
                showReminderTime();
            }
        });
        reminderTimeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Calendar calendar = Calendar.getInstance();
                // The picker opens at the stored reminder time, or at the current time when none
                // is stored.
                calendar.setTimeInMillis(Preferences.get(ReminderSetting.this, "REMINDER_TIME", calendar.getTimeInMillis()));
                new TimePickerDialog(ReminderSetting.this, new TimePickerDialog.OnTimeSetListener() {
                    @Override
                    public void onTimeSet(TimePicker picker, int hourOfDay, int minute) {
                        setReminderTime(hourOfDay, minute);
                    }
                }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
            }
        });
    }

    /**
     * Stores the chosen time of day and re-arms the daily reminder when it is on.
     */
    public void setReminderTime(int hourOfDay, int minute) {
        // Keeps today's date and replaces only the time of day, with seconds and milliseconds
        // zeroed; picking 19:30 stores today at 19:30:00.000 as epoch milliseconds.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        Preferences.put(this, "REMINDER_TIME", calendar.getTimeInMillis());
        // Records that a time has been chosen on this screen.
        Preferences.put(this, "HAVE_STORED_REMINDER_TIME", true);
        // Uses the same default (on) as the switch does when nothing is stored.
        if (Preferences.get(this, "IsReminderOn", true)) {
            new ReminderUtility(getApplicationContext()).resetScheduledNotification();
        }
        showReminderTime();
    }

    public void showReminderTime() {
        // With no stored time, the label shows the current time.
        long time = Preferences.get(this, "REMINDER_TIME", System.currentTimeMillis());
        // Fixed US pattern, so 19:30 shows as "07:30 PM".
        reminderTimeView.setText(new SimpleDateFormat("hh:mm a", Locale.US).format(time));
        reminderTimeView.setEnabled(reminderSwitch.isChecked());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
