package com.quarolio.kiosk.config

import com.quarolio.kiosk.data.repository.KioskRepository
import java.util.concurrent.CancellationException

/**
 * Resuelve el estado inicial de una instalación gestionada contra el
 * repositorio, a partir de la config leída de [ManagedConfigSource].
 *
 *  - [pairIfNeeded]: vincula solo si la instalación no está ya vinculada.
 *  - [reconnectIfManaged]: reconecta con la config gestionada.
 *
 * Los errores del repositorio se reportan como [ManagedPairingResult.Failed].
 */
class ManagedPairing(
    private val source: ManagedConfigSource,
    private val repository: KioskRepository,
) {
    /**
     * Vincula con la config gestionada solo si existe y la instalación no
     * está ya vinculada.
     */
    suspend fun pairIfNeeded(): ManagedPairingResult {
        // Without managed config the result is NotManaged, before the repository is queried.
        val config = source.read() ?: return ManagedPairingResult.NotManaged
        // An existing pairing is left untouched here; reconnectIfManaged skips this check.
        if (repository.isPaired()) return ManagedPairingResult.AlreadyPaired
        return try {
            ManagedPairingResult.Paired(repository.pairWithManagedConfig(config))
        } catch (e: CancellationException) {
            // La cancelación se propaga; no se reporta como fallo.
            throw e
        } catch (e: Exception) {
            // Exceptions with a null message get fixed text, as Failed needs a non-null String.
            ManagedPairingResult.Failed(e.message ?: "Pairing failed")
        }
    }

    /**
     * Reconecta con la config gestionada, con independencia de si esta
     * instalación está vinculada.
     */
    suspend fun reconnectIfManaged(): ManagedPairingResult {
        val config = source.read() ?: return ManagedPairingResult.NotManaged
        return try {
            // Both methods return Paired on success, so callers cannot tell a reconnect from a
            // first pairing.
            ManagedPairingResult.Paired(repository.reconnectWithManagedConfig(config))
        } catch (e: CancellationException) {
            // La cancelación se propaga; no se reporta como fallo.
            throw e
        } catch (e: Exception) {
            ManagedPairingResult.Failed(e.message ?: "Reconnecting failed")
        }
    }
}
