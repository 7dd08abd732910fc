/*
 * Dagger module providing a SharedPreferences and a ComplexPreferences, both opened with the name
 * and private mode given to its constructor.
 */
package io.solmetia.core.di

import android.content.Context
import android.content.SharedPreferences
import dagger.Module
import dagger.Provides
import io.solmetia.core.util.preferences.ComplexPreferences

@Module
open class SharedPreferencesModule(
	val context: Context,
	val name: String) {

	@Provides
	fun provideNavigationPreferences(): SharedPreferences =
		context.applicationContext.getSharedPreferences(name, Context.MODE_PRIVATE)

	@Provides
	fun provideComplexPreferences(): ComplexPreferences =
		ComplexPreferences.getComplexPreferences(context, name, Context.MODE_PRIVATE)
}
