/*
 * Stand-in for Google Fit's FitnessOptions (play-services-fitness, not served): the data types and
 * access a sign-in asks for, as a Google sign-in extension.
 */
package com.google.android.gms.fitness;

import android.os.Bundle;

import com.google.android.gms.auth.api.signin.GoogleSignInOptionsExtension;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.fitness.data.DataType;

import java.util.ArrayList;
import java.util.List;

public class FitnessOptions implements GoogleSignInOptionsExtension {
    public static final int ACCESS_READ = 0;
    public static final int ACCESS_WRITE = 1;

    private final List<String> access = new ArrayList<>();

    private FitnessOptions() {
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public int getExtensionType() {
        return FITNESS;
    }

    @Override
    public Bundle toBundle() {
        Bundle bundle = new Bundle();
        bundle.putStringArrayList("access", new ArrayList<>(access));
        return bundle;
    }

    @Override
    public List<Scope> getImpliedScopes() {
        // Always empty here; the real options derive read or write scopes from the added data
        // types, which a sign-in then requests.
        return new ArrayList<>();
    }

    public static class Builder {
        private final FitnessOptions options = new FitnessOptions();

        public Builder addDataType(DataType dataType, int accessType) {
            options.access.add(dataType.getName() + ":" + accessType);
            return this;
        }

        public FitnessOptions build() {
            return options;
        }
    }
}
