/*
 * Runs the second stage of startup once the image loader reports ready: it loads the data store,
 * runs the time updater, clears the default result cache and loads the stop repository, in that
 * order. The first ActionException skips the remaining steps and is reported only if the
 * application's crashHandled flag was still false.
 */
package de.allavan.uptrade.android.core;

import app.galtador.ui.TimeProvider;
import app.galtador.ui.ImageLoader;
import app.galtador.ui.StopRepository;
import app.galtador.ui.ResultCache;
import app.galtador.ui.DataStore;
import app.galtador.ui.ActionException;
import app.galtador.ui.ErrorReporter;

final class StartupCallback implements ImageLoader.ReadyListener {
    private EosApplication owner;

    StartupCallback(EosApplication application) {
        super();
        this.owner = application;
    }

    @Override
    public final void onReady() {
        try {
            DataStore.getInstance().load();
            TimeProvider.getInstance().getUpdater().update();
            ResultCache.getDefault().clear();
            StopRepository.getInstance().load();
        }
        catch (ActionException ex) {
            ex.printStackTrace();
            if (!this.owner.crashHandled) {
                this.owner.crashHandled = true;
                ErrorReporter.getInstance().report(this.owner, ex);
            }
        }
    }
}
