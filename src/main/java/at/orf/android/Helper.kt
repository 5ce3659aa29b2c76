package at.orf.android

import android.content.Context

class Helper(private val context: Context) {

    fun getApplicationId(): String = context.packageName
}
