@file:JvmName("AuthManagerKt")

package nl.lormeza.haimike.data.auth

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.preferencesDataStore

/** Global DataStore extension, scoped to "auth" preferences file. */
val Context.authDataStore: DataStore<Preferences> by preferencesDataStore(name = "auth")
