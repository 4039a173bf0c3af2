/*
 * Stand-in for the API Gateway client runtime, which no registry here serves: it builds a proxy
 * of the client interface that keeps the credentials provider and API key it was given.
 */
package com.amazonaws.mobileconnectors.apigateway;

import com.amazonaws.auth.AWSCredentialsProvider;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class ApiClientFactory {
    private AWSCredentialsProvider credentialsProvider;
    private String apiKey;

    public ApiClientFactory credentialsProvider(AWSCredentialsProvider credentialsProvider) {
        this.credentialsProvider = credentialsProvider;
        return this;
    }

    public ApiClientFactory apiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public <T> T build(Class<T> apiClass) {
        return apiClass.cast(Proxy.newProxyInstance(apiClass.getClassLoader(),
                new Class<?>[]{apiClass}, new Client(credentialsProvider, apiKey)));
    }

    /** What a built client carries; the interface has no operation to call yet. */
    public static class Client implements InvocationHandler {
        public final AWSCredentialsProvider credentialsProvider;
        public final String apiKey;

        Client(AWSCredentialsProvider credentialsProvider, String apiKey) {
            this.credentialsProvider = credentialsProvider;
            this.apiKey = apiKey;
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            if (method.getDeclaringClass() == Object.class) {
                return method.invoke(this, args);
            }
            throw new UnsupportedOperationException(method.getName());
        }
    }
}
