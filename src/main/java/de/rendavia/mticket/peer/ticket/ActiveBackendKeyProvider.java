package de.rendavia.mticket.peer.ticket;

import de.rendavia.mticket.backend.BackendRegistry;

import kotlin.jvm.internal.Intrinsics;

public final class ActiveBackendKeyProvider implements BackendIdentifierProvider {
  /**
   * @return the key of the active backend from the {@link BackendRegistry}.
   */
  @Override
  public final String getBackendKey() {
    // The registry is read on each call, so a change of active backend takes effect without
    // caching.
    final String backendKey = BackendRegistry.getActiveBackend().getKey();
    Intrinsics.checkExpressionValueIsNotNull(backendKey, "getActiveBackend().key");
    return backendKey;
  }
}
