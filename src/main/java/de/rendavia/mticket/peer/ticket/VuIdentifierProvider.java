package de.rendavia.mticket.peer.ticket;

import de.rendavia.mticket.backend.BackendRegistry;

import kotlin.jvm.internal.Intrinsics;

public final class VuIdentifierProvider implements BackendIdentifierProvider {
  /**
   * @return the vuIdentifier of the active backend from the {@link BackendRegistry}.
   */
  @Override
  public final String getBackendKey() {
    // Looked up on every call, never cached, so it always follows the backend that is currently
    // active.
    final String vuIdentifier = BackendRegistry.getActiveBackend().getVuIdentifier();
    Intrinsics.checkExpressionValueIsNotNull(vuIdentifier, "getActiveBackend().vuIdentifier");
    return vuIdentifier;
  }
}
