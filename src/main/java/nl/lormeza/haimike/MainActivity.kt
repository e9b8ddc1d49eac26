/*
 * Hosts the whole app: one MainViewModel, scoped to this activity through viewModels() so it
 * outlives configuration changes, is handed to HaiMikeNavHost inside the Material theme and a
 * Surface.
 */
package nl.lormeza.haimike

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import nl.lormeza.haimike.viewmodel.MainViewModel

class MainActivity : ComponentActivity() {

    private val viewModel: MainViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            MaterialTheme {
                Surface { HaiMikeNavHost(viewModel) }
            }
        }
    }
}
