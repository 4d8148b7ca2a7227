/*
 * Builds HealthConnectModel view models for ViewModelProvider and hands each one the single
 * HealthConnectManager given to this factory, so every model it creates shares that manager.
 */
package com.ralvotia.habitminder.model.healthConnect;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import healthconnect.HealthConnectManager;

import kotlin.jvm.internal.Intrinsics;

public final class HealthConnectViewModelFactory implements ViewModelProvider.Factory {
    public static final int $stable = 8;
    private final HealthConnectManager healthConnectManager;

    public HealthConnectViewModelFactory(HealthConnectManager healthConnectManager) {
        Intrinsics.checkNotNullParameter(healthConnectManager, "healthConnectManager");
        this.healthConnectManager = healthConnectManager;
    }

    @Override
    public <T extends ViewModel> T create(Class<T> modelClass) {
        Intrinsics.checkNotNullParameter(modelClass, "modelClass");
        // The check runs from the requested class toward HealthConnectModel, so a request for
        // HealthConnectModel or any supertype of it is accepted. Any other class falls through to
        // the exception.
        if (modelClass.isAssignableFrom(HealthConnectModel.class)) {
            return (T) new HealthConnectModel(this.healthConnectManager);
        }
        throw new IllegalArgumentException("Unknown ViewModel class");
    }
}
