/*
 * Hosts the app's single-activity UI. MainActivity creates a BiometricPromptManager, holds the
 * theme flag and feeds MainScreen, which wraps a navigation drawer, a top bar and a NavHost over
 * five top-level routes and two result routes. Images shared through ACTION_SEND go to scanImage,
 * whose callback stores an ID in sharedScanId. MainScreen reacts by navigating to ScanResult and
 * then clears that ID through onSharedScanIdConsumed. Opening History while it is locked first
 * raises a biometric prompt and sets a pending flag, and the navigation only happens on a success
 * result while that flag is set.
 */
package com.brasario.qrmaster

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.core.content.IntentCompat
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.lifecycleScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Edit
import androidx.compose.material.icons.filled.History
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material.icons.filled.PrivacyTip
import androidx.compose.material.icons.filled.QrCodeScanner
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.CenterAlignedTopAppBar
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import kotlinx.coroutines.launch

/**
 * Builds the drawer, the top bar and the navigation graph. It keeps the sound and history-lock
 * flags as local state and passes them down to the screens that read or change them.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun MainScreen(
    isDarkMode: Boolean,
    onThemeToggle: () -> Unit,
    biometricPromptManager: BiometricPromptManager,
    sharedScanId: Long? = null,
    onSharedScanIdConsumed: () -> Unit = {}
) {
    val context = LocalContext.current
    // Remembered so the preferences object is looked up once for this composition, not on every
    // recomposition.
    val prefs = remember { context.getSharedPreferences("qr_prefs", Context.MODE_PRIVATE) }
    // Plain remember, not rememberSaveable, so sound resets to on whenever this composition is
    // rebuilt.
    val isSoundOn = remember { mutableStateOf(true) }
    // The stored value is read only as the starting value; later toggles from Settings change only
    // this state.
    val isHistoryLocked = remember { mutableStateOf(prefs.getBoolean("history_locked", false)) }
    // Ties a biometric result to a History request from the drawer, so a success from any other
    // prompt does not navigate.
    val pendingNavigateToHistory = remember { mutableStateOf(false) }

    val navController = rememberNavController()
    // Starts as null before any prompt has finished, so the effect below does nothing on first
    // composition.
    val biometricResult = biometricPromptManager.promptResults.collectAsState(initial = null)

    // Keyed on the result, so it runs again each time a different result value arrives.
    LaunchedEffect(biometricResult.value) {
        if (biometricResult.value is BiometricPromptManager.BiometricResult.AuthenticationSuccess &&
            pendingNavigateToHistory.value
        ) {
            // Uses the same options as the drawer, so History unlocked this way lands on the same
            // top-level back stack.
            navController.navigate("History") {
                popUpTo(navController.graph.startDestinationId) { saveState = true }
                launchSingleTop = true
                restoreState = true
            }
            // Cleared after navigating, so a later success result cannot open History a second
            // time unasked.
            pendingNavigateToHistory.value = false
        }
    }

    // Open the result of a delivered scan ID, then report it as consumed
    LaunchedEffect(sharedScanId) {
        // A null ID means no scan is waiting to be opened; the effect fires when the key changes
        // from null to an ID.
        if (sharedScanId != null) {
            navController.navigate("ScanResult/$sharedScanId")
            // Resetting the holder to null lets a later share start this effect again, even with
            // an equal ID.
            onSharedScanIdConsumed()
        }
    }

    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val scope = rememberCoroutineScope()
    val navBackStackEntry by navController.currentBackStackEntryAsState()
    // For result routes this is the pattern, e.g. "ScanResult/{historyId}", so no drawer item is
    // selected and the title falls to "QrMaster".
    val currentRoute = navBackStackEntry?.destination?.route

    // Each entry is route, label and icon. The route must match a composable route below, or
    // navigate will fail to find it.
    val items = listOf(
        Triple("Scan", "Scan QR", Icons.Default.QrCodeScanner),
        Triple("Generate", "Generate QR", Icons.Default.Edit),
        Triple("History", "History", Icons.Default.History),
        Triple("Privacy", "Privacy Policy", Icons.Default.PrivacyTip),
        Triple("Settings", "Settings", Icons.Default.Settings)
    )

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                Spacer(Modifier.height(12.dp))
                Text(
                    text = "QrMaster",
                    modifier = Modifier.padding(start = 16.dp, bottom = 8.dp),
                    fontSize = 18.sp,
                    fontWeight = FontWeight.Bold,
                    color = MaterialTheme.colorScheme.onSurface
                )
                HorizontalDivider()
                Spacer(Modifier.height(12.dp))
                // Marks an item selected only when the current route string is exactly equal to
                // the item's route.
                items.forEach { (route, title, icon) ->
                    val selected = currentRoute == route
                    NavigationDrawerItem(
                        icon = { Icon(icon, contentDescription = title) },
                        label = { Text(title) },
                        selected = selected,
                        onClick = {
                            scope.launch { drawerState.close() }
                            if (route == "History" && isHistoryLocked.value) {
                                // While locked, navigation waits for the prompt; the effect above
                                // completes it on success.
                                pendingNavigateToHistory.value = true
                                biometricPromptManager.showBiometricPrompt(
                                    title = "Unlock History"
                                )
                            } else {
                                // Popping to the start destination with saveState and restoreState
                                // keeps one entry per top-level screen and brings back each
                                // screen's saved state. launchSingleTop stops a repeat tap from
                                // stacking a copy.
                                navController.navigate(route) {
                                    popUpTo(navController.graph.startDestinationId) { saveState = true }
                                    launchSingleTop = true
                                    restoreState = true
                                }
                            }
                        },
                        modifier = Modifier.padding(horizontal = 12.dp, vertical = 8.dp)
                    )
                }
            }
        }
    ) {
        // The title follows the route: "Generate" shows "QR Generator", and any route not listed
        // shows "QrMaster".
        Scaffold(
            topBar = {
                CenterAlignedTopAppBar(
                    title = {
                        Text(
                            text = when (currentRoute) {
                                "Scan"     -> "QR Scanner"
                                "Generate" -> "QR Generator"
                                "History"  -> "Scan History"
                                "Privacy"  -> "Privacy Policy"
                                "Settings" -> "Settings"
                                else       -> "QrMaster"
                            },
                            color = MaterialTheme.colorScheme.onSurface
                        )
                    },
                    navigationIcon = {
                        IconButton(onClick = { scope.launch { drawerState.open() } }) {
                            Icon(
                                imageVector = Icons.Default.Menu,
                                contentDescription = "Open Drawer",
                                tint = MaterialTheme.colorScheme.onSurface
                            )
                        }
                    }
                )
            }
        ) { padding ->
            NavHost(
                navController = navController,
                startDestination = "Scan",
                modifier = Modifier
                    .padding(padding)
                    .fillMaxSize()
            ) {
                // Receives the current sound flag, so a toggle in Settings reaches the scanner on
                // recomposition.
                composable("Scan") {
                    QRScanScreen(
                        onNavigateToScanResult = { historyId ->
                            navController.navigate("ScanResult/$historyId")
                        },
                        isSoundOn = isSoundOn.value
                    )
                }
                composable("Generate") {
                    QRGenerateScreen(
                        onNavigateToGenerateResult = { historyId ->
                            navController.navigate("GenerateResult/$historyId")
                        }
                    )
                }
                composable("History") {
                    ScanHistoryScreen(
                        onNavigateToScanResult = { historyId ->
                            navController.navigate("ScanResult/$historyId")
                        }
                    )
                }
                composable("Privacy") { PrivacyPolicyScreen() }
                // The lock toggle sets the state straight to the requested value; prefs is passed
                // along so Settings has the same preference file.
                composable("Settings") {
                    SettingsScreen(
                        isDarkMode = isDarkMode,
                        onToggleTheme = onThemeToggle,
                        isSoundOn = isSoundOn.value,
                        onSoundToggle = { isSoundOn.value = it },
                        isHistoryLocked = isHistoryLocked.value,
                        prefs = prefs,
                        onLockToggleRequest = { targetLocked ->
                            isHistoryLocked.value = targetLocked
                        }
                    )
                }
                // The ID is typed as Long. If the argument is missing, the ID falls back to 0L.
                composable(
                    route = "ScanResult/{historyId}",
                    arguments = listOf(navArgument("historyId") { type = NavType.LongType })
                ) { backStackEntry ->
                    val historyId = backStackEntry.arguments?.getLong("historyId") ?: 0L
                    ScanResultScreen(
                        scanHistoryId = historyId,
                        onDone = { navController.popBackStack() }
                    )
                }
                composable(
                    route = "GenerateResult/{historyId}",
                    arguments = listOf(navArgument("historyId") { type = NavType.LongType })
                ) { backStackEntry ->
                    val historyId = backStackEntry.arguments?.getLong("historyId") ?: 0L
                    GeneratedQrResultScreen(
                        historyId = historyId,
                        onDone = { navController.popBackStack() }
                    )
                }
            }
        }
    }
}

/**
 * The app's entry point. A FragmentActivity, since the biometric prompt needs one. An image shared
 * to the app is decoded, saved and handed to MainScreen, which opens its result.
 */
class MainActivity : FragmentActivity() {
    /**
     * Lives on the activity and is read inside setContent, so writing it recomposes MainScreen
     * with the new ID.
     */
    private val sharedScanId = mutableStateOf<Long?>(null)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built with this activity, which is why the class extends FragmentActivity.
        val biometricPromptManager = BiometricPromptManager(this)
        // Skipped when restoring saved state, so a rotation does not scan the launching image
        // again.
        if (savedInstanceState == null) handleSharedImage(intent)
        setContent {
            val systemDarkMode = isSystemInDarkTheme()
            // Starts from the system setting and survives recreation; later system theme changes
            // do not override a manual toggle.
            var isDarkMode by rememberSaveable { mutableStateOf(systemDarkMode) }
            MaterialTheme(colorScheme = if (isDarkMode) darkColorScheme() else lightColorScheme()) {
                MainScreen(
                    isDarkMode = isDarkMode,
                    onThemeToggle = { isDarkMode = !isDarkMode },
                    biometricPromptManager = biometricPromptManager,
                    sharedScanId = sharedScanId.value,
                    onSharedScanIdConsumed = { sharedScanId.value = null }
                )
            }
        }
    }

    /**
     * Handles shares that reach an instance that is already running, through the same path as
     * onCreate.
     */
    public override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleSharedImage(intent)
    }

    private fun handleSharedImage(intent: Intent?) {
        // Only sends of image types pass. For example, "image/png" continues, while "text/plain"
        // or a null type returns, since null is not equal to true.
        if (intent?.action != Intent.ACTION_SEND || intent.type?.startsWith("image/") != true) return
        // IntentCompat gives a typed read across API levels; a share without a stream URI is
        // ignored.
        val uri = IntentCompat.getParcelableExtra(intent, Intent.EXTRA_STREAM, Uri::class.java) ?: return
        // Runs in lifecycleScope, so the scan is cancelled if the activity is destroyed. The
        // callback's ID opens the result through MainScreen.
        lifecycleScope.launch { scanImage(this@MainActivity, uri) { sharedScanId.value = it } }
    }
}
