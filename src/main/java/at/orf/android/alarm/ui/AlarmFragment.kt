/*
 * Shows and edits one stored alarm: its time, the weekdays it repeats on, and whether it is on.
 * Input from the time picker, the day checkboxes and the switch goes only to the view model. The
 * screen is redrawn when the view model's setting LiveData emits, and each emission also sets or
 * cancels the system alarm. onViewCreated creates the view model and alarm manager and wires all
 * listeners before it starts observing. alarmModel is filled only by that observer.
 */
package at.orf.android.alarm.ui

import android.app.TimePickerDialog
import android.os.Bundle
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.TimePicker
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import at.orf.android.R
import at.orf.android.alarm.models.AlarmModel
import at.orf.android.alarm.util.SupportAlarmManager
import org.joda.time.DateTime
import org.joda.time.LocalDate
import org.koin.androidx.viewmodel.ext.android.getViewModel
import timber.log.Timber

/**
 * These are positions in alarmModel.repeatingDays and also values of each entry's day field, with
 * Monday first: MONDAY is 0 and SUNDAY is 6.
 */
private const val MONDAY = 0
private const val TUESDAY = 1
private const val WEDNESDAY = 2
private const val THURSDAY = 3
private const val FRIDAY = 4
private const val SATURDAY = 5
private const val SUNDAY = 6

// Request code identifying the alarm at the alarm manager
private const val REQUEST_CODE = 672364

class AlarmFragment: Fragment(), TimePickerDialog.OnTimeSetListener {

    lateinit var alarmViewModel: AlarmViewModel
    private var supportAlarmManager : SupportAlarmManager? = null
    /**
     * Holds the latest model from the setting LiveData. Every update and showTimePicker read it,
     * so they must run only after the first emission.
     */
    private lateinit var alarmModel: AlarmModel

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_alarm, container, false)
    }

    /**
     * The view model and alarm manager must exist before observeSettings, since the observer's
     * first run both draws the views and calls updateAlarm.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        alarmViewModel = getViewModel()
        initAlarmManager()
        initTimePickerListener()
        initDayClickListeners()
        initEnabledSwitchListener()
        observeSettings()
    }

    private fun observeSettings() {
        // Bound to viewLifecycleOwner, so updates stop when the view is destroyed. If
        // updateUiAlarmSwitch changes isChecked, the listener from initEnabledSwitchListener fires
        // with that stored value.
        alarmViewModel.setting.observe(viewLifecycleOwner) {
            this.alarmModel = it
            updateUiTime()
            updateUiDays()
            this.updateUiAlarmSwitch()
            this.updateAlarmInfo()
            this.updateAlarm()
        }
    }

    private fun initTimePickerListener(){
        requireView().findViewById<TextView>(R.id.time).setOnClickListener{
            showTimePicker()
        }
    }

    /**
     * The dialog opens at the stored hour and minute, and its 12- or 24-hour layout follows the
     * device setting.
     */
    private fun showTimePicker(){
        val hour = alarmModel.alarmTime.hourOfDay().get()
        val minute =  alarmModel.alarmTime.minuteOfHour().get()
        TimePickerDialog(requireActivity(), this, hour, minute, DateFormat.is24HourFormat(requireActivity())).show()
    }

    /**
     * Only forwards the choice. The time text and the alarm are refreshed when the saved model
     * comes back through observeSettings.
     */
    override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
        alarmViewModel.setAlarmTime(hourOfDay, minute)
    }


    private fun initAlarmManager() {
        supportAlarmManager = SupportAlarmManager(context)
    }

    private fun initEnabledSwitchListener() {
        val alarmSwitch = requireView().findViewById<Switch>(R.id.alarm_switch)
        alarmSwitch.setOnCheckedChangeListener{_, enabled ->
            alarmViewModel.enableAlarmTimer(enabled)
        }
    }

    private fun updateUiAlarmSwitch() {
        val alarmSwitch = requireView().findViewById<Switch>(R.id.alarm_switch)
        alarmSwitch.isChecked = alarmModel.isEnabled
    }

    private fun updateUiTime(){
        // Always uses a two-digit 24-hour format whatever the device setting, e.g. 7:05 shows as
        // 07:05.
        requireView().findViewById<TextView>(R.id.time)?.text = alarmModel.alarmTime.toString("HH:mm")
    }

    /**
     * Each checkbox is set from the model entry at the matching index, so the list order must
     * match the weekday constants.
     */
    private fun updateUiDays(){
        requireView().findViewById<DayCheckbox>(R.id.monday)?.updateState(alarmModel.repeatingDays.get(MONDAY).enabled)
        requireView().findViewById<DayCheckbox>(R.id.tuesday)?.updateState(alarmModel.repeatingDays.get(TUESDAY).enabled)
        requireView().findViewById<DayCheckbox>(R.id.wednesday)?.updateState(alarmModel.repeatingDays.get(WEDNESDAY).enabled)
        requireView().findViewById<DayCheckbox>(R.id.thursday)?.updateState(alarmModel.repeatingDays.get(THURSDAY).enabled)
        requireView().findViewById<DayCheckbox>(R.id.friday)?.updateState(alarmModel.repeatingDays.get(FRIDAY).enabled)
        requireView().findViewById<DayCheckbox>(R.id.saturday)?.updateState(alarmModel.repeatingDays.get(SATURDAY).enabled)
        requireView().findViewById<DayCheckbox>(R.id.sunday)?.updateState(alarmModel.repeatingDays.get(SUNDAY).enabled)
    }

    private fun updateAlarmInfo(){
        // Hidden while the alarm is off. Otherwise the text is either a one-off today/tomorrow
        // notice or the list of repeating days.
        if(isEnabled()){
            requireView().findViewById<TextView>(R.id.alarm_info)?.isVisible = true
            if(!isRepeating()){
                // alarmTime keeps the date it was picked on, so only its time of day counts: a
                // time already past today is shown as tomorrow.
                if(alarmModel.alarmTime.withDate(LocalDate.now()).isBeforeNow){
                    requireView().findViewById<TextView>(R.id.alarm_info)?.text = getString(R.string.alarm_clock_tomorrow, alarmModel.alarmTime.toString("HH:mm"))
                }else{
                    requireView().findViewById<TextView>(R.id.alarm_info)?.text = getString(R.string.alarm_clock_today, alarmModel.alarmTime.toString("HH:mm"))
                }
            }else{
                // With Monday and Friday enabled at 07:30, this builds day_monday + "., " +
                // day_friday + " um 07:30". If no day is enabled, the text stays empty.
                var text = ""
                alarmModel.repeatingDays.filter { it.enabled }.forEachIndexed{index, repeatingDay ->
                    when(repeatingDay.day){
                        MONDAY -> text += getString(R.string.day_monday)
                        TUESDAY -> text += getString(R.string.day_tuesday)
                        WEDNESDAY -> text += getString(R.string.day_wednesday)
                        THURSDAY -> text += getString(R.string.day_thursday)
                        FRIDAY -> text += getString(R.string.day_friday)
                        SATURDAY -> text += getString(R.string.day_saturday)
                        SUNDAY -> text += getString(R.string.day_sunday)
                    }
                    // index counts only enabled days, so it is compared with the last index of the
                    // same filtered list to find the final name.
                    if(alarmModel.repeatingDays.filter { it.enabled }.lastIndex != index) {
                        text += "., "
                    }else{
                        text += " um " + alarmModel.alarmTime.toString("HH:mm")
                    }
                }
                requireView().findViewById<TextView>(R.id.alarm_info)?.text = text
            }
        }else{
            requireView().findViewById<TextView>(R.id.alarm_info)?.isVisible = false
        }
    }

    /**
     * Each listener flips its checkbox at once to give direct feedback, then sends the new state.
     * The observer later redraws all boxes from the saved model. E.g. tapping an unchecked Tuesday
     * sends setRepeatingDay(1, true).
     */
    private fun initDayClickListeners(){
        requireView().findViewById<DayCheckbox>(R.id.monday)?.setOnClickListener{
            requireView().findViewById<DayCheckbox>(R.id.monday).updateState(!requireView().findViewById<DayCheckbox>(R.id.monday).checked)
            dayClicked(MONDAY, requireView().findViewById<DayCheckbox>(R.id.monday).checked)
        }
        requireView().findViewById<DayCheckbox>(R.id.tuesday)?.setOnClickListener{
            requireView().findViewById<DayCheckbox>(R.id.tuesday).updateState(!requireView().findViewById<DayCheckbox>(R.id.tuesday).checked)
            dayClicked(TUESDAY, requireView().findViewById<DayCheckbox>(R.id.tuesday).checked)
        }
        requireView().findViewById<DayCheckbox>(R.id.wednesday)?.setOnClickListener{
            requireView().findViewById<DayCheckbox>(R.id.wednesday).updateState(!requireView().findViewById<DayCheckbox>(R.id.wednesday).checked)
            dayClicked(WEDNESDAY, requireView().findViewById<DayCheckbox>(R.id.wednesday).checked)
        }
        requireView().findViewById<DayCheckbox>(R.id.thursday)?.setOnClickListener{
            requireView().findViewById<DayCheckbox>(R.id.thursday).updateState(!requireView().findViewById<DayCheckbox>(R.id.thursday).checked)
            dayClicked(THURSDAY, requireView().findViewById<DayCheckbox>(R.id.thursday).checked)
        }
        requireView().findViewById<DayCheckbox>(R.id.friday)?.setOnClickListener{
            requireView().findViewById<DayCheckbox>(R.id.friday).updateState(!requireView().findViewById<DayCheckbox>(R.id.friday).checked)
            dayClicked(FRIDAY, requireView().findViewById<DayCheckbox>(R.id.friday).checked)
        }
        requireView().findViewById<DayCheckbox>(R.id.saturday)?.setOnClickListener{
            requireView().findViewById<DayCheckbox>(R.id.saturday).updateState(!requireView().findViewById<DayCheckbox>(R.id.saturday).checked)
            dayClicked(SATURDAY, requireView().findViewById<DayCheckbox>(R.id.saturday).checked)
        }
        requireView().findViewById<DayCheckbox>(R.id.sunday)?.setOnClickListener{
            requireView().findViewById<DayCheckbox>(R.id.sunday).updateState(!requireView().findViewById<DayCheckbox>(R.id.sunday).checked)
            dayClicked(SUNDAY, requireView().findViewById<DayCheckbox>(R.id.sunday).checked)
        }
    }

    private fun isEnabled(): Boolean {
        return alarmModel.isEnabled
    }

    private fun isRepeating(): Boolean {
        return alarmModel.isRepeating
    }

    /**
     * Any day tap, whether it selects or clears, also switches the alarm on.
     */
    private fun dayClicked(dayNumber: Int, isDaySelected: Boolean) {
        alarmViewModel.setRepeatingDay(dayNumber, isDaySelected)
        alarmViewModel.enableAlarmTimer(true)
    }


    /**
     * Runs on every emission, so the system alarm is set again or cancelled even when only the
     * display changed.
     */
    private fun updateAlarm() {
        Timber.d(alarmModel.nextAlarmDate.toString())
        if(this.alarmModel.isEnabled){
            setAlarm(alarmModel.nextAlarmDate)
        }else{
            cancleAlarm()
        }
    }

    /**
     * Does nothing while supportAlarmManager is null. Set and cancel both use REQUEST_CODE, so
     * they address the same alarm.
     */
    private fun setAlarm(alarmDateTime: DateTime){
        this.supportAlarmManager?.setAlarm(alarmDateTime, REQUEST_CODE)
    }

    private fun cancleAlarm(){
        this.supportAlarmManager?.cancleAlarm( REQUEST_CODE)
    }
}
