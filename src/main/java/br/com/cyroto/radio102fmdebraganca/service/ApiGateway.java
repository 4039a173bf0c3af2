/*
 * Builds one API Gateway client for AccessPlayClient, signed with Cognito credentials and carrying
 * the API key from string resources. The Cognito manager is initialised before its credentials are
 * read.
 */
package br.com.cyroto.radio102fmdebraganca.service;

import android.content.Context;

import br.com.cyroto.radio102fmdebraganca.R;

import com.amazonaws.mobileconnectors.apigateway.ApiClientFactory;

public class ApiGateway {
    private final AccessPlayClient client;

    public ApiGateway(Context context) {
        ApiClientFactory factory = new ApiClientFactory();
        CognitoClientManager.init(context);
        factory.credentialsProvider(CognitoClientManager.getCredentials());
        factory.apiKey(context.getString(R.string.api_key));
        this.client = factory.build(AccessPlayClient.class);
    }

    public AccessPlayClient getClient() {
        return client;
    }
}
