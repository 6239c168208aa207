/*
 * Builds the kiosk sign-out screen from the device configuration, stacking up to three input areas
 * in one column: a badge scan area, a six-character code entry, and either a selectable list of
 * signed-in visitors or, under anonymous sign-out, a lookup by one typed detail. SignOutScreen
 * owns only the inactivity timer and the routing of callbacks. Each section keeps its own typed
 * text and selection in remembered state and reports a finished choice upward through
 * onSignOutVisit, onBadgeScanned or onLookup. Every pointer event in the column, and every action
 * a section forwards, refreshes the last-interaction time before the caller hears of it. Loading
 * and error state come in from the caller, and the one error string is handed to at most one
 * section, so it is never shown twice.
 */
package com.quarolio.kiosk.ui.signout

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ExitToApp
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import com.quarolio.kiosk.data.models.ActiveVisit
import com.quarolio.kiosk.data.models.ActiveVisitStaff
import com.quarolio.kiosk.data.models.AppConfig
import com.quarolio.kiosk.data.models.LogoutLookupField
import com.quarolio.kiosk.data.models.StaffMember
import com.quarolio.kiosk.data.repository.OnSiteVisitor
import com.quarolio.kiosk.ui.components.CustomKeyboard

import kotlinx.coroutines.delay

/**
 * Length of a complete sign-out code. It sets the number of character boxes drawn, the cap in
 * appendSignOutCodeChar, and the exact length that trySubmit and the enabled checks require.
 */
private const val SIGN_OUT_CODE_LENGTH = 6

/**
 * True when any of the four detail lookups is switched on. A missing config or app section gives
 * false, and each flag is compared with true, so a null flag counts as off. SignOutScreen uses
 * this to choose between AnonymousLookupSection and the no-methods message.
 */
private fun hasAnonymousDetailLookups(config: AppConfig?): Boolean {
    val app = config?.app ?: return false
    return app.logoutByName == true || app.logoutByEmail == true || app.logoutByPhone == true ||
        app.logoutByCompany == true
}

/** Appends an upper-cased letter or digit while the code is shorter than [SIGN_OUT_CODE_LENGTH]. */
private fun appendSignOutCodeChar(current: String, c: Char): String {
    // Characters past the limit are dropped rather than replacing the last one; for example
    // "AB12CD" plus 'e' stays "AB12CD".
    if (current.length < SIGN_OUT_CODE_LENGTH) {
        val upper = c.uppercaseChar()
        // Lower-case input is stored upper-cased, so 'c' after "AB1" gives "AB1C". Punctuation and
        // spaces fail isLetterOrDigit and leave the code unchanged. The check is Unicode-aware, so
        // letters outside A–Z also pass.
        if (upper.isLetterOrDigit()) {
            return current + upper
        }
    }
    return current
}

/**
 * Converts an on-site visitor record into the ActiveVisit shape that the list uses. The host name
 * comes from staffName when present, otherwise from the first staff member whose id equals
 * staffId. If neither yields a name, the visit carries no staff, even when staffId is set.
 */
fun OnSiteVisitor.toActiveVisit(staffMembers: List<StaffMember>): ActiveVisit {
    val hostName = staffName ?: staffId?.let { id -> staffMembers.find { it.id == id }?.name }
    val hostStaff = if (hostName != null) ActiveVisitStaff(staffId ?: "", hostName) else null
    return ActiveVisit(
        key,
        visitorName,
        visitorCompany,
        visitorEmail,
        signedInAt = "",
        staff = hostStaff,
    )
}

/**
 * Chooses which sign-out sections to show from three flags in config.app and wires each section's
 * result to the caller's callbacks. anonymousLogout decides between the visitor list and the
 * detail lookup, while badge scan and code entry are added independently above it. onInactive is
 * called once after the timeout with no interaction, and onUserInteraction is called on every
 * touch and on every forwarded action.
 */
@Composable
fun SignOutScreen(
    config: AppConfig?,
    visits: List<ActiveVisit>,
    isLoadingVisits: Boolean,
    isLoading: Boolean,
    error: String?,
    onBack: () -> Unit,
    onSignOutVisit: (String) -> Unit,
    onBadgeScanned: (String) -> Unit,
    onLookup: (LogoutLookupField, String) -> Unit,
    onInactive: () -> Unit,
    onUserInteraction: () -> Unit = {},
) {
    // Timestamp of the last touch or action. It is both state and the LaunchedEffect key, so each
    // update cancels the running countdown and starts a fresh one.
    var lastInteraction by remember { mutableStateOf(System.currentTimeMillis()) }
    // Leaves the screen after 90 seconds without interaction.
    LaunchedEffect(lastInteraction) {
        // Polls once a second instead of sleeping for the whole timeout, so the exit fires roughly
        // 90 to 91 seconds after the last touch. For example, a touch at 0 ms is first seen as
        // expired on the tick near 90 000 ms.
        while (true) {
            delay(1_000L)
            if (System.currentTimeMillis() - lastInteraction >= 90_000L) {
                onInactive()
                // Returning ends the effect, so onInactive is not called again until a new
                // interaction restarts the timer.
                return@LaunchedEffect
            }
        }
    }

    // Each flag is compared with true, so a missing config or an unset flag turns that method off.
    val anonymousLogout = config?.app?.anonymousLogout == true
    val logoutByBadgeScan = config?.app?.logoutByBadgeScan == true
    val logoutByCode = config?.app?.logoutByCode == true

    // Resets the inactivity timer and notifies the caller. The pointer handler calls it, and so
    // does every section callback before it forwards its result.
    fun bump() {
        lastInteraction = System.currentTimeMillis()
        onUserInteraction()
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pointerInput(Unit) {
                awaitPointerEventScope {
                    while (true) {
                        // Listening in the Initial pass sees each pointer event before the
                        // buttons, keyboard and list inside the column handle it, so touches a
                        // child consumes still count as activity. The event is not consumed here,
                        // so children still receive it.
                        awaitPointerEvent(PointerEventPass.Initial)
                        bump()
                    }
                }
            },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 16.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            IconButton(onClick = onBack) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Text("Sign out", fontSize = 28.sp, fontWeight = FontWeight.Bold)
        }

        // This section receives the error whenever badge scanning is on, which is why the sections
        // below pass null in that case.
        if (logoutByBadgeScan) {
            BadgeCameraScanSection(
                isLoadingVisits,
                isLoading,
                error,
                { code ->
                    bump()
                    onBadgeScanned(code)
                },
            )
        }

        if (logoutByCode) {
            // Gets the error only when badge scanning is off. Under anonymous sign-out it takes
            // the remaining height through weight, because no visitor list follows. Otherwise it
            // keeps its natural height and the list below takes the rest.
            CodeSignOutSection(
                isLoadingVisits = isLoadingVisits,
                isLoading = isLoading,
                error = if (logoutByBadgeScan) null else error,
                onSubmit = { code ->
                    bump()
                    onLookup(LogoutLookupField.CODE, code)
                },
                modifier = if (anonymousLogout) Modifier.weight(1f) else Modifier.fillMaxWidth(),
            )
        }

        // The visitor list and the anonymous lookup are mutually exclusive. Both take the error
        // only when neither badge scan nor code entry is enabled; for example, with code entry on
        // and the list shown, a lookup error appears under the code boxes, not under the list.
        if (!anonymousLogout) {
            VisitorListSection(
                visits = visits,
                isLoadingVisits = isLoadingVisits,
                isLoading = isLoading,
                error = if (!logoutByBadgeScan && !logoutByCode) error else null,
                onSignOut = { visitId ->
                    bump()
                    onSignOutVisit(visitId)
                },
            )
        } else if (hasAnonymousDetailLookups(config)) {
            AnonymousLookupSection(
                config = config,
                isLoadingVisits = isLoadingVisits,
                isLoading = isLoading,
                error = if (!logoutByBadgeScan && !logoutByCode) error else null,
                onLookup = { field, value ->
                    bump()
                    onLookup(field, value)
                },
            )
        } else if (!logoutByBadgeScan && !logoutByCode) {
            // Reached only when anonymous sign-out is on, no detail lookup is enabled, and neither
            // badge nor code entry is on, which leaves the screen with no way to sign out.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .padding(24.dp),
                contentAlignment = Alignment.Center,
            ) {
                Text(
                    "No sign-out methods are configured for this device.",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 16.sp,
                    textAlign = TextAlign.Center,
                )
            }
        }
    }
}

/**
 * Six-box code entry driven by CustomKeyboard, with automatic submission on the sixth character as
 * well as a manual button. The typed code lives here in remembered state and is not cleared after
 * a submit. The caller learns of it only through onSubmit.
 */
@Composable
private fun CodeSignOutSection(
    isLoadingVisits: Boolean,
    isLoading: Boolean,
    error: String?,
    onSubmit: (String) -> Unit,
    modifier: Modifier = Modifier,
) {
    var code by remember { mutableStateOf("") }
    var localError by remember { mutableStateOf<String?>(null) }
    // Blocks a second onSubmit within one cycle. trySubmit sets it, and the effects below clear it
    // when the code changes or a load finishes.
    var submitted by remember { mutableStateOf(false) }

    fun trySubmit(value: String) {
        // All three conditions must hold: exactly six characters, no load in progress, and no
        // submission already made in this cycle. Shorter codes sent by the keyboard's submit key
        // are ignored without any message.
        if (value.length == SIGN_OUT_CODE_LENGTH && !isLoading && !submitted) {
            localError = null
            submitted = true
            onSubmit(value)
        }
    }

    // Submits automatically once the code is complete.
    LaunchedEffect(code) {
        // The effect is keyed on code only, so it runs on each keystroke but not when loading
        // finishes. A changed code starts a new cycle when no load is in progress.
        if (!isLoading) {
            submitted = false
        }
        if (code.length == SIGN_OUT_CODE_LENGTH && !isLoading) {
            trySubmit(code)
        }
    }
    // Starts a new cycle once a load finishes, so the same code can be sent again by hand.
    LaunchedEffect(isLoading) {
        if (!isLoading) {
            submitted = false
        }
    }

    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 24.dp, vertical = 8.dp),
    ) {
        Text(
            "Enter the code at the bottom of your card",
            modifier = Modifier.padding(bottom = 12.dp),
            color = Color.Gray,
            fontSize = 16.sp,
        )
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(8.dp, Alignment.CenterHorizontally),
        ) {
            // Draws one box per position, showing the character at that index or nothing. The box
            // whose index equals the current length gets the primary outline as the next slot.
            // With "AB1" box 3 is highlighted, and with all six characters typed no box is
            // highlighted.
            for (index in 0 until SIGN_OUT_CODE_LENGTH) {
                val char = code.getOrNull(index)?.toString() ?: ""
                Box(
                    modifier = Modifier
                        .size(width = 48.dp, height = 56.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .border(
                            2.dp,
                            if (index == code.length) MaterialTheme.colorScheme.primary else Color(0xFFE2E8F0),
                            RoundedCornerShape(12.dp),
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    Text(char, fontSize = 24.sp, fontWeight = FontWeight.Bold)
                }
            }
        }
        Spacer(Modifier.height(12.dp))
        // The four lambdas append a filtered character, delete the last one, try to submit, and
        // clear the code. The first Boolean repeats the button's enabled condition.
        CustomKeyboard(
            { c -> code = appendSignOutCodeChar(code, c) },
            {
                if (code.length > 0) {
                    code = code.dropLast(1)
                }
            },
            { trySubmit(code) },
            { code = "" },
            code.length == SIGN_OUT_CODE_LENGTH && !isLoading,
            false,
            code,
        )
        // A local message takes precedence over the caller's error, and a blank string counts as
        // no error.
        val displayError = localError ?: error
        if (displayError != null && !displayError.isBlank()) {
            Text(
                displayError,
                modifier = Modifier.padding(top = 8.dp),
                color = MaterialTheme.colorScheme.error,
            )
        }
        // Enabled by the same length and loading check that trySubmit applies. The submitted flag
        // is enforced only inside trySubmit.
        Button(
            onClick = { trySubmit(code) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp)
                .height(56.dp),
            enabled = code.length == SIGN_OUT_CODE_LENGTH && !isLoading,
            shape = RoundedCornerShape(20.dp),
        ) {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(20.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(8.dp))
                Text("Signing out…")
            } else {
                Text("Sign out with code", fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Anonymous sign-out by one typed detail. The visitor picks which enabled field to search by and
 * types its value, then onLookup receives the field with the trimmed text. Unlike the code
 * section, input here is neither upper-cased nor length-limited.
 */
@Composable
private fun ColumnScope.AnonymousLookupSection(
    config: AppConfig?,
    isLoadingVisits: Boolean,
    isLoading: Boolean,
    error: String?,
    onLookup: (LogoutLookupField, String) -> Unit,
) {
    // Options follow a fixed order: name, email, phone, company. They are rebuilt only when config
    // changes, and each flag must be exactly true to add its option.
    val options = remember(config) {
        buildList {
            val app = config?.app
            if (app != null) {
                if (app.logoutByName == true) {
                    add(LookupOption(LogoutLookupField.NAME, "Full name", "Enter your full name"))
                }
                if (app.logoutByEmail == true) {
                    add(LookupOption(LogoutLookupField.EMAIL, "Email address", "Enter your email address"))
                }
                if (app.logoutByPhone == true) {
                    add(LookupOption(LogoutLookupField.PHONE, "Phone number", "Enter your phone number"))
                }
                if (app.logoutByCompany == true) {
                    add(LookupOption(LogoutLookupField.COMPANY, "Company", "Enter your company name"))
                }
            }
        }
    }
    // Keyed on options, so a config change resets the selection to the first option. With no
    // options it is null and the input area is hidden. The typed input is not keyed and survives
    // that reset.
    var selectedField by remember(options) { mutableStateOf(options.firstOrNull()?.field) }
    var input by remember { mutableStateOf("") }
    var localError by remember { mutableStateOf<String?>(null) }
    // Null when nothing is selected, which hides the label, the input box and the keyboard.
    val selectedOption = options.find { it.field == selectedField }

    Column(modifier = Modifier.weight(1f)) {
        Column(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
        ) {
            Text(
                "Enter your details to sign out. Your visit will not be shown to other visitors.",
                modifier = Modifier.padding(vertical = 12.dp),
                color = Color.Gray,
            )
            if (options.isEmpty()) {
                Text(
                    "Anonymous sign-out is enabled but no lookup methods are configured.",
                    color = MaterialTheme.colorScheme.error,
                )
            }
            // Field buttons appear only when there is a choice. A single option is preselected and
            // no button is drawn.
            if (options.size > 1) {
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.spacedBy(10.dp),
                ) {
                    for (option in options) {
                        val selected = selectedField == option.field
                        // Switching field clears the typed text and any local error, so text typed
                        // for one field is never looked up under another.
                        OutlinedButton(
                            onClick = {
                                selectedField = option.field
                                input = ""
                                localError = null
                            },
                            modifier = Modifier.weight(1f),
                            shape = RoundedCornerShape(16.dp),
                            border = BorderStroke(
                                2.dp,
                                if (selected) MaterialTheme.colorScheme.primary else Color(0xFFE2E8F0),
                            ),
                        ) {
                            Text(option.label, fontWeight = FontWeight.SemiBold)
                        }
                    }
                }
                Spacer(Modifier.height(12.dp))
            }
            if (selectedOption != null) {
                Text(selectedOption.label, color = Color.Gray, fontSize = 14.sp)
                Spacer(Modifier.height(6.dp))
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White)
                        .border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(16.dp))
                        .padding(horizontal = 16.dp, vertical = 16.dp),
                ) {
                    // Shows the placeholder while input is empty. This is a Text, not an editable
                    // field, so all typing comes through CustomKeyboard.
                    Text(
                        input.ifEmpty { selectedOption.placeholder },
                        color = if (input.isEmpty()) Color.Gray else MaterialTheme.colorScheme.onBackground,
                        fontSize = 20.sp,
                    )
                }
                Spacer(Modifier.height(8.dp))
                // The lambdas append each key as typed, delete the last character, submit, and
                // clear. Submit requires a selected field and non-blank text, and trims the value,
                // so "  Acme " is looked up as "Acme".
                CustomKeyboard(
                    { c -> input = input + c },
                    {
                        if (input.length > 0) {
                            input = input.dropLast(1)
                        }
                    },
                    {
                        val field = selectedField
                        if (field != null && !input.isBlank()) {
                            localError = null
                            onLookup(field, input.trim())
                        }
                    },
                    { input = "" },
                    selectedField != null && !input.isBlank() && !isLoading,
                    selectedField == LogoutLookupField.PHONE,
                    input,
                )
            }
        }
        // The local message comes first, then the caller's error. Blank strings are not shown.
        val displayError = localError ?: error
        if (displayError != null && !displayError.isBlank()) {
            Text(
                displayError,
                modifier = Modifier.padding(horizontal = 24.dp),
                color = MaterialTheme.colorScheme.error,
            )
        }
        // Applies the same field and blank-text guard as the keyboard's submit action. Its enabled
        // flag also blocks it while a load is in progress.
        Button(
            onClick = {
                val field = selectedField
                if (field != null && !input.isBlank()) {
                    localError = null
                    onLookup(field, input.trim())
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .height(64.dp),
            enabled = selectedField != null && !input.isBlank() && !isLoading,
            shape = RoundedCornerShape(24.dp),
        ) {
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(10.dp))
                Text("Signing out…", fontSize = 18.sp)
            } else {
                Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null)
                Spacer(Modifier.width(10.dp))
                Text("Sign out", fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
            }
        }
    }
}

/**
 * Searchable list of signed-in visitors. A tap selects one, and the confirm button sends that
 * visit's id to onSignOut. The query and selection are local state, while the visits come from the
 * caller.
 */
@Composable
private fun ColumnScope.VisitorListSection(
    visits: List<ActiveVisit>,
    isLoadingVisits: Boolean,
    isLoading: Boolean,
    error: String?,
    onSignOut: (String) -> Unit,
) {
    var query by remember { mutableStateOf("") }
    // Holds the tapped visit. Rows compare by id, so the highlight survives a refreshed visits
    // list that still contains the same id.
    var selectedVisit by remember { mutableStateOf<ActiveVisit?>(null) }
    var localError by remember { mutableStateOf<String?>(null) }
    // Recomputed only when visits or query change. The query is trimmed and lower-cased, then
    // matched as a substring of the lower-cased name or company; for example, " acme" matches
    // company "ACME Ltd". A blank query returns visits unchanged, and a null company never
    // matches.
    val filtered = remember(visits, query) {
        val normalizedQuery = query.trim().lowercase()
        if (normalizedQuery.isEmpty()) {
            visits
        } else {
            visits.filter { visit ->
                visit.visitorName.lowercase().contains(normalizedQuery) ||
                    visit.visitorCompany?.lowercase()?.contains(normalizedQuery) == true
            }
        }
    }

    Column(modifier = Modifier.weight(1f)) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 24.dp, vertical = 8.dp)
                .clip(RoundedCornerShape(16.dp))
                .background(Color.White)
                .padding(horizontal = 14.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Icon(Icons.Filled.Search, contentDescription = null, tint = Color.Gray)
            Spacer(Modifier.width(10.dp))
            BasicTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.weight(1f),
                textStyle = TextStyle(fontSize = 18.sp),
                singleLine = true,
                decorationBox = { innerTextField ->
                    if (query.isEmpty()) {
                        Text("Search by name or company…", color = Color.Gray, fontSize = 18.sp)
                    }
                    innerTextField()
                },
            )
        }
        LazyColumn(
            modifier = Modifier
                .weight(1f)
                .fillMaxWidth()
                .padding(horizontal = 24.dp),
            verticalArrangement = Arrangement.spacedBy(10.dp),
        ) {
            // The message tells an empty visit list apart from a search with no hits.
            if (filtered.isEmpty()) {
                item {
                    Text(
                        if (visits.isEmpty()) "No visitors currently signed in." else "No matches found.",
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(40.dp),
                        color = Color.Gray,
                    )
                }
            } else {
                // Rows are keyed by visit id. LazyColumn rejects duplicate keys, so each id must
                // appear only once in visits.
                items(filtered, key = { it.id }) { visit ->
                    val selected = selectedVisit?.id == visit.id
                    Column(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .background(Color.White)
                            .border(
                                2.dp,
                                if (selected) MaterialTheme.colorScheme.primary else Color(0xFFE2E8F0),
                                RoundedCornerShape(16.dp),
                            )
                            .clickable { selectedVisit = visit }
                            .padding(16.dp),
                    ) {
                        Text(visit.visitorName, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
                        val company = visit.visitorCompany
                        // Blank or missing companies are left out rather than drawn as an empty
                        // line.
                        if (!company.isNullOrBlank()) {
                            Text(company, color = Color.Gray)
                        }
                    }
                }
            }
        }
        val displayError = localError ?: error
        if (displayError != null && !displayError.isBlank()) {
            Text(
                displayError,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.error,
            )
        }
        // Sends only the selected id. The selection is not cleared afterwards, so the same visit
        // stays highlighted while the caller works.
        Button(
            onClick = {
                val id = selectedVisit?.id
                if (id != null) {
                    localError = null
                    onSignOut(id)
                }
            },
            modifier = Modifier
                .fillMaxWidth()
                .padding(24.dp)
                .height(64.dp),
            enabled = selectedVisit != null && !isLoading,
            shape = RoundedCornerShape(24.dp),
        ) {
            // Both branches share the label text below; only the leading spinner or icon differs.
            if (isLoading) {
                CircularProgressIndicator(
                    modifier = Modifier.size(22.dp),
                    color = Color.White,
                    strokeWidth = 2.dp,
                )
                Spacer(Modifier.width(10.dp))
            } else {
                Icon(Icons.AutoMirrored.Filled.ExitToApp, contentDescription = null)
                Spacer(Modifier.width(10.dp))
            }
            Text(
                if (isLoading) "Signing out…" else "Confirm sign out",
                fontSize = 18.sp,
                fontWeight = FontWeight.SemiBold,
            )
        }
    }
}
