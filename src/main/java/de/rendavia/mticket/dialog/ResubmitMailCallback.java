/*
 * Result listener for the resubmit mail request: results are ignored, an authentication demand is
 * only logged, and the constructor argument is not stored.
 */
package de.rendavia.mticket.dialog;

import de.rendavia.mticket.common.LogCat;
import app.galtador.ui.RequestExecutor;
import app.galtador.ui.ResponseWrapper;

class ResubmitMailCallback implements RequestExecutor.ResultListener<Void> {
    ResubmitMailCallback(ResubmitMailAction outer) {
    }

    @Override
    public void onResult(ResponseWrapper<Void> responseWrapper) {
        // nothing to do
    }

    @Override
    public void onAuthRequired() {
        LogCat.e("ResubmitMailAction", "onAuthRequired");
    }
}
