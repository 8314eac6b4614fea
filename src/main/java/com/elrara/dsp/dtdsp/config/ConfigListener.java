/*
 * Callback for one config request: exactly one of success or failure is reported.
 */
package com.elrara.dsp.dtdsp.config;

/**
 * Outcome of one config request.
 */
interface ConfigListener {
    void onSuccess();

    void onFailure();
}
