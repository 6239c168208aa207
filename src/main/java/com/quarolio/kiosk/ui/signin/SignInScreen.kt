/*
 * Runs a kiosk visitor sign-in wizard with one step per question, sorted by order, followed by a
 * review step whose button builds a SignInData and passes it to onSubmit. Answers live in two
 * state maps: one keyed by fieldKey for canonical fields and one keyed by question id for custom
 * questions. Every read and write picks the map the same way. Free-text questions are answered on
 * the on-screen keyboard, and selection, checkbox and photo questions are drawn by QuestionBody.
 * Photo questions bind a CameraX preview, count down, capture automatically and store the frame as
 * a scaled base64 JPEG data URL. Any pointer activity restarts a 90-second idle timer that ends by
 * calling onInactive.
 */
package com.quarolio.kiosk.ui.signin

import android.Manifest
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.ImageFormat
import android.graphics.Matrix
import android.graphics.Rect
import android.graphics.YuvImage
import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.view.ViewGroup
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.ImageProxy
import androidx.camera.core.Preview
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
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
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.ArrowForward
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.input.pointer.PointerEventPass
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.content.ContextCompat
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.quarolio.kiosk.data.models.Department
import com.quarolio.kiosk.data.models.Question
import com.quarolio.kiosk.data.models.SignInAnswer
import com.quarolio.kiosk.data.models.SignInData
import com.quarolio.kiosk.data.models.StaffMember
import com.quarolio.kiosk.ui.components.CustomKeyboard
import kotlinx.coroutines.delay
import java.io.ByteArrayOutputStream

/**
 * Sentinel id appended after all question ids as the final step; a question whose id equalled this
 * string would be treated as the review step.
 */
private const val REVIEW_STEP = "review"
/**
 * Seconds counted down before each automatic capture, and the value timeLeft returns to after a
 * failure or a retake.
 */
private const val PHOTO_COUNTDOWN_SECS = 5

// Visitor photos are scaled down to this longest edge and re-encoded at this JPEG quality
// before being embedded in the sign-in payload as a base64 data URL.
const val PHOTO_MAX_EDGE_PX = 800
private const val PHOTO_JPEG_QUALITY = 80

// Question.fieldKey values that are sent as top-level fields of SignInData rather than
// inside the `answers` list.
private val FIELD_KEYS = setOf(
    "visitorName", "firstName", "lastName", "visitorEmail", "phone", "visitorPhone",
    "company", "visitorCompany", "vehicle", "visitorVehicle", "reason", "staffId", "departmentId"
)

/**
 * Holds no state its caller can see: questions and lookup lists come in, and results leave only
 * through onBack, onSubmit and onInactive. isSubmitting and errorMessage come back from the caller
 * to lock the sign-in button and show an outside error.
 */
@Composable
fun SignInScreen(
    questions: List<Question>,
    departments: List<Department>,
    staffMembers: List<StaffMember>,
    isSubmitting: Boolean,
    errorMessage: String?,
    onBack: () -> Unit,
    onSubmit: (SignInData) -> Unit,
    onInactive: () -> Unit
) {
    // sortedBy is stable, so questions with equal order keep their incoming order; keyed on the
    // list, so a new list is re-sorted.
    val orderedQuestions = remember(questions) { questions.sortedBy { it.order } }
    // Example: three questions give steps [q1, q2, q3, review], four entries, with the review step
    // always last.
    val steps = remember(orderedQuestions) { orderedQuestions.map { it.id } + REVIEW_STEP }

    var stepIndex by remember { mutableIntStateOf(0) }
    // Two questions that share a fieldKey share one stored value.
    val fieldValues = remember { mutableStateMapOf<String, String>() } // keyed by fieldKey, for the canonical answers
    val customAnswers = remember { mutableStateMapOf<String, String>() } // keyed by question.id, for custom questions
    // Validation message for the current step; goNext sets it when a required answer is missing,
    // and a successful advance or any back press clears it.
    var stepError by remember { mutableStateOf<String?>(null) }

    // Idle timer: every interaction updates lastInteraction. After 90s without one the
    // visitor is sent away via onInactive.
    var lastInteraction by remember { mutableStateOf(System.currentTimeMillis()) }
    // Called from every setValue, every navigation and every pointer event; each call changes
    // lastInteraction, which restarts the effect below and with it the 90-second window.
    fun bump() {
        lastInteraction = System.currentTimeMillis()
    }
    // Keyed on lastInteraction, so each bump cancels this loop and starts a new one; it checks
    // once a second and calls onInactive at most once per launch, breaking out afterwards.
    LaunchedEffect(lastInteraction) {
        while (true) {
            delay(1000)
            if (System.currentTimeMillis() - lastInteraction >= 90_000L) {
                onInactive()
                break
            }
        }
    }

    // getOrElse falls back to the review step if stepIndex ever points past the end, for example
    // after the question list shrinks.
    val stepId = steps.getOrElse(stepIndex) { REVIEW_STEP }
    // Null on the review step; with duplicate ids the first matching question wins.
    val question = orderedQuestions.firstOrNull { it.id == stepId }
    // Example: with four steps, index 0 shows 0.25 and the review step at index 3 shows 1.0.
    val progress = ((stepIndex + 1).toFloat() / steps.size).coerceIn(0f, 1f)

    // Returns the current value for a question, picking the right storage based on whether
    // it's a canonical field (fieldKey set) or a custom question (no fieldKey).
    fun getValue(q: Question): String = if (!q.fieldKey.isNullOrBlank()) {
        // Missing entries read as an empty string, so callers never see null.
        fieldValues[q.fieldKey] ?: ""
    } else {
        customAnswers[q.id] ?: ""
    }

    // Sets the value using the right storage key.
    fun setValue(q: Question, value: String) {
        // Every edit counts as activity for the idle timer.
        bump()
        // The !! holds because the blank check just before it proved fieldKey non-null.
        if (!q.fieldKey.isNullOrBlank()) fieldValues[q.fieldKey!!] = value
        else customAnswers[q.id] = value
    }

    // Only required questions on non-review steps can block. Checkbox and declaration answers must
    // be the literal "true"; any other type needs non-whitespace text, so "  " fails while "x"
    // passes.
    fun canProceed(): Boolean {
        if (stepId == REVIEW_STEP) return true
        val q = question ?: return true
        if (!q.required) return true
        val v = getValue(q)
        return when (q.type) {
            "CHECKBOX", "DECLARATION" -> v == "true"
            else -> v.trim().isNotEmpty()
        }
    }

    // Validation runs before moving. On the last index, the review step, nothing further happens,
    // because submission goes through the review button instead.
    fun goNext() {
        if (!canProceed()) {
            stepError = "Please complete this required field."
            return
        }
        stepError = null
        bump()
        if (stepIndex < steps.lastIndex) stepIndex += 1
    }

    // Going back never validates, and from the first step it leaves through onBack instead of
    // decrementing. Answers stay in the maps, so moving back and forward keeps them.
    fun goBack() {
        bump()
        stepError = null
        if (stepIndex == 0) onBack() else stepIndex -= 1
    }

    // Builds the submission from both maps. Canonical fields are read from fieldValues by fixed
    // keys, staff and department come from their questions through resolve, and the remaining
    // questions become answers.
    fun buildPayload(): SignInData {
        // Example: with visitorName blank, firstName " Ana " and lastName "Lee" give "Ana Lee";
        // firstName "Ana" alone gives "Ana"; all empty gives "Visitor".
        val name = fieldValues["visitorName"]?.trim().orEmpty().ifBlank {
            listOfNotNull(
                fieldValues["firstName"]?.trim()?.takeIf { it.isNotEmpty() },
                fieldValues["lastName"]?.trim()?.takeIf { it.isNotEmpty() }
            ).joinToString(" ").ifBlank { "Visitor" }
        }
        // First match wins. A question is found by either its fieldKey or its type, so a select
        // question with no fieldKey is still picked up.
        val staffQ = orderedQuestions.firstOrNull { it.fieldKey == "staffId" || it.type == "STAFF_SELECT" }
        val deptQ = orderedQuestions.firstOrNull { it.fieldKey == "departmentId" || it.type == "DEPARTMENT_SELECT" }
        // Photos and questions that don't map to a top-level field go into `answers`.
        val customAnswerList = orderedQuestions
            .filter { q ->
                val key = q.fieldKey
                // Photos are always kept. Staff and department selects are always dropped because
                // they travel through resolve. Any other question is kept only when its fieldKey
                // is empty or not in FIELD_KEYS. Blank values are then removed, so unanswered
                // optional questions are not sent.
                q.type == "PHOTO" ||
                    (q.type != "STAFF_SELECT" && q.type != "DEPARTMENT_SELECT" &&
                        (key.isNullOrBlank() || key !in FIELD_KEYS))
            }
            .map { q -> SignInAnswer(q.id, getValue(q)) }
            .filter { !it.value.isBlank() }

        // Picks the map the same way getValue does, but trims the value and yields null for a
        // missing, empty or whitespace-only answer.
        fun resolve(q: Question?): String? {
            if (q == null) return null
            val value = if (!q.fieldKey.isNullOrBlank()) {
                fieldValues[q.fieldKey]
            } else {
                customAnswers[q.id]
            }
            return value?.trim()?.takeIf { it.isNotEmpty() }
        }

        // Company, phone and vehicle prefer the visitor-prefixed key and use the plain key only
        // when the prefixed entry is absent. These values are trimmed, but unlike resolve, an
        // empty string stays empty instead of becoming null.
        return SignInData(
            name,
            fieldValues["visitorCompany"]?.trim() ?: fieldValues["company"]?.trim(),
            fieldValues["visitorEmail"]?.trim(),
            fieldValues["visitorPhone"]?.trim() ?: fieldValues["phone"]?.trim(),
            fieldValues["visitorVehicle"]?.trim() ?: fieldValues["vehicle"]?.trim(),
            fieldValues["reason"]?.trim(),
            resolve(staffQ),
            resolve(deptQ),
            customAnswerList
        )
    }

    // Department chosen so far, used to filter the staff list.
    val departmentId = remember(orderedQuestions, fieldValues.toMap(), customAnswers.toMap()) {
        // Repeats buildPayload's lookup for the department question. The remember keys are copies
        // of both maps compared by equality, so this recomputes whenever any answer changes. It is
        // empty when no department question exists, which leaves the staff list unfiltered.
        val deptQ = orderedQuestions.firstOrNull { it.fieldKey == "departmentId" || it.type == "DEPARTMENT_SELECT" }
        if (deptQ != null) getValue(deptQ) else ""
    }

    // Free-text questions are answered with the on-screen keyboard.
    val usesKeyboard = question != null && stepId != REVIEW_STEP &&
        question.type !in setOf("PHOTO", "DEPARTMENT_SELECT", "STAFF_SELECT", "DECLARATION", "CHECKBOX", "SELECT")

    // The root column hosts the idle-timer pointer hook, the header, an error line, and either the
    // keyboard layout or the standard body with its action button.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .pointerInput(Unit) {
                // Observes every pointer event without consuming it, so children still get input.
                awaitPointerEventScope {
                    while (true) {
                        // The Initial pass reaches this parent before its children, and the event
                        // is only observed, never consumed, so the buttons and lists below still
                        // receive it.
                        awaitPointerEvent(PointerEventPass.Initial)
                        bump()
                    }
                }
            }
    ) {
        // Header: back button + progress
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 16.dp, vertical = 12.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // Routed through goBack, so on the first step this leaves via onBack.
            IconButton(onClick = { goBack() }) {
                Icon(Icons.AutoMirrored.Filled.ArrowBack, contentDescription = "Back")
            }
            Column(modifier = Modifier.weight(1f)) {
                LinearProgressIndicator(
                    progress = { progress },
                    modifier = Modifier
                        .fillMaxWidth()
                        .height(8.dp)
                        .clip(RoundedCornerShape(4.dp))
                )
                // The count includes the review step, so with three questions the review step
                // reads "Step 4 of 4".
                Text(
                    "Step ${stepIndex + 1} of ${steps.size}",
                    modifier = Modifier.padding(top = 6.dp),
                    color = Color.Gray,
                    fontSize = 14.sp
                )
            }
        }

        // A step validation message takes precedence over the caller's errorMessage; only one of
        // them is shown at a time.
        val topErr = stepError ?: errorMessage
        if (topErr != null && topErr.isNotBlank()) {
            Text(
                topErr,
                modifier = Modifier.padding(horizontal = 24.dp, vertical = 4.dp),
                color = MaterialTheme.colorScheme.error
            )
        }

        // Non-null only on keyboard-answered steps; this branch replaces both QuestionBody and the
        // standard button.
        val keyboardQuestion = question?.takeIf { usesKeyboard }
        if (keyboardQuestion != null) {
            // Read at composition time. The keyboard callbacks below build new values from this
            // snapshot, and each setValue triggers a recomposition with the updated text.
            val current = getValue(keyboardQuestion)
            Column(modifier = Modifier.fillMaxSize()) {
                Column(modifier = Modifier.weight(1f).padding(horizontal = 24.dp)) {
                    QuestionTitle(keyboardQuestion)
                    Spacer(Modifier.height(12.dp))
                    Box(
                        modifier = Modifier
                            .fillMaxWidth()
                            .clip(RoundedCornerShape(16.dp))
                            .border(2.dp, MaterialTheme.colorScheme.primary, RoundedCornerShape(16.dp))
                            .background(Color.White)
                            .padding(horizontal = 18.dp, vertical = 18.dp)
                    ) {
                        // The placeholder shows when the answer is empty. The text is
                        // display-only, because input arrives through the custom keyboard.
                        Text(
                            if (current.isEmpty()) "Type your answer\u2026" else current,
                            color = if (current.isEmpty()) Color.Gray else MaterialTheme.colorScheme.onBackground,
                            fontSize = 22.sp
                        )
                    }
                }
                // Disabled while a required answer is missing; if it were enabled, goNext would
                // still refuse and set stepError.
                Button(
                    onClick = { goNext() },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp, vertical = 8.dp)
                        .height(60.dp),
                    enabled = canProceed(),
                    shape = RoundedCornerShape(20.dp)
                ) {
                    Text("Continue", fontSize = 18.sp)
                }
                // Arguments are positional: append a character, delete the last character when one
                // exists, advance, clear, whether advancing is allowed, a flag that is true for
                // the two phone field keys, and the current text.
                CustomKeyboard(
                    { c: Char -> setValue(keyboardQuestion, current + c) },
                    { if (current.isNotEmpty()) setValue(keyboardQuestion, current.dropLast(1)) },
                    { goNext() },
                    { setValue(keyboardQuestion, "") },
                    canProceed(),
                    keyboardQuestion.fieldKey in setOf("visitorPhone", "phone"),
                    current
                )
            }
        } else {
            // Non-keyboard layout: the review summary or a QuestionBody above one shared action
            // button.
            Column(modifier = Modifier.fillMaxSize()) {
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxWidth()
                        .padding(horizontal = 24.dp)
                ) {
                    if (stepId == REVIEW_STEP) {
                        // Receives the live state maps directly, so the summary shows exactly what
                        // buildPayload will read.
                        ReviewStep(
                            questions = orderedQuestions,
                            fieldValues = fieldValues,
                            customAnswers = customAnswers,
                            staffMembers = staffMembers,
                            departments = departments
                        )
                    } else if (question != null) {
                        // departmentId lets a staff question narrow its list to the department
                        // already chosen.
                        QuestionBody(
                            question = question,
                            value = getValue(question),
                            onValueChange = { setValue(question, it) },
                            departments = departments,
                            staffMembers = staffMembers,
                            departmentId = departmentId
                        )
                    }
                }

                // On the review step this submits; on every other step it validates and advances.
                Button(
                    onClick = {
                        if (stepId == REVIEW_STEP) {
                            // The payload is built at click time from the current maps. The button
                            // is disabled only while isSubmitting is true, and the caller controls
                            // that flag.
                            onSubmit(buildPayload())
                        } else goNext()
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(24.dp)
                        .height(64.dp),
                    enabled = if (stepId == REVIEW_STEP) !isSubmitting else canProceed(),
                    shape = RoundedCornerShape(24.dp)
                ) {
                    // The spinner appears only on the review step while the caller reports a
                    // submission in progress.
                    if (isSubmitting && stepId == REVIEW_STEP) {
                        CircularProgressIndicator(
                            modifier = Modifier.size(22.dp),
                            color = Color.White,
                            strokeWidth = 2.dp
                        )
                        Spacer(Modifier.width(10.dp))
                        Text("Submitting\u2026", fontSize = 18.sp)
                    } else {
                        Text(
                            if (stepId == REVIEW_STEP) "Sign in" else "Continue",
                            fontSize = 18.sp,
                            fontWeight = FontWeight.SemiBold
                        )
                        // The forward arrow is left off the review button.
                        if (stepId != REVIEW_STEP) {
                            Spacer(Modifier.width(8.dp))
                            Icon(Icons.AutoMirrored.Filled.ArrowForward, contentDescription = null)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Shows a read-only summary of every question in order, converting stored values into readable
 * text and skipping any that end up blank.
 */
@Composable
private fun ReviewStep(
    questions: List<Question>,
    fieldValues: Map<String, String>,
    customAnswers: Map<String, String>,
    staffMembers: List<StaffMember>,
    departments: List<Department>
) {
    Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
        Text("Review your details", fontSize = 26.sp, fontWeight = FontWeight.Bold)
        Spacer(Modifier.height(16.dp))
        questions.forEach { q ->
            val displayValue = if (!q.fieldKey.isNullOrBlank()) {
                fieldValues[q.fieldKey] ?: ""
            } else {
                customAnswers[q.id] ?: ""
            }

            // Photo answers are base64 data URLs; show a short placeholder instead.
            val displayed = when {
                // A photo value without the data:image prefix falls through to the last branch and
                // is shown as stored.
                q.type == "PHOTO" && displayValue.startsWith("data:image") -> "(photo captured)"
                // Anything other than "true", including an unanswered box, reads "No", so these
                // rows always appear.
                q.type == "CHECKBOX" || q.type == "DECLARATION" ->
                    if (displayValue == "true") "Yes" else "No"
                // Stored ids are mapped to names; an id with no matching member shows the raw id.
                q.type == "STAFF_SELECT" || q.fieldKey == "staffId" ->
                    staffMembers.firstOrNull { it.id == displayValue }?.name ?: displayValue
                q.type == "DEPARTMENT_SELECT" || q.fieldKey == "departmentId" ->
                    departments.firstOrNull { it.id == displayValue }?.name ?: displayValue
                else -> displayValue
            }
            // Questions with no answer are skipped.
            if (displayed.isNotBlank()) {
                Column(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 8.dp)
                        .clip(RoundedCornerShape(12.dp))
                        .background(Color.White)
                        .padding(14.dp)
                ) {
                    Text(q.label, color = Color.Gray, fontSize = 13.sp)
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        Icon(
                            Icons.Filled.CheckCircle,
                            contentDescription = null,
                            modifier = Modifier.size(18.dp),
                            tint = MaterialTheme.colorScheme.primary
                        )
                        Spacer(Modifier.width(6.dp))
                        Text(displayed, fontSize = 17.sp, fontWeight = FontWeight.Medium)
                    }
                }
            }
        }
    }
}

/**
 * Renders the interactive component for a single non-keyboard sign-in question.
 */
@Composable
private fun QuestionBody(
    question: Question,
    value: String,
    onValueChange: (String) -> Unit,
    departments: List<Department>,
    staffMembers: List<StaffMember>,
    departmentId: String
) {
    // Shows the title first, then a control chosen by question.type; every control reports its
    // answer as a string through onValueChange.
    Column(modifier = Modifier.fillMaxSize()) {
        QuestionTitle(question)
        Spacer(Modifier.height(16.dp))

        when (question.type) {
            "STAFF_SELECT" -> {
                // Keyed on both inputs, so filtering reruns when the department or the staff list
                // changes. A member matches when either its departmentId or its department field
                // equals the chosen id; a blank id shows everyone.
                val filtered = remember(staffMembers, departmentId) {
                    if (departmentId.isBlank()) staffMembers
                    else staffMembers.filter { it.departmentId == departmentId || it.department == departmentId }
                }
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Shown when the department filter leaves no one.
                    if (filtered.isEmpty()) {
                        item {
                            Text("No staff members available.", color = Color.Gray)
                        }
                    }
                    // Member ids serve as lazy-list keys, so they must be unique within the list.
                    // The stored answer is the id, while the row shows the name with the
                    // department as a sublabel.
                    items(filtered, key = { it.id }) { member ->
                        SelectableRow(
                            label = member.name,
                            selected = member.id == value,
                            onClick = { onValueChange(member.id) },
                            sublabel = member.department
                        )
                    }
                }
            }
            "SELECT" -> {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // The option text itself is the stored answer, so selection compares strings.
                    items(question.options) { option ->
                        SelectableRow(
                            label = option,
                            selected = option == value,
                            onClick = { onValueChange(option) }
                        )
                    }
                }
            }
            "DEPARTMENT_SELECT" -> {
                LazyColumn(verticalArrangement = Arrangement.spacedBy(10.dp)) {
                    // Stores the department id, which departmentId in SignInScreen reads to filter
                    // the staff list.
                    items(departments, key = { it.id }) { department ->
                        SelectableRow(
                            label = department.name,
                            selected = department.id == value,
                            onClick = { onValueChange(department.id) }
                        )
                    }
                }
            }
            "CHECKBOX", "DECLARATION" -> {
                // The row click and the checkbox both write "true" or "false"; from an empty
                // value, a row click yields "true".
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .clip(RoundedCornerShape(16.dp))
                        .background(Color.White)
                        .clickable { onValueChange(if (value == "true") "false" else "true") }
                        .padding(18.dp),
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    Checkbox(checked = value == "true", onCheckedChange = { onValueChange(if (it) "true" else "false") })
                    Spacer(Modifier.width(8.dp))
                    // A declaration shows a fixed agreement line, because its label already
                    // appears in the title above.
                    Text(
                        if (question.type == "DECLARATION") "I agree / declare" else question.label,
                        fontSize = 18.sp
                    )
                }
            }
            "PHOTO" ->
                PhotoCaptureStep(
                    value = value,
                    onCaptured = { onValueChange(it) }
                )
            else -> {
                Text("Unsupported question type: ${question.type}", color = Color.Gray)
            }
        }
    }
}

@Composable
private fun QuestionTitle(question: Question) {
    // Required questions get a trailing asterisk.
    Text(
        question.label + if (question.required) " *" else "",
        color = MaterialTheme.colorScheme.onBackground,
        fontSize = 26.sp,
        fontWeight = FontWeight.Bold
    )
}

/**
 * Selectable option row with an optional secondary line. The selected row gets a thicker
 * primary-coloured border and a tinted background.
 */
@Composable
internal fun SelectableRow(label: String, selected: Boolean, onClick: () -> Unit, sublabel: String? = null) {
    // clickable comes after clip and background but before the inner padding, so the whole rounded
    // card, padding included, receives taps.
    Column(
        modifier = Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(16.dp))
            .border(
                if (selected) 2.dp else 1.dp,
                if (selected) MaterialTheme.colorScheme.primary else Color(0xFFE2E8F0),
                RoundedCornerShape(16.dp)
            )
            .background(
                if (selected) MaterialTheme.colorScheme.primary.copy(alpha = 0.08f) else Color.White
            )
            .clickable(onClick = onClick)
            .padding(18.dp)
    ) {
        Text(label, fontSize = 18.sp, fontWeight = FontWeight.SemiBold)
        // The secondary line is drawn only for a non-blank sublabel, for example a staff member
        // with no department.
        if (sublabel != null && sublabel.isNotBlank()) {
            Text(sublabel, color = Color.Gray, fontSize = 14.sp)
        }
    }
}

// ─── Photo capture step ──────────────────────────────────────────────────────

/**
 * Shows a live camera preview, counts down and then captures a photo automatically,
 * reporting it to [onCaptured] as a `data:image/jpeg;base64,...` URL. Once a photo exists
 * it is shown with a button to retake it.
 */
@Composable
private fun PhotoCaptureStep(
    value: String,
    onCaptured: (String) -> Unit
) {
    // context and lifecycleOwner feed the permission check, the camera provider and
    // bindToLifecycle.
    val context = LocalContext.current
    val lifecycleOwner = LocalLifecycleOwner.current
    var permissionDenied by remember { mutableStateOf(false) }
    // Starts from the current grant, so a device that already has camera access goes straight to
    // the preview.
    var hasPermission by remember {
        mutableStateOf(
            ContextCompat.checkSelfPermission(context, Manifest.permission.CAMERA) ==
                PackageManager.PERMISSION_GRANTED
        )
    }
    // Set on each bind; null before that and after a retake, and while it is null takeSnapshot
    // does nothing.
    var imageCapture by remember { mutableStateOf<ImageCapture?>(null) }
    // Records which camera actually bound, which decides whether the capture is mirrored.
    var usingFrontCamera by remember { mutableStateOf(true) }
    // True only after a successful bind; it gates both the countdown and the countdown overlay.
    var cameraReady by remember { mutableStateOf(false) }
    // Guards against a second capture while one is in progress.
    var capturing by remember { mutableStateOf(false) }
    // A non-blank error stops the auto-capture effect and replaces the status line.
    var captureError by remember { mutableStateOf<String?>(null) }
    var timeLeft by remember { mutableIntStateOf(PHOTO_COUNTDOWN_SECS) }
    // Incremented on retake so the camera preview is recreated.
    var previewKey by remember { mutableIntStateOf(0) }

    // The result updates both flags; a refusal switches the UI to the denied message with its
    // retry button.
    val launcher = rememberLauncherForActivityResult(ActivityResultContracts.RequestPermission()) { granted ->
        hasPermission = granted
        permissionDenied = !granted
    }

    // Requires a bound imageCapture and no capture already in progress. Results arrive on the main
    // executor. Every outcome clears capturing, and failures also set captureError and reset the
    // countdown.
    fun takeSnapshot() {
        val capture = imageCapture ?: return
        if (capturing) return
        capturing = true
        captureError = null
        // State changes are posted to the main looper instead of applied inline, so they happen in
        // a later main-thread message after the callback returns.
        val mainHandler = Handler(Looper.getMainLooper())
        val executor = ContextCompat.getMainExecutor(context)
        capture.takePicture(executor, object : ImageCapture.OnImageCapturedCallback() {
            override fun onCaptureSuccess(image: ImageProxy) {
                try {
                    // Conversion runs inside the callback on the main executor; front-camera shots
                    // are mirrored.
                    val dataUrl = imageProxyToJpegDataUrl(image, usingFrontCamera)
                    mainHandler.post {
                        capturing = false
                        onCaptured(dataUrl)
                    }
                } catch (e: Exception) {
                    mainHandler.post {
                        capturing = false
                        captureError = e.message ?: "Could not process photo."
                        timeLeft = PHOTO_COUNTDOWN_SECS
                    }
                } finally {
                    // The ImageProxy is closed on both the success and failure paths, which
                    // releases the frame back to CameraX.
                    image.close()
                }
            }

            override fun onError(exception: ImageCaptureException) {
                mainHandler.post {
                    capturing = false
                    captureError = exception.message ?: "Could not take photo."
                    timeLeft = PHOTO_COUNTDOWN_SECS
                }
            }
        })
    }

    // Requests permission once, on first composition, when it is not already granted.
    LaunchedEffect(Unit) {
        if (!hasPermission) launcher.launch(Manifest.permission.CAMERA)
    }

    // Countdown-then-auto-capture, once the camera is bound and no photo has been taken yet.
    LaunchedEffect(previewKey, cameraReady, value, captureError, hasPermission) {
        // Returns early when permission is missing, an answer already exists or the camera is not
        // bound yet; a change to any key relaunches it.
        if (!hasPermission || value.isNotBlank() || !cameraReady) return@LaunchedEffect
        // After an error, no countdown runs for as long as captureError stays set.
        if (!captureError.isNullOrBlank()) return@LaunchedEffect
        // Example: timeLeft starts at 5, drops once a second, and the capture fires when it
        // reaches 0, about five seconds after the camera is ready; a key change midway cancels the
        // countdown and the next launch restarts it at 5.
        timeLeft = PHOTO_COUNTDOWN_SECS
        while (timeLeft > 0) {
            delay(1000)
            timeLeft -= 1
        }
        takeSnapshot()
    }

    Column(
        modifier = Modifier.fillMaxSize(),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Order matters: a denial outranks the waiting message, and an existing photo outranks the
        // live preview.
        when {
            permissionDenied -> {
                Text(
                    "Camera permission is required to take a visitor photo. " +
                        "Please enable it in settings, or go back and skip if optional.",
                    color = MaterialTheme.colorScheme.error,
                    fontSize = 16.sp
                )
                Spacer(Modifier.height(12.dp))
                Button(onClick = { launcher.launch(Manifest.permission.CAMERA) }) {
                    Text("Grant camera permission")
                }
            }
            !hasPermission -> {
                Text(
                    "Requesting camera permission\u2026",
                    color = Color.Gray
                )
            }
            value.isNotBlank() -> {
                // Decoded once per value; a null result shows a plain circle with text instead.
                val bitmap = remember(value) { decodeDataUrlBitmap(value) }
                if (bitmap != null) {
                    Image(
                        bitmap = bitmap.asImageBitmap(),
                        contentDescription = null,
                        modifier = Modifier
                            .size(280.dp)
                            .clip(CircleShape)
                            .border(5.dp, MaterialTheme.colorScheme.primary, CircleShape),
                        alignment = Alignment.Center,
                        contentScale = ContentScale.Crop
                    )
                } else {
                    Box(
                        modifier = Modifier
                            .size(280.dp)
                            .clip(CircleShape)
                            .background(Color(0xFFE2E8F0))
                            .border(5.dp, MaterialTheme.colorScheme.primary, CircleShape),
                        contentAlignment = Alignment.Center
                    ) {
                        Text("Photo captured", color = Color.Gray, fontSize = 16.sp)
                    }
                }
                Spacer(Modifier.height(12.dp))
                // Clears the answer and the camera state, then bumps previewKey. That rebuilds the
                // preview below, disposes the old binding and relaunches the countdown.
                OutlinedButton(
                    onClick = {
                        onCaptured("")
                        cameraReady = false
                        imageCapture = null
                        capturing = false
                        captureError = null
                        timeLeft = PHOTO_COUNTDOWN_SECS
                        previewKey += 1
                    }
                ) { Text("Retake photo") }
            }
            else -> {
                Box(
                    modifier = Modifier
                        .size(280.dp)
                        .clip(CircleShape)
                        .border(5.dp, MaterialTheme.colorScheme.primary, CircleShape),
                    contentAlignment = Alignment.Center
                ) {
                    // A change in previewKey discards the PreviewView and its binding and builds
                    // new ones.
                    key(previewKey) {
                        AndroidView(
                            factory = {
                                PreviewView(it).apply {
                                    // The view fills the 280 dp circular box; FILL_CENTER scales
                                    // the feed to cover the box and crops the edges.
                                    layoutParams = ViewGroup.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.MATCH_PARENT
                                    )
                                    scaleType = PreviewView.ScaleType.FILL_CENTER
                                }
                            },
                            modifier = Modifier.fillMaxSize(),
                            update = { previewView ->
                                val cameraProviderFuture = ProcessCameraProvider.getInstance(context)
                                cameraProviderFuture.addListener({
                                    // Runs on the main executor once the provider future
                                    // completes. Each run builds a fresh Preview and ImageCapture
                                    // and publishes the capture before binding.
                                    val provider = cameraProviderFuture.get()
                                    val preview = Preview.Builder().build()
                                    preview.setSurfaceProvider(previewView.surfaceProvider)
                                    val capture = ImageCapture.Builder()
                                        .setCaptureMode(ImageCapture.CAPTURE_MODE_MINIMIZE_LATENCY)
                                        .build()
                                    imageCapture = capture
                                    // Prefer the front camera, fall back to the back camera.
                                    try {
                                        // unbindAll clears any earlier binding so the new use
                                        // cases can attach; cameraReady is set only after
                                        // bindToLifecycle returns.
                                        provider.unbindAll()
                                        provider.bindToLifecycle(
                                            lifecycleOwner,
                                            CameraSelector.DEFAULT_FRONT_CAMERA,
                                            preview, capture
                                        )
                                        usingFrontCamera = true
                                        cameraReady = true
                                    } catch (e: Exception) {
                                        try {
                                            // The second attempt uses the back camera. If it also
                                            // throws, its message becomes captureError and the
                                            // countdown never starts.
                                            provider.bindToLifecycle(
                                                lifecycleOwner,
                                                CameraSelector.DEFAULT_BACK_CAMERA,
                                                preview, capture
                                            )
                                            usingFrontCamera = false
                                            cameraReady = true
                                        } catch (e2: Exception) {
                                            captureError = e2.message
                                            cameraReady = false
                                        }
                                    }
                                }, ContextCompat.getMainExecutor(context))
                            }
                        )
                    }
                    // The overlay shows the numbers down to 1, then an empty bubble at 0 while the
                    // capture starts.
                    if (cameraReady && !capturing) {
                        Text(
                            text = if (timeLeft > 0) timeLeft.toString() else "",
                            modifier = Modifier
                                .background(Color.Black.copy(alpha = 0.35f), CircleShape)
                                .padding(horizontal = 28.dp, vertical = 12.dp),
                            color = Color.White,
                            fontSize = 72.sp,
                            fontWeight = FontWeight.Bold
                        )
                    }
                    if (capturing) {
                        CircularProgressIndicator(color = Color.White)
                    }
                }

                // Release the camera when the preview leaves the composition.
                DisposableEffect(previewKey) {
                    // Runs when the preview leaves composition or previewKey changes; get() waits
                    // for the provider before unbinding everything bound to it.
                    onDispose {
                        cameraReady = false
                        try {
                            ProcessCameraProvider.getInstance(context).get().unbindAll()
                        } catch (e: Exception) {
                            // Camera provider unavailable; nothing to release.
                        }
                    }
                }

                Spacer(Modifier.height(16.dp))
                // Priority: an error first, then capturing, then camera startup, otherwise the
                // seconds left.
                val status = when {
                    !captureError.isNullOrBlank() -> captureError!!
                    capturing -> "Capturing\u2026"
                    !cameraReady -> "Starting camera\u2026"
                    else -> "Hold still \u2014 photo in $timeLeft\u2026"
                }
                Text(
                    status,
                    color = if (!captureError.isNullOrBlank()) MaterialTheme.colorScheme.error else Color.Gray,
                    fontSize = 16.sp
                )
            }
        }
    }
}

// ─── Camera helpers ──────────────────────────────────────────────────────────

/**
 * Converts a captured image to a `data:image/jpeg;base64,...` URL: applies the rotation,
 * mirrors it when [mirror] is set, scales it to [PHOTO_MAX_EDGE_PX] on the longest edge and
 * re-encodes it at [PHOTO_JPEG_QUALITY].
 */
internal fun imageProxyToJpegDataUrl(image: ImageProxy, mirror: Boolean): String {
    // For JPEG frames, plane 0 holds the whole encoded file, and it is read into bytes here.
    val buffer = image.planes[0].buffer
    val bytes = ByteArray(buffer.remaining())
    buffer.get(bytes)
    // Frames in any other format go through the YUV conversion instead.
    val isJpeg = image.format == ImageFormat.JPEG
    val decoded = if (isJpeg) {
        // error() throws IllegalStateException, which takeSnapshot catches and shows as
        // captureError.
        BitmapFactory.decodeByteArray(bytes, 0, bytes.size) ?: error("Could not decode captured JPEG")
    } else {
        imageProxyToBitmap(image)
    }
    // YUV frames are already rotated by imageProxyToBitmap.
    val rotation = if (isJpeg) image.imageInfo.rotationDegrees else 0
    var bitmap = decoded
    // Example: a rotation of 90 turns a 1920x1080 frame into a 1080x1920 bitmap.
    if (rotation != 0) {
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        val rotated = Bitmap.createBitmap(decoded, 0, 0, decoded.width, decoded.height, matrix, true)
        // createBitmap can return the source itself when the matrix changes nothing, so the source
        // is recycled only when a new bitmap came back.
        if (rotated !== decoded) decoded.recycle()
        bitmap = rotated
    }
    if (mirror) {
        val matrix = Matrix()
        // preScale(-1, 1) flips the image left to right.
        matrix.preScale(-1f, 1f)
        val flipped = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        if (flipped !== bitmap) bitmap.recycle()
        bitmap = flipped
    }
    // Example: a 1600x1200 bitmap gives a ratio of 0.5 and an 800x600 result.
    val scaled = scaleToFit(bitmap, PHOTO_MAX_EDGE_PX)
    val out = ByteArrayOutputStream()
    scaled.compress(Bitmap.CompressFormat.JPEG, PHOTO_JPEG_QUALITY, out)
    // Only the final bitmap is left at this point, because each earlier one was recycled when it
    // was replaced.
    scaled.recycle()
    // NO_WRAP keeps the base64 body on a single line inside the URL.
    return "data:image/jpeg;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
}

/**
 * Turns a YUV_420_888 frame into an upright bitmap: it packs NV21, compresses that to JPEG at
 * quality 90, decodes it, then rotates by rotationDegrees.
 */
private fun imageProxyToBitmap(image: ImageProxy): Bitmap {
    val yBuffer = image.planes[0].buffer
    val uBuffer = image.planes.getOrNull(1)?.buffer
    val vBuffer = image.planes.getOrNull(2)?.buffer
    // Reads by absolute index, so the earlier bulk read of plane 0 in imageProxyToJpegDataUrl does
    // not disturb it.
    val nv21 = yuv420888ToNv21(image)
    val yuvImage = YuvImage(nv21, ImageFormat.NV21, image.width, image.height, null)
    val out = ByteArrayOutputStream()
    // This JPEG is only an intermediate step; the final output is re-encoded at
    // PHOTO_JPEG_QUALITY.
    yuvImage.compressToJpeg(Rect(0, 0, image.width, image.height), 90, out)
    val jpeg = out.toByteArray()
    var bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.size)
    val rotation = image.imageInfo.rotationDegrees
    if (rotation != 0) {
        val matrix = Matrix()
        matrix.postRotate(rotation.toFloat())
        val rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.width, bitmap.height, matrix, true)
        bitmap.recycle()
        bitmap = rotated
    }
    return bitmap
}

// Packs the Y plane followed by interleaved V/U samples (NV21 layout).
private fun yuv420888ToNv21(image: ImageProxy): ByteArray {
    val width = image.width
    val height = image.height
    val ySize = width * height
    // Luma takes width*height bytes, and the two quarter-size chroma planes together take half
    // that. Example: 640x480 gives 307200 + 153600 = 460800 bytes.
    val nv21 = ByteArray(ySize / 2 + ySize)
    val yBuffer = image.planes[0].buffer
    val uBuffer = image.planes[1].buffer
    val vBuffer = image.planes[2].buffer
    // Row and pixel strides let it skip row padding and interleaved layouts while copying exactly
    // width samples per row.
    val yRowStride = image.planes[0].rowStride
    val yPixelStride = image.planes[0].pixelStride
    var pos = 0
    for (row in 0 until height) {
        val rowStart = row * yRowStride
        for (col in 0 until width) {
            nv21[pos++] = yBuffer.get(col * yPixelStride + rowStart)
        }
    }
    // Chroma is subsampled 2x2, so a 640x480 frame has 320x240 chroma positions; each writes V
    // then U.
    val chromaHeight = height / 2
    val chromaWidth = width / 2
    val vRowStride = image.planes[2].rowStride
    val uRowStride = image.planes[1].rowStride
    val vPixelStride = image.planes[2].pixelStride
    val uPixelStride = image.planes[1].pixelStride
    for (row in 0 until chromaHeight) {
        for (col in 0 until chromaWidth) {
            nv21[pos++] = vBuffer.get(col * vPixelStride + row * vRowStride)
            nv21[pos++] = uBuffer.get(col * uPixelStride + row * uRowStride)
        }
    }
    return nv21
}

/**
 * Scales [bitmap] down so its longest edge is at most [maxEdge], keeping the aspect ratio.
 * The source bitmap is recycled when a new one is created.
 */
fun scaleToFit(bitmap: Bitmap, maxEdge: Int): Bitmap {
    // Example: 1600x1200 with maxEdge 800 gives a ratio of 0.5 and 800x600; a 700x500 image is
    // returned unchanged.
    val longest = maxOf(bitmap.width, bitmap.height)
    if (longest <= maxEdge) return bitmap
    val ratio = maxEdge.toFloat() / longest
    // coerceAtLeast(1) keeps extreme aspect ratios valid: for 4000x2, the height of 0.4 would
    // otherwise truncate to 0.
    val w = (bitmap.width * ratio).toInt().coerceAtLeast(1)
    val h = (bitmap.height * ratio).toInt().coerceAtLeast(1)
    val scaled = Bitmap.createScaledBitmap(bitmap, w, h, true)
    // The same-instance check keeps the bitmap being returned from being recycled.
    if (scaled !== bitmap) bitmap.recycle()
    return scaled
}

/**
 * Decode a `data:image/...;base64,<body>` URL into a Bitmap. Returns null if the URL has no
 * comma or doesn't contain a valid base64 body.
 */
private fun decodeDataUrlBitmap(dataUrl: String): Bitmap? {
    try {
        // Everything after the first comma is treated as the body; with no comma the result is
        // null.
        val comma = dataUrl.indexOf(',')
        if (comma >= 0) {
            val body = dataUrl.substring(comma + 1)
            // Base64.decode throws IllegalArgumentException on bad input, which is caught below,
            // and decodeByteArray returns null for bytes that are not an image.
            val bytes = Base64.decode(body, Base64.DEFAULT)
            return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        }
    } catch (e: Exception) {
        // Malformed data URL; treated as no image.
    }
    return null
}
