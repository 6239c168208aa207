package com.quarolio.kiosk.data.repository

import android.util.Base64
import androidx.room.withTransaction
import com.quarolio.kiosk.data.local.KioskDatabase
import com.quarolio.kiosk.data.local.OnSiteSnapshot
import com.quarolio.kiosk.data.local.OutboxEvent
import com.quarolio.kiosk.data.local.OutboxStatus
import com.quarolio.kiosk.data.local.PrintJobLocal
import com.quarolio.kiosk.data.local.PrintJobSource
import com.quarolio.kiosk.data.local.QuarantinedRecord
import com.quarolio.kiosk.data.local.RemoteVisit
import com.quarolio.kiosk.data.local.VisitLocal
import com.quarolio.kiosk.data.local.VisitSyncState
import com.quarolio.kiosk.data.models.SignInAnswer
import com.quarolio.kiosk.security.Sealer
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.serialization.encodeToString
import kotlinx.serialization.json.Json
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonObject
import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.contentOrNull
import kotlinx.serialization.json.jsonObject
import kotlinx.serialization.json.jsonPrimitive
import java.io.File
import java.io.FileFilter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import java.util.UUID
import kotlin.random.Random

/**
 * Local-first visit store. [signIn] and [signOut] write to the Room database and enqueue
 * the matching outbox event in the same transaction; delivery drains that outbox afterwards.
 *
 * Photos are stored as files in [photoDir], sealed with [photoSealer] when one is given.
 */
class VisitRepository(
  private val db: KioskDatabase,
  private val clock: () -> Long = System::currentTimeMillis,
  private val newId: () -> String = { UUID.randomUUID().toString() },
  private val random: Random = Random,
  private val photoDir: File? = null,
  private val photoSealer: Sealer? = null,
) {
  // Fields left at their default values are not written into payloads.
  private val json = Json { ignoreUnknownKeys = true; encodeDefaults = false }

  /**
   * Creates a local sign-in and, when [print] is given, writes the badge print job into
   * the same transaction. A photo that cannot be stored fails the call.
   */
  suspend fun signIn(visit: NewVisit, print: PrintTarget?): VisitLocal =
    db.withTransaction { record(visit, print, newId(), clock()) }

  /**
   * Imports a visit signed in under a previous implementation. A clientUuid already
   * present is left untouched and returns false; no print job is written.
   */
  suspend fun importLegacySignIn(visit: NewVisit, clientUuid: String, occurredAt: Long): Boolean =
    db.withTransaction {
      // Imports are idempotent on clientUuid, so replaying the same legacy sign-in is a no-op.
      if (db.visits().get(clientUuid) != null) return@withTransaction false
      record(visit, null, clientUuid, occurredAt)
      true
    }

  /** As [importLegacySignIn], but for a sign-out enqueued without a local match. */
  suspend fun importLegacySignOut(visitId: String, eventId: String, occurredAt: Long): Boolean =
    db.withTransaction {
      // The event is stored under the given eventId, so a second import of the same sign-out is
      // detected here.
      if (db.outbox().get(eventId) != null) return@withTransaction false
      // The event is enqueued even when no on-site row matches visitId.
      db.onSite().markSignedOut(visitId, occurredAt)
      db.outbox().insert(
        OutboxEvent(
          eventId,
          visitId,
          "visit.signed_out",
          json.encodeToString(VisitIdRef.serializer(), VisitIdRef(visitId)),
          occurredAt,
          nextAttemptAt = occurredAt,
        ),
      )
      true
    }

  private suspend fun record(visit: NewVisit, target: PrintTarget?, clientUuid: String, occurredAt: Long): VisitLocal {
    // Photo files are written before any row is inserted and outside the database's rollback. If
    // the transaction fails, those files stay behind until the orphan sweep removes them after its
    // grace window.
    val (answers, photoPath) = storePhotos(clientUuid, visit.answers)
    val answersJson = json.encodeToString(answers)
    // When no data-URL photo was stored, the caller's photoPath is kept.
    val local = VisitLocal(
      clientUuid = clientUuid,
      visitorName = visit.visitorName,
      visitorCompany = visit.visitorCompany,
      visitorEmail = visit.visitorEmail,
      visitorPhone = visit.visitorPhone,
      visitorVehicle = visit.visitorVehicle,
      reason = visit.reason,
      staffId = visit.staffId,
      departmentId = visit.departmentId,
      answersJson = answersJson,
      photoPath = photoPath ?: visit.photoPath,
      signOutCode = allocateSignOutCode(),
      signedInAt = occurredAt,
    )
    db.visits().insert(local)
    // The payload carries photo-file: references rather than image bytes. attachPhotos inlines
    // them only when the event is claimed for delivery.
    val payload = SignedInPayload(
      clientUuid = clientUuid,
      visitorName = visit.visitorName,
      visitorCompany = visit.visitorCompany,
      visitorEmail = visit.visitorEmail,
      visitorPhone = visit.visitorPhone,
      visitorVehicle = visit.visitorVehicle,
      reason = visit.reason,
      staffId = visit.staffId,
      departmentId = visit.departmentId,
      answers = answers,
      signOutCode = local.signOutCode,
      printedLocally = target != null,
    )
    enqueue(
      clientUuid,
      "visit.signed_in",
      json.encodeToString(SignedInPayload.serializer(), payload),
      occurredAt,
    )
    if (target != null) {
      db.printJobs().insert(
        PrintJobLocal(
          newId(),
          clientUuid,
          target.printerId,
          target.printerAddress,
          target.templateId,
          nextAttemptAt = occurredAt,
          source = PrintJobSource.SIGN_IN,
        ),
      )
    }
    return local
  }

  /** Picks a random sign-out code that no signed-in visit, local or from the server, holds. */
  private suspend fun allocateSignOutCode(): String {
    repeat(30) {
      // 36 characters over 6 positions gives 36^6 = 2,176,782,336 possible codes.
      val code = (1..CODE_LENGTH).map { CODE_CHARSET[random.nextInt(CODE_CHARSET.length)] }.joinToString("")
      if (db.visits().countSignedInWithCode(code) == 0 && db.onSite().countSignedInWithCode(code) == 0) {
        return code
      }
    }
    // Throwing here rolls back the enclosing transaction, so the sign-in leaves no visit, event or
    // print job behind.
    error("Could not allocate a unique sign-out code")
  }

  private suspend fun enqueue(clientUuid: String, type: String, payloadJson: String, occurredAt: Long) {
    db.outbox().insert(
      OutboxEvent(newId(), clientUuid, type, payloadJson, occurredAt, nextAttemptAt = occurredAt),
    )
  }

  /**
   * Closes a visit: marks it locally and enqueues the event in one transaction.
   * Signing out something that is already signed out returns false and changes nothing.
   */
  suspend fun signOut(clientUuid: String): Boolean = db.withTransaction {
    val now = clock()
    // A count of 0 means the visit is unknown or already signed out, and no event is enqueued.
    if (db.visits().markSignedOut(clientUuid, now) == 0) return@withTransaction false
    enqueue(
      clientUuid,
      "visit.signed_out",
      json.encodeToString(VisitRef.serializer(), VisitRef(clientUuid)),
      now,
    )
    true
  }

  /**
   * Closes a visit from the on-site list. Local visits go through [signOut] by client UUID;
   * others are marked in the server's list and the sign-out is enqueued under [OnSiteVisitor.key].
   * Signing out something that is already signed out returns false and changes nothing.
   */
  suspend fun signOut(visitor: OnSiteVisitor): Boolean {
    // For a local visitor the key is the clientUuid.
    if (visitor.local) return signOut(visitor.key)
    return db.withTransaction {
      val now = clock()
      // Zero rows means the server-listed visit is missing or already marked signed out.
      if (db.onSite().markSignedOut(visitor.key, now) == 0) return@withTransaction false
      enqueue(
        visitor.key,
        "visit.signed_out",
        json.encodeToString(VisitIdRef.serializer(), VisitIdRef(visitor.key)),
        now,
      )
      true
    }
  }

  /** Appends a badge print result to the outbox. */
  suspend fun recordBadgeResult(clientUuid: String, printerId: String, error: String?) {
    // A null error means the badge printed.
    val type = if (error == null) "badge.printed" else "badge.print_failed"
    val payload = json.encodeToString(
      BadgePayload.serializer(),
      BadgePayload(clientUuid = clientUuid, printerId = printerId, error = error),
    )
    // This is a single insert, so it runs outside a transaction.
    enqueue(clientUuid, type, payload, clock())
  }

  /**
   * Everyone on site: visits signed in on this kiosk merged with the server's last
   * pulled list, newest first.
   */
  fun observeOnSite(): Flow<List<OnSiteVisitor>> = combine(
    db.visits().observeSignedIn(),
    db.onSite().observeSignedIn(),
  ) { local, remote -> merge(local, remote) }

  /** When the server's list was last pulled, or null if it never was. */
  fun observeOnSiteFetchedAt(): Flow<Long?> = db.onSite().observeFetchedAt()

  fun observePendingCount(): Flow<Int> = db.outbox().observePendingCount()

  fun observeSignedIn(): Flow<List<VisitLocal>> = db.visits().observeSignedIn()

  suspend fun onSite(): List<OnSiteVisitor> = merge(db.visits().signedIn(), db.onSite().signedIn())

  private fun merge(local: List<VisitLocal>, remote: List<RemoteVisit>): List<OnSiteVisitor> =
    (local.map { VisitRepositoryKt.toOnSite(it) } + remote.map { VisitRepositoryKt.toOnSite(it) }).sortedByDescending { it.signedInAt }

  /**
   * Looks up a signed-in local visit by its sign-out code, ignoring case and any character
   * outside the code alphabet. Null when the cleaned code has the wrong length.
   */
  suspend fun findSignedInByCode(code: String): VisitLocal? {
    // For example, "ab-12 cd" becomes "AB12CD".
    val normalized = code.uppercase(Locale.ROOT).filter { it in CODE_CHARSET }
    if (normalized.length != CODE_LENGTH) return null
    return db.visits().findSignedInByCode(normalized)
  }

  suspend fun findSignedInById(clientUuid: String): OnSiteVisitor? {
    // Lookups run in order: local by clientUuid, local by server id, remote by visitId, then
    // remote by clientUuid. A signed-out match returns null without trying the later lookups.
    db.visits().get(clientUuid)?.let { return it.takeIf { v -> v.signedOutAt == null }?.let(VisitRepositoryKt::toOnSite) }
    db.visits().getByServerId(clientUuid)?.let { return it.takeIf { v -> v.signedOutAt == null }?.let(VisitRepositoryKt::toOnSite) }
    db.onSite().get(clientUuid)?.let { return it.takeIf { v -> v.signedOutAt == null }?.let(VisitRepositoryKt::toOnSite) }
    return db.onSite().getByClientUuid(clientUuid)?.takeIf { it.signedOutAt == null }?.let(VisitRepositoryKt::toOnSite)
  }

  /**
   * Accepts the server's pulled on-site list and prunes signed-in visits the server no longer
   * counts. Local visits not yet confirmed by the server are preserved.
   */
  suspend fun replaceOnSite(server: List<RemoteVisit>) = db.withTransaction {
    val fetchedAt = clock()
    // A visit with a sign-out still in the outbox stays signed out in the pulled list,
    // keeping its earlier exit time when there is one.
    val prior = db.onSite().all().associateBy { it.visitId }
    val exiting = db.outbox().openSignOutKeys().toHashSet()
    // Server visits that already exist as local rows are dropped, so merge lists each visit once.
    val remote = server
      .filterNot { it.clientUuid != null && db.visits().get(it.clientUuid) != null }
      .map { visit ->
        if (visit.visitId in exiting) {
          // An outstanding sign-out overrides the server's open state until the outbox delivers
          // it.
          visit.copy(signedOutAt = prior[visit.visitId]?.signedOutAt ?: fetchedAt)
        } else {
          visit
        }
      }
    // Clearing and refilling happen inside the transaction, so observers see the old list or the
    // new one, never an empty table.
    db.onSite().clear()
    db.onSite().insertAll(remote)
    db.onSite().saveSnapshot(OnSiteSnapshot(fetchedAt = fetchedAt))

    // Signs out local visits the server has synced but no longer lists; unsynced ones
    // keep showing.
    val serverIds = server.mapTo(HashSet()) { it.visitId }
    for (local in db.visits().signedIn()) {
      // Visits still waiting on their own sign-in event are never pruned here.
      if (local.serverVisitId == null || local.syncState != VisitSyncState.SYNCED) continue
      if (local.serverVisitId !in serverIds) db.visits().markSignedOut(local.clientUuid, fetchedAt)
    }
  }

  suspend fun nextDueAt(): Long? = db.outbox().nextDueAt()

  suspend fun health(): OutboxHealth =
    OutboxHealth(depth = db.outbox().pendingCount(), oldestPendingAt = db.outbox().oldestPendingAt())

  /** At boot, returns events a previous process left in "sending" to the queue. */
  suspend fun recoverAfterRestart(): Int = db.outbox().releaseSending()

  /**
   * Reserves up to [limit] due events for delivery and marks them "sending". The whole
   * read-then-mark is one transaction, so two callers can never reserve the same row.
   *
   * @param maxChars how many characters of event payload one reservation may carry.
   */
  suspend fun claimBatch(limit: Int = 100, maxChars: Int = MAX_BATCH_CHARS): List<OutgoingEvent> =
    db.withTransaction {
      val now = clock()
      // The cap binds on the total, not per row; a first event past the cap is still
      // taken alone.
      var spent = 0
      val reserved = mutableListOf<OutgoingEvent>()
      for (row in db.outbox().due(now, limit, CLOCK_JUMP_MS)) {
        // A photo that can no longer be read also sends the row to quarantine.
        val payload = readPayload(row)?.let { attachPhotos(it) }
        if (payload == null) {
          // A record that cannot be replayed is quarantined, never transmitted or dropped.
          quarantine(row, now)
          continue
        }
        // The size is counted in characters of the JSON text after photos are inlined, so base64
        // images count toward the cap.
        val size = payload.toString().length
        // The first event is always taken, even when it alone exceeds maxChars.
        if (reserved.isNotEmpty() && spent + size > maxChars) break
        spent += size
        // Only the status changes. The scheduled time and last error are carried over unchanged.
        db.outbox().update(row.eventId, OutboxStatus.SENDING, row.nextAttemptAt, row.lastError)
        reserved += OutgoingEvent(
          eventId = row.eventId,
          type = row.type,
          occurredAtMillis = row.occurredAt,
          occurredAt = isoUtc(row.occurredAt),
          payload = payload,
          attempts = row.attempts,
        )
      }
      reserved
    }

  /** Applies the server's per-event results to the outbox in one transaction. */
  suspend fun applyResults(results: List<EventOutcome>) {
    db.withTransaction {
      val now = clock()
      for (outcome in results) {
        val event = db.outbox().get(outcome.eventId)
        when (outcome) {
          is EventOutcome.Accepted -> markSent(event, outcome.eventId, outcome.visitId, now)
          is EventOutcome.Duplicate -> markSent(event, outcome.eventId, outcome.visitId, now)
          is EventOutcome.Rejected -> {
            // A failed event is stamped with the current time as its next attempt.
            db.outbox().update(outcome.eventId, OutboxStatus.FAILED, now, outcome.code)
            if (event?.type == "visit.signed_in") db.visits().setSyncState(event.clientUuid, VisitSyncState.REJECTED)
          }
        }
      }
    }
  }

  // A success clears the event using the current time; an answered sign-in gives the local
  // visit its server id.
  private suspend fun markSent(event: OutboxEvent?, eventId: String, visitId: String?, now: Long) {
    db.outbox().update(eventId, OutboxStatus.DONE, now, null)
    if (event?.type == "visit.signed_in" && visitId != null) db.visits().markSynced(event.clientUuid, visitId)
  }

  /** Puts the given events back in the queue, due again at [nextAttemptAt]. */
  suspend fun retryLater(eventIds: List<String>, nextAttemptAt: Long, error: String?, attemptsDelta: Int = 0) {
    db.withTransaction {
      for (eventId in eventIds) {
        db.outbox().update(eventId, OutboxStatus.PENDING, nextAttemptAt, error, attemptsDelta)
      }
    }
  }

  /** Marks an unreadable event failed and keeps a copy of its payload in quarantine. */
  private suspend fun quarantine(event: OutboxEvent, now: Long) {
    db.outbox().update(
      event.eventId,
      OutboxStatus.FAILED,
      event.nextAttemptAt,
      "Unreadable on tablet: payload is not a valid ${event.type} event",
    )
    db.quarantine().insert(
      QuarantinedRecord(
        source = "outbox_event:" + event.eventId,
        raw = event.payloadJson,
        reason = "unreadable payload",
        createdAt = now,
      ),
    )
  }

  /**
   * Parses a queued payload. Returns null when the record is not a JSON object, names no
   * known event type, or is tagged with a foreign clientUuid, instead of throwing.
   */
  private fun readPayload(row: OutboxEvent): JsonObject? = runCatching {
    val obj = json.parseToJsonElement(row.payloadJson).jsonObject
    if (row.type !in KNOWN_TYPES) throw IllegalArgumentException("unknown type")
    // Sign-outs for server-only visits carry visitId instead of clientUuid. Those events are
    // enqueued with the visitId as their clientUuid, so the tag still matches.
    val tag = obj["clientUuid"] ?: if (row.type == "visit.signed_out") obj["visitId"] else null
    // A payload with no tag fails this check.
    if (tag?.jsonPrimitive?.contentOrNull != row.clientUuid) throw IllegalArgumentException("clientUuid mismatch")
    obj
  }.getOrNull()

  /**
   * Replaces photo-file: entries with data URLs. A photo that can no longer be read makes
   * the whole payload unreadable (null) rather than sent without it.
   */
  private fun attachPhotos(obj: JsonObject): JsonObject? {
    val answers = obj["answers"] as? JsonArray ?: return obj
    val hasRefs = answers.any {
      (it as? JsonObject)?.get("value")?.jsonPrimitive?.contentOrNull?.startsWith(PHOTO_REF) == true
    }
    if (!hasRefs) return obj
    // References with no photo directory cannot be resolved, so the payload is treated as
    // unreadable.
    val dir = photoDir ?: return null
    val inlined = answers.map { element ->
      val row = element as? JsonObject ?: return@map element
      val stored = row["value"]?.jsonPrimitive?.contentOrNull ?: return@map element
      if (!stored.startsWith(PHOTO_REF)) return@map element
      val file = File(dir, stored.removePrefix(PHOTO_REF))
      // This returns null from attachPhotos itself, not just from this element.
      val bytes = readPhoto(file) ?: return null
      // Only "value" is replaced; the answer's other keys are kept.
      JsonObject(row + ("value" to JsonPrimitive(PHOTO_DATA_URL + Base64.encodeToString(bytes, Base64.NO_WRAP))))
    }
    return JsonObject(obj + ("answers" to JsonArray(inlined)))
  }

  fun sealLegacyPhotos() {
    val sealer = photoSealer ?: return
    for (file in photoDir?.listFiles().orEmpty()) {
      val bytes = file.readBytes()
      // Files already sealed are skipped, so a repeat pass leaves them as they are.
      if (Sealer.INSTANCE.isSealed(bytes)) continue
      // Write beside the photo and swap, so a crash mid-seal leaves the plaintext
      // behind rather than a half-written photo in its place.
      val sealed = File(file.path + ".sealing")
      sealed.writeBytes(sealer.sealBytes(bytes))
      // If the rename cannot replace the existing photo, the photo is deleted and the rename
      // retried. When either step fails, the leftover .sealing file is removed.
      if (!sealed.renameTo(file) && (!file.delete() || !sealed.renameTo(file))) sealed.delete()
    }
  }

  /** Reads a stored photo, opening it when sealed. Null when missing or sealed with no sealer. */
  fun readPhoto(file: File): ByteArray? {
    if (!file.exists()) return null
    val bytes = file.readBytes()
    // Unsealed bytes are returned as stored. Sealed bytes with no sealer give null.
    return if (Sealer.INSTANCE.isSealed(bytes)) photoSealer?.openBytes(bytes) else bytes
  }

  /**
   * Writes each data-URL photo answer to [photoDir] as "<clientUuid>-<index>.jpg" and
   * replaces it with a photo-file: reference. Returns the rewritten answers and the path
   * of the first photo written.
   */
  private fun storePhotos(clientUuid: String, answers: List<SignInAnswer>): Pair<List<SignInAnswer>, String?> {
    val dir = photoDir ?: return answers to null
    var first: String? = null
    val updated = answers.mapIndexed { i, answer ->
      val comma = answer.value.indexOf(',')
      // Only answers starting with the JPEG data URL prefix and containing a comma are stored. All
      // others pass through unchanged.
      if (!answer.value.startsWith(PHOTO_DATA_URL) || comma < 0) return@mapIndexed answer
      dir.mkdirs()
      // The index is the answer's position among all answers, not among photos. A photo at answer
      // 2 is stored as "<clientUuid>-2.jpg".
      val file = File(dir, "$clientUuid-$i.jpg")
      val bytes = Base64.decode(answer.value.substring(comma + 1), Base64.DEFAULT)
      file.writeBytes(photoSealer?.sealBytes(bytes) ?: bytes)
      if (first == null) first = file.path
      answer.copy(value = PHOTO_REF + file.name)
    }
    return updated to first
  }

  /**
   * Removes photo files whose visit no longer exists, past a grace window so a file
   * written just before its row is committed survives this pass. Names are
   * "<clientUuid>-<index>.jpg", so membership is recoverable from the name alone.
   */
  private suspend fun sweepOrphanPhotos(now: Long) {
    for (file in photoDir?.listFiles().orEmpty()) {
      // Files modified within the last hour are kept.
      if (file.lastModified() > now - ORPHAN_GRACE_MS) continue
      // The clientUuid is the first 36 characters of the name.
      if (db.visits().exists(file.name.take(UUID_LENGTH)) == 0) file.delete()
    }
  }

  /**
   * Deletes visits that expired more than [retentionDays] days before [now], in batches,
   * together with their outbox events, print jobs and photos, then sweeps orphan photos.
   * Returns how many visits were deleted.
   */
  suspend fun purgeExpired(retentionDays: Int, now: Long = clock()): Int {
    // Int times Long is computed as Long, so large day counts do not overflow. For example, 30
    // days gives 30 * 86,400,000 = 2,592,000,000 ms before now.
    val cutoff = now - retentionDays * DAY_MS
    var purged = 0
    while (true) {
      val ids = db.visits().expired(cutoff, PURGE_BATCH)
      if (ids.isEmpty()) break
      db.withTransaction {
        db.outbox().deleteForVisits(ids)
        db.printJobs().deleteForVisits(ids)
        db.visits().delete(ids)
      }
      for (id in ids) {
        // Matching on the "<id>-" prefix deletes only this visit's photos.
        photoDir?.listFiles(FileFilter { it.name.startsWith("$id-") })?.forEach { it.delete() }
      }
      purged += ids.size
      // A batch shorter than PURGE_BATCH means no expired visits remain.
      if (ids.size < PURGE_BATCH) break
    }
    // The orphan sweep runs after the batches, even when nothing was purged.
    sweepOrphanPhotos(now)
    return purged
  }

  private companion object {
    /**
     * One hour, 3,600,000 ms.
     */
    const val CLOCK_JUMP_MS = 60L * 60 * 1000
    const val CODE_CHARSET = "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789"
    const val CODE_LENGTH = 6
    const val DAY_MS = 24L * 60 * 60 * 1000
    const val MAX_BATCH_CHARS = 2_000_000

    /** Orphan photos must survive this long, or the sweep races the row that references them. */
    const val ORPHAN_GRACE_MS = 60L * 60 * 1000

    const val PHOTO_DATA_URL = "data:image/jpeg;base64,"
    const val PHOTO_REF = "photo-file:"
    const val PURGE_BATCH = 200
    const val UUID_LENGTH = 36

    val KNOWN_TYPES = setOf("visit.signed_in", "visit.signed_out", "badge.printed", "badge.print_failed")

    fun isoUtc(millis: Long): String {
      // A new formatter is built per call because SimpleDateFormat is not thread-safe. For
      // example, 0 gives "1970-01-01T00:00:00.000Z".
      val format = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
      format.timeZone = TimeZone.getTimeZone("UTC")
      return format.format(Date(millis))
    }
  }
}
