package br.com.cyroto.radio102fmdebraganca.service;

/** The AccessPlay API, as ApiClientFactory builds it. */
public interface AccessPlayClient {
}
