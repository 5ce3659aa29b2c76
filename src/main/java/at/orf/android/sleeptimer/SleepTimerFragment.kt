/*
 * Turns the user's edits into ViewModel calls and redraws the screen from the stored setting. A
 * tap on the time opens a TimePickerDialog; the picked time and the switch's state both go to
 * SleepTimerViewModel. Each value that the setting LiveData then emits updates both views and sets
 * or cancels the system alarm under REQUEST_CODE. showTimePicker reads sleepTimerModel, which the
 * first emission sets.
 */
package at.orf.android.sleeptimer

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import androidx.fragment.app.Fragment
import at.orf.android.R
import at.orf.android.alarm.util.SupportAlarmManager
import org.koin.androidx.viewmodel.ext.android.getViewModel

// Request code identifying the sleep timer at the alarm manager
private const val REQUEST_CODE = 672365

/**
 * Shows the sleep timer's time and switch and reschedules or cancels the system alarm each time
 * the stored settings change.
 */
class SleepTimerFragment : Fragment(), TimePickerDialog.OnTimeSetListener {

    /**
     * Taken from Koin in onViewCreated; every edit goes through it.
     */
    lateinit var sleepTimerViewModel: SleepTimerViewModel
    private var supportAlarmManager: SupportAlarmManager? = null
    /**
     * The latest emitted setting; it gives the picker's start time and decides the alarm.
     */
    private lateinit var sleepTimerModel: SleepTimerModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_sleep_timer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        sleepTimerViewModel = getViewModel()
        supportAlarmManager = SupportAlarmManager(context)
        initTimePickerListener()
        initEnabledSwitchListener()
        observeSettings()
    }

    private fun observeSettings() {
        sleepTimerViewModel.setting.observe(viewLifecycleOwner) {
            this.sleepTimerModel = it
            // Always 24-hour, e.g. 22:05, whatever format the picker uses.
            requireView().findViewById<TextView>(R.id.time)?.text = it.sleepTimerTime.toString("HH:mm")
            requireView().findViewById<Switch>(R.id.sleep_timer_switch).isChecked = it.isEnabled
            // Runs on every emission, so each saved change reschedules or cancels the alarm.
            updateSleepTimer()
        }
    }

    private fun initTimePickerListener() {
        requireView().findViewById<TextView>(R.id.time).setOnClickListener {
            showTimePicker()
        }
    }

    private fun showTimePicker() {
        val hour = sleepTimerModel.sleepTimerTime.hourOfDay().get()
        val minute = sleepTimerModel.sleepTimerTime.minuteOfHour().get()
        // The dial is 12- or 24-hour as the device is set.
        TimePickerDialog(requireActivity(), this, hour, minute, DateFormat.is24HourFormat(requireActivity())).show()
    }

    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        // The repository moves a time already past to tomorrow: at 23:00, picking 22:30 stores
        // tomorrow 22:30.
        sleepTimerViewModel.setSleepTimerTime(hourOfDay, minute)
    }

    private fun initEnabledSwitchListener() {
        // When the observer changes isChecked, this listener runs too and writes that value back
        // through enableSleepTimer; the emission that follows leaves isChecked as it is, so the
        // exchange stops there.
        requireView().findViewById<Switch>(R.id.sleep_timer_switch).setOnCheckedChangeListener { _, enabled ->
            sleepTimerViewModel.enableSleepTimer(enabled)
        }
    }

    private fun updateSleepTimer() {
        if (sleepTimerModel.isEnabled) {
            supportAlarmManager?.setAlarm(sleepTimerModel.sleepTimerTime, REQUEST_CODE)
        } else {
            supportAlarmManager?.cancleAlarm(REQUEST_CODE)
        }
    }
}
