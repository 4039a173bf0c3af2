/*
 * Holds one shared Cognito caching credentials provider built from the identity pool and region
 * below. init must run with a Context before getCredentials, which returns null until then; each
 * init call replaces the provider.
 */
package br.com.cyroto.radio102fmdebraganca.service;

import android.content.Context;

import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.regions.Regions;

public class CognitoClientManager {
    // Placeholder settings: the app's Cognito identity pool and its region.
    private static final String IDENTITY_POOL_ID = "us-east-1:00000000-0000-0000-0000-000000000000";
    private static final Regions REGION = Regions.US_EAST_1;

    private static CognitoCachingCredentialsProvider credentials;

    public static void init(Context context) {
        credentials = new CognitoCachingCredentialsProvider(context, IDENTITY_POOL_ID, REGION);
    }

    public static CognitoCachingCredentialsProvider getCredentials() {
        return credentials;
    }
}
